/*
 * Checks that once ZalsalinClickAgent.onError has run, an uncaught exception on any thread is
 * handled in two ways. It is saved as an error row, and it is passed to the default handler that
 * was in place before. It is passed exactly once, even after a second setup.
 */
package com.zalsalin.common;

import static com.zalsalin.statistics.StatsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalsalin.statistics.StatsTestSupport;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.zalsalin.statistics.database.DatabaseManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UncatchExceptionHandlerTest {

	@Test
	public void uncaughtExceptionIsRecordedAndHandedOn() throws Exception {
		StatsTestSupport.newProcess();
		Context app = RuntimeEnvironment.getApplication();
		// Saved so the finally block can put the runner's handler back.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> handedOn = new ArrayList<Throwable>();
		// Takes the place of the earlier default handler and collects each exception handed on to
		// it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
		try {
			ZalsalinClickAgent.onError(app);
			// a second init must not make the handler hand on to itself
			ZalsalinClickAgent.onError(app);
			Thread crash = new Thread(() -> {
				throw new IllegalStateException("boom");
			});
			crash.start();
			// The default handler runs on the dying thread before it ends, so after join the list
			// is final.
			crash.join();
		} finally {
			// Restores the handler even when the body fails, so later tests do not run through
			// this one.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		// Exactly one entry: a handler that wrapped itself on the second onError would hand on
		// twice or never end.
		assertEquals(1, handedOn.size());
		DatabaseManager dm = DatabaseManager.getInstance(app);
		// The row is written on a separate thread, so the test polls until it appears.
		await(() -> dm.getError().size() == 1);
		// startsWith leaves room for whatever the stored text carries after the exception's first
		// line.
		assertTrue(dm.getError().get(0).getContext().startsWith("java.lang.IllegalStateException: boom"));
	}
}
