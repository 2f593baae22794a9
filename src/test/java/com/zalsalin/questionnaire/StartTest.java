/*
 * Opens SelectActivity through startMenu and checks what the menu takes from and writes to the
 * database. This covers the coins, the prop counts, the daily bonus dialog shown once, the about
 * and exit dialogs, and the no-network dialog. It also checks that a destroyed screen leaves
 * BaseActivity.activitys. shippedCoins reads a temporary copy of the packaged FilmMaster.db asset,
 * so the expected coins do not depend on the working database the app changes.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalsalin.questionnaire.service.InitService;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestBase {

	@Test
	public void menuShowsTheDatabaseAndGivesTheDailyCoinsOnce() throws Exception {
		int shipped = shippedCoins();
		SelectActivity menu = startMenu();

		// The first opening adds five daily coins to the shipped amount; for example, 100 shipped
		// coins show as "105".
		assertEquals(String.valueOf(shipped + 5), text(menu, R.id.jinbi_number));
		List<ContentValues> props = UMDBDAO.getInstance(menu).getProps();
		// The first three props map to daoju_text1 to daoju_text3; a count of 0 hides the text,
		// and any other count shows as "x N".
		for (int i = 0; i < 3; i++) {
			int count = props.get(i).getAsInteger("PROP_COUNT");
			TextView t = menu.findViewById(new int[] { R.id.daoju_text1, R.id.daoju_text2, R.id.daoju_text3 }[i]);
			assertEquals(count == 0 ? View.GONE : View.VISIBLE, t.getVisibility());
			if (count != 0)
				assertEquals("x " + count, t.getText().toString());
		}
		assertEquals(SongService.class.getName(),
				shadowOf(menu.getApplication()).getNextStartedService().getComponent().getClassName());
		Dialog daily = ShadowDialog.getLatestDialog();
		assertTrue(daily.isShowing());
		daily.findViewById(R.id.btn_back).performClick();
		assertFalse(daily.isShowing());

		// A second opening the same day adds no coins and shows no new dialog; the latest dialog
		// is still the first one.
		SelectActivity again = startMenu();
		assertEquals(String.valueOf(shipped + 5), text(again, R.id.jinbi_number));
		assertSame(daily, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aboutOpensAndCloses() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// the statistics demo's buttons share the layout but not this dialog
		assertEquals(View.GONE, about.findViewById(R.id.imageButton1).getVisibility());
		about.findViewById(R.id.btn_back).performClick();
		assertFalse(about.isShowing());
	}

	@Test
	public void exitDialogSavesTheQuitEventAndStartsTheUpload() {
		SelectActivity menu = startMenu();
		shadowOf(menu.getApplication()).clearStartedServices();
		// The first back key opens a dialog whose btn_back closes it without finishing the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(R.id.btn_back).performClick();
		assertFalse(menu.isFinishing());

		// Another back key opens a new dialog; its confirm finishes the menu, starts InitService
		// and stores the AppType event with content "111".
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertNotSame(exit, confirm);
		confirm.findViewById(R.id.btn_confirm).performClick();
		assertTrue(menu.isFinishing());
		assertEquals(InitService.class.getName(),
				shadowOf(menu.getApplication()).getNextStartedService().getComponent().getClassName());
		// The count is read with a separate connection to the database file, so it sees what the
		// app committed.
		Cursor c = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY)
				.rawQuery("SELECT COUNT(*) FROM B_T_CDR_EVENT WHERE FIELD_NAME = ? AND CONTENT = ?",
						new String[] { "AppType", "111" });
		c.moveToFirst();
		assertEquals(1, c.getInt(0));
	}

	@Test
	public void withoutNetworkThePodiumAndTrailersShowTheNoNetworkDialog() {
		// -1 is the value these tests pass for no connection; other tests pass ConnectivityManager
		// types.
		network(-1);
		SelectActivity menu = startMenu();
		for (int id : new int[] { R.id.talentHonoree, R.id.prevue }) {
			menu.findViewById(id).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			// While the dialog shows, nothing has been started.
			assertEquals(null, shadowOf(menu).getNextStartedActivity());
			d.findViewById(R.id.back).performClick();
			assertFalse(d.isShowing());
		}
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The coins the shipped database gives a new player. */
	private static int shippedCoins() throws Exception {
		// openDatabase needs a file path, but assets can only be read as streams, so the asset is
		// first copied to a temporary file.
		File f = File.createTempFile("shipped", ".db");
		try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getAssets().open("FilmMaster.db");
				FileOutputStream out = new FileOutputStream(f)) {
			in.transferTo(out);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(f.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Reads INTEGRAL from the row with ID 1 of USER_INTEGERAL, table and column names as
		// spelled in the schema.
		Cursor c = db.rawQuery("SELECT INTEGRAL FROM USER_INTEGERAL WHERE ID = 1", null);
		c.moveToFirst();
		int coins = c.getInt(0);
		db.close();
		return coins;
	}

	@Test
	public void aClosedScreenLeavesTheListOfOpenScreens() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.setting).performClick();
		// follow returns the controller rather than the activity, so the test can drive pause,
		// stop and destroy after the back click.
		org.robolectric.android.controller.ActivityController<SettingActivity> setting = follow(menu, SettingActivity.class);
		setting.get().findViewById(R.id.back).performClick();
		setting.pause().stop().destroy();
		assertFalse(BaseActivity.activitys.contains(setting.get()));
	}
}
