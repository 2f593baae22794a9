/*
 * Checks how a session ends under a stored policy with a 5 s timeout and location recording on.
 * setUp opens the main screen offline and keeps the session id of the launch row. toBackground
 * reports this process as cached and then pauses and stops the screen. idle moves the main
 * looper's clock forward and runs what falls due. The tests cover four cases: a session ends after
 * 5 s in the background but not after 4; returning within the timeout keeps it; the first event
 * after it ended opens a new launch row and session; and a known location is written when the
 * timeout starts, only while auto location is on.
 */
package com.zalsalin.statistics.session;

import static com.zalsalin.statistics.StatsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;

import com.zalsalin.statistics.StatisService;
import com.zalsalin.statistics.StatsTestSupport;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.zalsalin.statistics.activitys.MainActivity;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.TerminateTable;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SessionManageTest {
	private Context app;
	private ActivityController<MainActivity> main;
	private DatabaseManager dm;
	private String session;

	@Before
	public void setUp() throws Exception {
		StatsTestSupport.newProcess();
		StatsTestSupport.setNetwork(-1, 0);
		app = RuntimeEnvironment.getApplication();
		// the policy an earlier run fetched: sessions time out after 5 s, locations are wanted
		SettingUtility.setPolicyJson(app, "{\"respCode\":\"0000\",\"timeout_interval\":5,\"gps_switch\":1}");
		main = Robolectric.buildActivity(MainActivity.class).setup();
		dm = DatabaseManager.getInstance(app);
		await(() -> dm.getLaunch().size() == 1);
		session = dm.getLaunch().get(0).getSession_id();
	}

	private void setImportance(int importance) {
		// The process list is replaced by a single entry for this process, so whatever reads the
		// app's importance sees only the value given.
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		p.importance = importance;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
	}

	private void toBackground() {
		// The importance changes before the lifecycle calls, so it is already cached when pause
		// and stop run.
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
		main.pause().stop();
	}

	private static void idle(int seconds) {
		// idleFor advances the clock by the whole span and runs every looper task that falls due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void sessionLeftInBackgroundEndsAfterThePolicyTimeout() throws Exception {
		toBackground();
		idle(4);
		assertTrue(dm.getTerminate().isEmpty());
		// 4 s plus 1 s makes the 5 s timeout. The recorded duration must cover at least those 5000
		// ms.
		idle(1);
		await(() -> dm.getTerminate().size() == 1);
		TerminateTable end = dm.getTerminate().get(0);
		assertEquals(session, end.getSession_id());
		assertTrue(Long.parseLong(end.getDuration()) >= 5000);
	}

	@Test
	public void returningWithinTheTimeoutKeepsTheSession() throws Exception {
		toBackground();
		// 3 s is under the timeout. The 10 s idle after the return would have ended a pending
		// timeout, so an empty terminate table shows the timeout no longer applies.
		idle(3);
		setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
		main.restart().resume();
		idle(10);
		ZalsalinClickAgent.onEvent(main.get(), "tagBack");
		// Two events: the tagOncreate from start-up and tagBack, both in the original session.
		await(() -> dm.getEvent().size() == 2);
		assertEquals(session, dm.getEvent().get(1).getSession_id());
		assertTrue(dm.getTerminate().isEmpty());
		assertEquals(1, dm.getLaunch().size());
	}

	@Test
	public void firstEventAfterTheSessionEndedStartsANewOne() throws Exception {
		toBackground();
		// Exactly 5 s is enough to end the session.
		idle(5);
		await(() -> dm.getTerminate().size() == 1);
		ZalsalinClickAgent.onEvent(main.get(), "tagLater");
		await(() -> dm.getLaunch().size() == 2 && dm.getEvent().size() == 2);
		String next = dm.getLaunch().get(1).getSession_id();
		// The event is written under the new launch row's session, not the old one.
		assertNotEquals(session, next);
		assertEquals(next, dm.getEvent().get(1).getSession_id());
	}

	@Test
	public void knownLocationIsRecordedWhenTheTimeoutStartsIfAllowed() throws Exception {
		// The permission, an enabled GPS provider and a simulated fix are set up before anything
		// asks for a location.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		here.setTime(1000);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		StatsTestSupport.awaitThreads();
		StatisService.getInstance().setAutoLocation(false);
		// With auto location off, reportLocation writes no row.
		StatisService.getInstance().reportLocation(main.get());
		StatsTestSupport.awaitThreads();
		assertTrue(dm.getLocation().isEmpty());
		StatisService.getInstance().setAutoLocation(true);
		toBackground();
		// Going to the background starts the timeout, and with auto location on that writes the
		// simulated fix. Its values are stored as strings.
		await(() -> dm.getLocation().size() == 1);
		assertEquals("39.9", dm.getLocation().get(0).getLat());
		assertEquals("116.4", dm.getLocation().get(0).getLon());
		assertEquals("1000", dm.getLocation().get(0).getGps_time());
	}
}
