/*
 * Lets statistics tests reset the module between tests and wait on its background threads.
 * newProcess first waits for RecordLogThread, ReportLogThread and UpdateConfigThread to end. It
 * then clears the ids map, closes and drops the database helper, nulls the module's singletons by
 * reflection, and sets the Session and StatisService statics back to their starting values.
 * setNetwork changes the active network reported by the ConnectivityManager shadow, and await
 * polls a condition with a 10 s limit.
 */
package com.zalsalin.statistics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.RecordLogThread;
import com.zalsalin.statistics.policy.ReportLogThread;
import com.zalsalin.statistics.policy.UpdateConfigThread;
import com.zalsalin.statistics.receiver.ConnectionChangeReceiver;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support for the statistics module. Robolectric keeps static fields from test to test, so
 * newProcess() puts the module's singletons back to what a freshly started process has.
 */
public class StatsTestSupport {

	public static void newProcess() throws Exception {
		// the module's threads left from the test before must not write into this one
		awaitThreads();
		GenerLogJson.cleanIdsMap();
		// The helper is closed before its field is nulled below, so its open connection is not
		// left behind once nothing refers to it.
		SQLiteOpenHelper db = ReflectionHelpers.getStaticField(Class.forName("com.zalsalin.statistics.database.DatabaseHelper"), "singleton");
		if (db != null) {
			db.close();
		}
		// Each pair names a class under com.zalsalin.statistics and the static field in it that is
		// set to null.
		for (String[] f : new String[][] { { "database.DatabaseManager", "singleton" }, { "database.DatabaseHelper", "singleton" },
				{ "policy.PolicyBean", "instance" }, { "dao.HeaderData", "instance" }, { "session.SessionManage", "handler" },
				{ "session.SessionManage", "task" } }) {
			ReflectionHelpers.setStaticField(Class.forName("com.zalsalin.statistics." + f[0]), f[1], null);
		}
		Class<?> state = Class.forName("com.zalsalin.statistics.session.Session$State");
		// The first constant of Session$State in declaration order is taken as the starting state.
		ReflectionHelpers.setStaticField(Class.forName("com.zalsalin.statistics.session.Session"), "currState",
				state.getEnumConstants()[0]);
		for (String f : new String[] { "currActvName", "eventBeginTag", "kvEventBeginID" }) {
			ReflectionHelpers.setStaticField(StatisService.class, f, "");
		}
		// A new ConnectionChangeReceiver replaces the one on the StatisService singleton, so none
		// of the earlier test's receiver carries over.
		ReflectionHelpers.setField(StatisService.getInstance(), "changeReceiver", new ConnectionChangeReceiver());
		ZalsalinConfig.AUTO_LOCATION = true;
	}

	/** Waits for the module's threads (row writes, uploads, policy updates) to end. */
	public static void awaitThreads() throws Exception {
		// Threads are matched by class, so any thread of these three types still running keeps the
		// wait going.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
				t -> t instanceof RecordLogThread || t instanceof ReportLogThread || t instanceof UpdateConfigThread));
	}

	/** wifi, a 2G mobile network (EDGE) or, with type -1, none */
	public static void setNetwork(int type, int subtype) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A negative type clears the active network to null, meaning no connection. Otherwise it
		// reports a connected, available NetworkInfo with the given type and subtype.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
	}

	/** Waits up to 10 s for the module's own threads (writes, uploads) to make cond true. */
	public static void await(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The condition is checked before the deadline, so a condition that is already true
		// returns without sleeping. A false one is retried every 20 ms until "timed out" fails
		// after 10 s.
		while (!cond.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
