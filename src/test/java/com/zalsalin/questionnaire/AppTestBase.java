/*
 * Base for the screen tests. Before each test it clears the app's static database handles and
 * activity list so one test cannot see another's, gives every media source a short fixed length,
 * and sets Wi-Fi as the network. After each test it waits briefly for worker threads the app
 * started, so their late posts do not land in the next test. Subclasses drive screens with
 * startMenu, next and follow, and switch networks with network.
 */
package com.zalsalin.questionnaire;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.questionnaire.utils.data.UMDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part for the app's screens: a fresh app each test (the app keeps its database
 * handles in statics), a media host that plays the app's sounds and videos, and the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * The threads alive when the test began; only threads not in this set are waited for.
	 */
	private Set<Thread> threadsBefore;

	@Before
	public void freshApp() throws Exception {
		threadsBefore = Thread.getAllStackTraces().keySet();
		// These fields are private statics, so reflection sets them to null. The next getInstance
		// call then builds fresh handles on this test's application.
		setStatic(UMDBDAO.class, "sUMDBDAO", null);
		setStatic(UMDBHelper.class, "umhelper", null);
		BaseActivity.umdbdao = null;
		BaseActivity.umdbHandler = null;
		BaseActivity.activitys.clear();
		// Every source reports a duration of 1000 ms and no preparation delay, so a video ends
		// once the looper has advanced just over a second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		network(ConnectivityManager.TYPE_WIFI);
	}

	/** The app's worker threads end with their test, not posting into the next one. */
	@After
	public void endWorkers() throws InterruptedException {
		// A thread counts as the app's when its stack holds a com.zalsalin frame at this moment.
		// Each such thread gets at most 2 s to end. The join times out instead of interrupting, so
		// a stuck thread slows the suite but does not hang it.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (threadsBefore.contains(t))
				continue;
			for (StackTraceElement e : t.getStackTrace()) {
				if (e.getClassName().startsWith("com.zalsalin")) {
					t.join(2000);
					break;
				}
			}
		}
	}

	/** Sets the active network: a ConnectivityManager type, or -1 for none. */
	protected void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager scm = shadowOf(cm);
		// The arguments are the detailed state, the type, subtype 0 and available. A negative type
		// clears the active network, so getActiveNetworkInfo returns null.
		scm.setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	protected SelectActivity startMenu() {
		// setup runs create, start, post-create and resume, so the menu is fully shown when
		// returned.
		return Robolectric.buildActivity(SelectActivity.class).setup().get();
	}

	/** Starts the screen that {@code from} asked for, checking it is of the given class. */
	protected <T extends Activity> T next(Activity from, Class<T> cls) {
		return follow(from, cls).get();
	}

	/** Starts the screen that {@code from} asked for; the controller drives its later life. */
	protected <T extends Activity> ActivityController<T> follow(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the intent it returns, so each call sees the following
		// screen start and a second call for the same start finds nothing.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The screen is built with the intent it was started with, so extras from the previous
		// screen reach it.
		return Robolectric.buildActivity(cls, intent).setup();
	}

	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		// getDeclaredField looks only in the class itself, not its superclasses; a wrong name
		// throws NoSuchFieldException and fails the test's setup.
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
