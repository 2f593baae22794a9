/*
 * Drives SettingActivity under Robolectric, reached from the main menu through openSetting, and
 * checks the music and click-sound toggles, the question-bank check and the app-update check
 * against StubServer. Requests run on the app's own threads and report back through the main
 * looper, so each test clicks and then calls waitFor. waitFor runs posted main-thread tasks until
 * the expected dialog, toast, notification or started activity appears. The before method starts
 * and resets StubServer and mounts external storage, so tests that stop the server or remove
 * storage leave nothing behind for the next test.
 */
package com.zalsalin.questionnaire;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.zalsalin.questionnaire.bean.Question;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main menu's settings: music and click sound, question-bank update, app update. */
public class SettingActivityTest extends AppTestBase {

	@Before
	public void server() throws Exception {
		StubServer.start();
		StubServer.reset();
		// Mounted storage is set before every test because the forced-update test switches it to
		// removed partway through, while the optional-update test needs it mounted for its
		// download.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void togglesSwitchMusicAndClickSound() {
		SettingActivity setting = openSetting();
		EduApplication app = (EduApplication) setting.getApplication();
		// Opening the menu has already started SongService, so the started-service queue is
		// cleared first; otherwise getNextStartedService below would return that earlier start
		// instead of the one caused by the click.
		shadowOf(app).clearStartedServices();
		ImageView music = setting.findViewById(R.id.isOpenMediaButton);
		ImageView sound = setting.findViewById(R.id.isOpenSoundButton);
		// The music toggle starts out on, shown by the background created from set_on; each click
		// flips the flag, the service and the drawable together.
		assertEquals(R.drawable.set_on, shadowOf(music.getBackground()).getCreatedFromResId());

		music.performClick();
		assertFalse(app.isOpenBgSong());
		// Turning music off stops SongService rather than pausing it, and turning it back on
		// starts it again as a new service start.
		assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(R.drawable.set_off, shadowOf(music.getBackground()).getCreatedFromResId());
		music.performClick();
		assertTrue(app.isOpenBgSong());
		assertEquals(SongService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(R.drawable.set_on, shadowOf(music.getBackground()).getCreatedFromResId());

		// The click-sound toggle changes only the application flag and the drawable; no service is
		// involved.
		sound.performClick();
		assertFalse(app.isOpenAnJian());
		assertEquals(R.drawable.set_off, shadowOf(sound.getBackground()).getCreatedFromResId());
		sound.performClick();
		assertTrue(app.isOpenAnJian());
		assertEquals(R.drawable.set_on, shadowOf(sound.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aNewerQuestionBankIsOfferedAndStored() throws Exception {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.gengxintk).performClick();
		// The dialog only appears after the app's request thread posts back, so the test polls for
		// it instead of asserting right after the click.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setting.getString(R.string.background_is_update_data), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button starts the download and the store off the main thread, and the only
		// sign that they have finished is this toast.
		waitFor(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));

		// a subject round can now draw the new question, with its four answers
		Question q = BaseActivity.umdbHandler.getSubjectQuestion("9001", "90002,").get(0);
		assertEquals("90001", q.getId());
		assertEquals("哪种类型的电影里常有宇宙飞船？", q.getQuestion());
		assertEquals(4, q.getAnswers().size());
		// The stored update time becomes the bank's timestamp, and the next check posts it back to
		// the server, as the following test shows.
		assertEquals("2030-01-01 00:00:00", BaseActivity.umdbHandler.getUpdateTime());
	}

	@Test
	public void aCurrentBankOrNoServerIsOnlyToldInAToast() throws Exception {
		SettingActivity setting = openSetting();
		// The working database is edited directly so that the local update time equals the server
		// bank's timestamp, and the check then reports that the bank is current.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE B_T_UPDATE_TIME SET UPDATE_TIME = '2030-01-01 00:00:00'");
		db.close();
		setting.findViewById(R.id.gengxintk).performClick();
		waitFor(() -> "已经是最新题库".equals(ShadowToast.getTextOfLatestToast()));
		// The check posts a JSON body whose timestamp field is the local update time;
		// posted(...).get(0) is the first body sent to that path since the reset.
		assertEquals("2030-01-01 00:00:00", JsonParser.parseString(StubServer.posted("/filmMaster/question/cache/isRefresh").get(0))
				.getAsJsonObject().get("timestamp").getAsString());

		// Once the server is stopped, the check fails to connect and ends with the
		// service_connection_error toast; the null latest dialog shows that no dialog was opened
		// at any point in this test.
		StubServer.stop();
		setting.findViewById(R.id.gengxintk).performClick();
		waitFor(() -> setting.getString(R.string.service_connection_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void anOptionalUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.jianchagx).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(setting.getString(R.string.version_upgrade), shadowOf(offer).getTitle().toString());
		// An optional update keeps the negative button visible so it can be put off; the
		// forced-update test expects the same button to be GONE.
		assertEquals(View.VISIBLE, offer.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		NotificationManager nm = setting.getSystemService(NotificationManager.class);
		// Notification 1 is the download's progress notification; its custom content view is
		// inflated to read download_percent, which starts at 0%.
		waitFor(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		TextView percent = n.contentView.apply(setting, null).findViewById(R.id.download_percent);
		assertEquals("0%", percent.getText().toString());

		// When the download finishes, the app starts the installer activity, and the file its data
		// path points to must match, byte for byte, the APK the server serves. By then
		// notification 1 has been cancelled.
		waitFor(() -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent install = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/app.apk")),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertNull(shadowOf(nm).getNotification(1));
	}

	@Test
	public void aForcedUpdateCannotBePutOffAndTheCurrentVersionIsOnlyTold() throws Exception {
		// The package's version name is lowered before the activity opens, so the check posts
		// "0.9"; the test expects that version to be answered with a forced update.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.versionName = "0.9";
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.jianchagx).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.GONE, forced.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// A forced update cannot be dismissed with the back key or an outside tap.
		assertFalse(shadowOf(forced).isCancelable());
		assertEquals("0.9", JsonParser.parseString(StubServer.posted("/download/api/versionJson.do").get(0))
				.getAsJsonObject().get("version").getAsString());
		// without storage nothing is downloaded
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the positive button ends in the sdcarderror toast instead of a
		// download.
		forced.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> setting.getString(R.string.sdcarderror).equals(ShadowToast.getTextOfLatestToast()));

		// With the version name raised to 1.1, the same check only shows the toast the test waits
		// for.
		info.versionName = "1.1";
		setting.findViewById(R.id.jianchagx).performClick();
		waitFor(() -> "已经是最新软件".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Goes in through SelectActivity's setting button, as a user would; next returns the
	 * SettingActivity the menu started.
	 */
	private SettingActivity openSetting() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.setting).performClick();
		return next(menu, SettingActivity.class);
	}

	/** Runs the main thread's tasks one at a time, as the app's threads post them, until cond holds. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The deadline is 20 seconds of wall time, long enough for the app's network threads.
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			// When the main looper has nothing queued, a 10 ms sleep lets other threads post.
			// Otherwise exactly one task runs and the condition is checked again, so the loop
			// stops as soon as the condition holds, before a later task such as a newer toast can
			// replace the state being checked.
			if (main.isIdle())
				Thread.sleep(10);
			else
				main.runOneTask();
		}
	}

	@Test
	public void aQuestionBankDownloadThatFailsEndsTheIndicatorAndSaysSo() throws Exception {
		SettingActivity setting = openSetting();
		setting.findViewById(R.id.gengxintk).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server is stopped only after the offer dialog is shown, so the check succeeds and
		// the download started by the positive button is the part that fails.
		StubServer.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> setting.getString(R.string.service_connection_error).equals(ShadowToast.getTextOfLatestToast()));
		// On that failure path the activity's mpDialog field is left null.
		assertNull(setting.mpDialog);
	}
}
