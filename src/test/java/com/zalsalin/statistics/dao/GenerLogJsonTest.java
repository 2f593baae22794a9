/*
 * Checks GenerLogJson, which builds one JSON upload from the stored rows, with a header naming the
 * package and a body holding launch, event and error arrays. delLogMap deletes only the rows the
 * last getLogData call read. A row written after that read survives the delete, and after
 * cleanIdsMap a delete removes nothing. The other two tests store a policy whose sdk_switch turns
 * recording off before the screen opens, so no launch row is written. With -300 the event kept
 * from before is deleted as well, while with -500 it stays.
 */
package com.zalsalin.statistics.dao;

import static com.zalsalin.statistics.StatsTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalsalin.statistics.StatsTestSupport;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.zalsalin.statistics.activitys.MainActivity;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.EventTable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GenerLogJsonTest {

	@Before
	public void setUp() throws Exception {
		StatsTestSupport.newProcess();
		StatsTestSupport.setNetwork(-1, 0);
	}

	@Test
	public void onlyTheRowsReadAreDeleted() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DatabaseManager dm = DatabaseManager.getInstance(main);
		await(() -> dm.getLaunch().size() == 1 && dm.getEvent().size() == 1);
		JSONObject log = new JSONObject(GenerLogJson.getLogData(main));
		assertEquals(main.getPackageName(), log.getJSONObject("header").getString("package_name"));
		JSONObject body = log.getJSONObject("body");
		assertEquals(dm.getLaunch().get(0).getSession_id(), body.getJSONArray("launch").getJSONObject(0).getString("session_id"));
		assertEquals("tagOncreate", body.getJSONArray("event").getJSONObject(0).getString("tag"));
		// written after the read: not part of this upload
		ZalsalinClickAgent.reportError(main, "late");
		// The error row must exist before the delete, or its survival at the next check would
		// prove nothing.
		await(() -> dm.getError().size() == 1);
		GenerLogJson.delLogMap(main);
		assertTrue(dm.getLaunch().isEmpty() && dm.getEvent().isEmpty());
		assertEquals("late", dm.getError().get(0).getContext());
		// ids forgotten after a failed upload delete nothing
		assertTrue(GenerLogJson.getLogData(main).contains("late"));
		// The read just above remembered the error row's id again, and clearing the ids here makes
		// this delete a no-op. Only after a new read (128) does the next delete empty the table.
		// With nothing stored, getLogData returns an empty string rather than an empty JSON
		// object.
		GenerLogJson.cleanIdsMap();
		GenerLogJson.delLogMap(main);
		assertEquals(1, dm.getError().size());
		GenerLogJson.getLogData(main);
		GenerLogJson.delLogMap(main);
		assertEquals("", GenerLogJson.getLogData(main));
	}

	@Test
	public void sdkSwitchedOffRecordsNothingAndDropsTheKeptLogs() throws Exception {
		EventTable kept = new EventTable();
		kept.setTag("tagKept");
		DatabaseManager dm = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		dm.addEvent(kept);
		// The policy is stored before the screen opens so that it is already in place at start-up.
		SettingUtility.setPolicyJson(RuntimeEnvironment.getApplication(), "{\"respCode\":\"0000\",\"sdk_switch\":-300}");
		Robolectric.buildActivity(MainActivity.class).setup();
		await(() -> dm.getEvent().isEmpty());
		// The deletion can be awaited, but a launch row that must never appear cannot, so a fixed
		// 300 ms pause gives it time to show up before the check.
		Thread.sleep(300);
		assertTrue(dm.getLaunch().isEmpty() && dm.getEvent().isEmpty());
	}

	@Test
	public void sdkSwitchedOffWithoutRecordKeepsTheKeptLogs() throws Exception {
		EventTable kept = new EventTable();
		kept.setTag("tagKept");
		DatabaseManager dm = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		dm.addEvent(kept);
		SettingUtility.setPolicyJson(RuntimeEnvironment.getApplication(), "{\"respCode\":\"0000\",\"sdk_switch\":-500}");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Here the kept event stays, so there is nothing to await and only the pause is left.
		Thread.sleep(300);
		assertTrue(dm.getLaunch().isEmpty());
		assertEquals(1, dm.getEvent().size());
	}
}
