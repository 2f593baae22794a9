/*
 * Drives the demo screens under Robolectric and reads back the rows the statistics code writes
 * through DatabaseManager. Start-up gives one launch row with a 32-character session id and a
 * tagOncreate event in that session. The first button records a key-value event and starts
 * AActivity. Coming back from AActivity adds a tagOnA event and one screen row per screen, all in
 * the same session. Rows appear only after setup() or a click has returned, so every read is
 * preceded by await on the row counts.
 */
package com.zalsalin.statistics.activitys;

import static com.zalsalin.statistics.StatsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalsalin.questionnaire.R;
import com.zalsalin.statistics.StatsTestSupport;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.EventTable;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() throws Exception {
		StatsTestSupport.newProcess();
		// offline, so that every row stays in cmlog.db
		StatsTestSupport.setNetwork(-1, 0);
	}

	@Test
	public void demoScreensRecordSessionEventsAndScreenTimes() throws Exception {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		DatabaseManager dm = DatabaseManager.getInstance(main.get());
		await(() -> dm.getLaunch().size() == 1 && dm.getEvent().size() == 1);
		String session = dm.getLaunch().get(0).getSession_id();
		// Only the length of the session id is checked; its characters are not.
		assertEquals(32, session.length());
		assertEquals("tagOncreate", dm.getEvent().get(0).getTag());
		assertEquals(session, dm.getEvent().get(0).getSession_id());

		assertEquals(View.VISIBLE, main.get().findViewById(R.id.imageButton2).getVisibility());
		main.get().findViewById(R.id.imageButton1).performClick();
		await(() -> dm.getEkv().size() == 1);
		assertEquals("tagMainBtn", dm.getEkv().get(0).getId());
		assertEquals("{keys=value1}", dm.getEkv().get(0).getMap_kv());
		// Robolectric only records the started intent and creates nothing, so the test builds
		// AActivity itself from this intent.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(AActivity.class.getName(), next.getComponent().getClassName());

		// Pausing main before AActivity is set up, and resuming it only after AActivity has
		// paused, follows the order Android uses when one screen covers another and then returns.
		// The screen rows awaited below come from these calls.
		main.pause();
		ActivityController<AActivity> a = Robolectric.buildActivity(AActivity.class, next).setup();
		a.get().findViewById(R.id.imageButton1).performClick();
		// The button in AActivity finishes it, which is what lets main resume.
		assertTrue(a.get().isFinishing());
		a.pause();
		main.resume();
		// tagOnA is the second event, and the session now holds a screen row for each of the two
		// screens.
		await(() -> dm.getEvent().size() == 2 && dm.getActivities().get(session).size() == 2);
		EventTable onA = dm.getEvent().get(1);
		assertEquals("tagOnA", onA.getTag());
		assertEquals(session, onA.getSession_id());
		ArrayList<String> screens = new ArrayList<String>();
		for (ActivitiesTable t : dm.getActivities().get(session)) {
			screens.add(t.getActv_name());
		}
		// Only membership is checked, so the order of the screen rows does not matter.
		assertTrue(screens.contains(MainActivity.class.getName()) && screens.contains(AActivity.class.getName()));
		// one session: the launch row is still the only one
		assertEquals(1, dm.getLaunch().size());
	}
}
