/*
 * Drives the exit path from the main menu end to end. The test backs out of SelectActivity,
 * confirms the dialog, builds the InitService that the confirmation started, and waits until that
 * service kills the process. Before each test the stub server is started and its record of
 * requests is emptied, so the first test can read back the uploaded log body. The second test
 * stops the server instead to see what happens to the rows. Both tests then count the rows in
 * B_T_CDR_EVENT by opening the app's database file directly.
 */
package com.zalsalin.questionnaire.service;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.view.KeyEvent;

import com.google.gson.JsonParser;
import com.zalsalin.questionnaire.AppTestBase;
import com.zalsalin.questionnaire.BaseActivity;
import com.zalsalin.questionnaire.R;
import com.zalsalin.questionnaire.SelectActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Leaving from the main menu uploads the saved usage events (cdrLog). */
public class InitServiceTest extends AppTestBase {

	@Before
	public void server() throws Exception {
		StubServer.start();
		// Resetting after start drops requests recorded by an earlier test, so posted(...).get(0)
		// below is this test's upload.
		StubServer.reset();
	}

	@Test
	public void exitPostsTheUsageLogAndDeletesTheSentRows() throws Exception {
		InitService service = exit();
		// The post body is a JSON object whose "cdr" string holds the events as text, one per
		// CRLF-separated line.
		String cdr = JsonParser.parseString(StubServer.posted("/filmMaster/cdrLog").get(0)).getAsJsonObject().get("cdr").getAsString();
		// the menu's start event (105, 20) and the exit event (111, 17), one line each
		String[] lines = cdr.split("\r\n");
		assertEquals(2, lines.length);
		assertTrue(lines[0].startsWith("105,20,"));
		assertTrue(lines[1].startsWith("111,17,"));
		// No rows left after a successful post shows that the sent rows were deleted.
		assertEquals(0, cdrRows());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withTheServerStoppedTheRowsWaitAndTheServiceStillStops() throws Exception {
		// With the server down the upload fails, so the rows must still be there afterwards.
		StubServer.stop();
		InitService service = exit();
		assertTrue(cdrRows() > 0);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Confirms the menu's exit dialog and runs the service it starts until it ends the process. */
	private InitService exit() throws Exception {
		SelectActivity menu = startMenu();
		// Clearing this makes getNextStartedService return the service started by the exit
		// confirmation, not one started while the menu came up.
		shadowOf(menu.getApplication()).clearStartedServices();
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		Intent start = shadowOf(menu.getApplication()).getNextStartedService();
		// Only create() is run, and the test still expects the process to be killed, so the upload
		// and the stop are driven from creation alone.
		InitService service = Robolectric.buildService(InitService.class, start).create().get();
		// Polls every 10 ms for up to 20 s. The kill is only recorded by ShadowProcess, so the
		// test JVM keeps running.
		long end = System.currentTimeMillis() + 20000;
		while (!ShadowProcess.wasKilled(Process.myPid())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("the service did not end the process");
			Thread.sleep(10);
		}
		return service;
	}

	private static int cdrRows() {
		// Opens a second, read-only connection to the same file and closes it before returning the
		// count.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT COUNT(*) FROM B_T_CDR_EVENT", null);
		c.moveToFirst();
		int n = c.getInt(0);
		db.close();
		return n;
	}
}
