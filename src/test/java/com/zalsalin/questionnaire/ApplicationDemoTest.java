/*
 * Drives ApplicationDemo through its public methods, then checks views, media players, toasts,
 * dialogs, the statistics database and what StubServer received. Each test starts a new statistics
 * process and copies System.out into a buffer, so calls() can read the game callbacks back in
 * order; restore() puts the real stream back. Work posted to the main looper runs only when idle()
 * or await() drains it, so each action is followed by one of them before asserting. Tests that use
 * the network call server() first, and download tests also give the device an SD card with
 * sdCard().
 */
package com.zalsalin.questionnaire;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.statistics.StatsTestSupport;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.weibo.net.Weibo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stub.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Cocos2d-x screen. The test plays the native game's part: it calls the screen's public
 * methods and reads what the game is called back with, which the stand-in library prints
 * ("helloworld: downFinish(1)"). The host is a device with OpenGL ES 2.
 */
public class ApplicationDemoTest extends AppTestBase {
	/**
	 * Sign-up form address; tests read what was posted to its path back from StubServer.
	 */
	private static final String SUBMIT = "http://api.example:18282/filmMaster/activity/submit";
	/**
	 * ShadowMediaPlayer serves this source from the provider set in AppTestBase, a 1000 ms video,
	 * so nothing is fetched.
	 */
	private static final String VIDEO = "http://api.example:18282/files/trailer1.mp4";

	/**
	 * Written by whichever thread prints and read by calls(), so both lock on it.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/**
	 * The stream in place before the test; every byte is still echoed to it so the test output
	 * stays visible.
	 */
	private PrintStream out;
	private ActivityController<ApplicationDemo> controller;
	private ApplicationDemo game;

	@Before
	public void host() throws Exception {
		StatsTestSupport.newProcess();
		ConfigurationInfo gl = new ConfigurationInfo();
		// reqGlEsVersion keeps the major version in the high 16 bits and the minor in the low 16,
		// so 0x20000 reads as 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		out = System.out;
		// Only write(int) is overridden, so each byte is copied to the buffer under its lock and
		// then to the real stream. The true flag makes println flush straight away.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				synchronized (printed) {
					printed.write(b);
				}
				// The echo is outside the lock, so a slow console never holds up calls().
				out.write(b);
			}
		}, true));
	}

	@After
	public void restore() {
		System.setOut(out);
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	private ApplicationDemo start() {
		// Kept so tests can drive the screen's later life, as the first test does with pause, stop
		// and destroy.
		controller = Robolectric.buildActivity(ApplicationDemo.class).setup();
		game = controller.get();
		// Runs whatever the screen posted while starting, so the first assertions see its finished
		// state.
		idle();
		return game;
	}

	private static void server() throws Exception {
		// The server is started and then reset, so it is running and cleared before this test
		// sends anything.
		StubServer.start();
		StubServer.reset();
	}

	/** a mounted SD card with this many bytes free */
	private static void sdCard(int free) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// ShadowStatFs counts in 4096-byte blocks, so 1 << 30 gives 262,144 free blocks, one GiB.
		// Integer division sends any size under 4096 to 0 blocks, and the int parameter keeps
		// sizes below 2 GiB.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), free / 4096, free / 4096, free / 4096);
	}

	private static void idle() {
		// Runs only tasks that are already due; delayed ones, such as a video reaching its end,
		// need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the calls the native game got, in order */
	private List<String> calls() {
		List<String> l = new ArrayList<String>();
		String text;
		synchronized (printed) {
			text = printed.toString();
		}
		// Lines without the "helloworld: " prefix are other output and are skipped. The prefix is
		// 12 characters, so "helloworld: downFinish(1)" becomes "downFinish(1)", and trim drops a
		// trailing carriage return.
		for (String line : text.split("\n")) {
			if (line.startsWith("helloworld: "))
				l.add(line.substring(12).trim());
		}
		return l;
	}

	/** runs the screen's messages until cond holds (the screen's own threads download and share) */
	private static void await(Callable<Boolean> cond) throws Exception {
		// The condition is checked after each idle, so a state reached by posted work counts. Past
		// the 15 s deadline the assertion fails with "timed out". The 20 ms sleep lets the
		// screen's own threads move on between checks.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			idle();
			if (cond.call())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	private void awaitCall(String call) throws Exception {
		// Matches one whole call string, so "downFinish(1)" is not satisfied by "downFinish(0)".
		await(() -> calls().contains(call));
	}

	private View view(int id) {
		return game.findViewById(id);
	}

	private MediaPlayer player() {
		// Reads the screen's private mMediaPlayer. It is null once the screen has released its
		// player, as several tests assert.
		return ReflectionHelpers.getField(game, "mMediaPlayer");
	}

	private static String tishi(Dialog d) {
		return ((TextView) d.findViewById(R.id.text_tishi)).getText().toString();
	}

	// 1. Start

	@Test
	public void startBuildsTheFrameAndWatchesScreenAndHomeUntilClosed() {
		start();
		// The content view's first child is the frame the screen built.
		ViewGroup frame = (ViewGroup) ((ViewGroup) view(android.R.id.content)).getChildAt(0);
		// Four layers in order: the Cocos2d-x view, a group holding a GLSurfaceView, the in-place
		// video layout and the full-screen player layout.
		assertEquals(4, frame.getChildCount());
		assertTrue(frame.getChildAt(0) instanceof org.cocos2dx.lib.Cocos2dxGLSurfaceView);
		assertTrue(((ViewGroup) frame.getChildAt(1)).getChildAt(0) instanceof android.opengl.GLSurfaceView);
		assertEquals(R.id.play_relative, frame.getChildAt(2).getId());
		assertEquals(R.id.fm_playerlayout, frame.getChildAt(3).getId());
		assertEquals(View.GONE, view(R.id.fm_playerlayout).getVisibility());
		// Starting the screen calls only intJniEnv() on the game.
		assertEquals("[intJniEnv()]", calls().toString());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// the screen watcher: a video in place stops when the screen goes off
		game.initVideo(VIDEO, 0, 0, 0, 200, 100);
		idle();
		view(R.id.playButton).performClick();
		idle();
		assertTrue(player().isPlaying());
		// Sent through the screen itself, so the receiver it registered hears it when the looper
		// is idled.
		game.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		// The screen-off receiver released the player and hid the in-place layout.
		assertNull(player());
		assertEquals(View.GONE, view(R.id.play_relative).getVisibility());

		// the home watcher hears a long press of home
		game.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		idle();
		// The long press of home is visible only as a log line under the screen's tag.
		assertTrue(ShadowLog.getLogsForTag("ApplicationDemo").stream().anyMatch(l -> l.msg.equals("onHomeLongPressed")));

		// the game never asked for the IMEI (which listens to the network): the screen still closes
		controller.pause().stop().destroy();
		// Reaching destroy proves no listener left behind stopped the screen from closing.
		assertTrue(game.isDestroyed());
	}

	// 2. Device information

	@Test
	public void deviceInformationComesFromTheDeviceAndTheInput() throws Exception {
		// The menu is started first so its usage record is pending when the screen is read.
		startMenu();
		start();
		// the menu recorded its start: one pending usage event, app type 105
		assertTrue(game.getCdr(), game.getCdr().startsWith("105,20,"));
		// The UA JSON echoes the device id it was given and adds model and IMEI from the device.
		JSONObject ua = new JSONObject(game.getUA("dev-7"));
		assertEquals("dev-7", ua.getString("deviceId"));
		assertEquals(Build.MODEL, ua.getString("model"));
		assertEquals(game.getImei(), ua.getString("imei"));
		assertEquals("1.0", game.Version());
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/MovieGetTalent/1.0/", game.getSdcardPath());
		assertEquals("1001", game.getChannel_Number());
		DisplayMetrics dm = game.getResources().getDisplayMetrics();
		assertEquals(dm.widthPixels + "*" + dm.heightPixels, game.getPhoneResolution());
		assertEquals(Build.MODEL + "_android_" + Build.VERSION.RELEASE, game.getsystemversionid());

		// 1 for Wi-Fi, which AppTestBase sets; 2 for mobile; 0 with no active network.
		assertEquals(1, game.checkNetWork());
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(2, game.checkNetWork());
		network(-1);
		assertEquals(0, game.checkNetWork());

		// no location known yet
		assertEquals("", game.initLocation());
		// Until a provider is enabled and given a last location, initLocation returns an empty
		// string.
		LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9);
		here.setLongitude(116.4);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// With a last fix at 39.9, 116.4, the result is latitude and longitude joined by a colon.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		assertEquals("39.9:116.4", game.initLocation());

		// Text longer than 4 characters is cut to 4 and given "..."; 2 characters come back whole;
		// a blank string comes back empty.
		assertEquals("电影达人...", game.splitStr("电影达人大挑战", 0, 4));
		assertEquals("电影", game.splitStr("电影", 0, 4));
		assertEquals("", game.splitStr(" ", 0, 4));
		// From "20130512" with 4, the last 4 characters remain: "0512".
		assertEquals("0512", game.getLengthString("20130512", 4));
	}

	// 3. Video

	@Test
	public void videoPlaysInPlaceAndFullScreenThenTellsTheGame() {
		start();
		// The second argument picks the mode. As the test shows, 0 plays in place behind a play
		// button and 1 plays full screen.
		game.initVideo(VIDEO, 0, 10, 20, 200, 100);
		idle();
		assertEquals(View.VISIBLE, view(R.id.play_relative).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.playButton).getVisibility());
		view(R.id.playButton).performClick();
		idle();
		assertTrue(player().isPlaying());
		// Pausing hides the layout and releases the player; continueVideo only shows the layout
		// again, and playVideo starts a new player.
		game.pauseVideo();
		idle();
		assertEquals(View.GONE, view(R.id.play_relative).getVisibility());
		assertNull(player());
		game.continueVideo();
		idle();
		assertEquals(View.VISIBLE, view(R.id.play_relative).getVisibility());
		game.playVideo();
		idle();
		// Advancing 1100 ms passes the 1000 ms video length, so completion reports videoFinish
		// with the mode, here 0, and hides the layout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("[intJniEnv(), videoFinish(0)]", calls().toString());
		assertEquals(View.GONE, view(R.id.play_relative).getVisibility());

		game.initVideo(VIDEO, 2, 10, 20, 200, 100);
		idle();
		// In mode 2, stopVideo hides the in-place layout before any play.
		game.stopVideo();
		idle();
		assertEquals(View.GONE, view(R.id.play_relative).getVisibility());

		game.initVideo(VIDEO, 1, 0, 0, 480, 800);
		idle();
		// Full screen turns the screen landscape and hides the game's GL view behind the player
		// layout.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(View.INVISIBLE, game.mGLView.getVisibility());
		assertEquals(View.VISIBLE, view(R.id.fm_playerlayout).getVisibility());
		assertEquals(View.GONE, view(R.id.fm_loading_panel).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.fm_ctrl_panel).getVisibility());
		// The play button toggles between pause and play.
		view(R.id.fm_play_botton).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player()).getState());
		view(R.id.fm_play_botton).performClick();
		assertTrue(player().isPlaying());
		// At the end, videoFinish(1) is reported, the GL view comes back and the screen returns to
		// portrait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals("videoFinish(1)", calls().get(calls().size() - 1));
		assertEquals(View.VISIBLE, game.mGLView.getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
	}

	@Test
	public void backLeavesTheFullScreenVideo() {
		start();
		game.initVideo(VIDEO, 1, 0, 0, 480, 800);
		idle();
		// onKeyDown returns false for back during a full-screen video, after releasing the player
		// and reporting videoFinish(1).
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
		assertNull(player());
		assertEquals("videoFinish(1)", calls().get(calls().size() - 1));
		assertEquals(View.VISIBLE, game.mGLView.getVisibility());
		// The control panel is left invisible, not gone, after leaving full screen.
		assertEquals(View.INVISIBLE, view(R.id.fm_ctrl_panel).getVisibility());
		// a second video in full screen plays again
		game.initVideo(VIDEO, 1, 0, 0, 480, 800);
		idle();
		// The back path leaves nothing behind that stops a second full-screen video from playing.
		assertTrue(player().isPlaying());
	}

	// 4. Resource pack

	@Test
	public void resourcePackIsDownloadedCheckedAndUnzipped() throws Exception {
		server();
		// One GiB free on the card, well above what the pack needs.
		sdCard(1 << 30);
		start();
		game.downImage("dev-7");
		awaitCall("downFinish(1)");
		// The request body is JSON carrying the device id and the app version.
		JSONObject asked = new JSONObject(StubServer.posted("/filmMaster/resourceDownload").get(0));
		assertEquals("dev-7", asked.getString("deviceId"));
		assertEquals("1.0", asked.getString("version"));
		// The app's data directory is the parent of its files directory.
		File data = game.getFilesDir().getParentFile();
		// Relative to the test's working directory, the files StubServer serves.
		File files = new File("stubs/server/files");
		// The saved resData.xml must equal the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(files, "res_pack.xml").toPath()),
				Files.readAllBytes(new File(data, "resData.xml").toPath()));
		// The update time from the pack ends up in FilmMaster.db, read here directly and
		// read-only.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(data, "databases/FilmMaster.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("SELECT UPDATE_TIME FROM B_T_UPDATE_TIME", null);
		assertTrue(c.moveToFirst());
		assertEquals("2030-01-01 00:00:00", c.getString(0));
		c.close();
		db.close();
		// Progress reached 100 and the download dialog closed, both with the code 2 that downImage
		// uses.
		assertTrue(calls().contains("downAppSize(100, 2)"));
		assertTrue(calls().contains("dialogStop(2)"));
		assertTrue(ShadowToast.showedToast("加载资源包成功"));
		// The download location is saved as the external storage path for later runs.
		assertEquals(Environment.getExternalStorageDirectory().getPath(),
				game.getSharedPreferences("SaveDownPath", Context.MODE_PRIVATE).getString("downPath", ""));
	}

	@Test
	public void resourcePackFailuresReachTheGame() throws Exception {
		server();
		start();
		// an answer that cannot be read (the server refuses a request without a device id)
		game.downImage("");
		// The failure is reported before any idle, so downFail() is called on the calling thread;
		// the toast appears only after idling.
		assertEquals("[intJniEnv(), downFail()]", calls().toString());
		idle();
		assertTrue(ShadowToast.showedToast("您的手机不能上网，请检查网络"));

		// no SD card and too little room in the phone
		game.downImage("dev-7");
		// This test gives no SD card, so the second attempt ends with downFinish(6).
		awaitCall("downFinish(6)");
	}

	@Test
	public void aWrongMd5AndAnUnzipFailureAreReportedAlone() throws Exception {
		server();
		sdCard(1 << 30);
		start();
		// an earlier download left a whole but spoilt zip behind
		File zip = new File(Environment.getExternalStorageDirectory(), "MovieGetTalent/download/Resources.zip");
		// The real pack's size, so the zero-filled file below looks complete though its content
		// differs.
		int size = (int) new File("stubs/server/files/res_pack.zip").length();
		zip.getParentFile().mkdirs();
		Files.write(zip.toPath(), new byte[size]);
		HashMap<Integer, Integer> log = new HashMap<Integer, Integer>();
		log.put(1, size);
		// The saved progress records size bytes under key 1 for the pack's address, so the
		// download counts as already done and goes straight to the checks.
		UMDBDAO.getInstance(game).save("http://api.example:18282/files/res_pack.zip", log);
		game.downImage("dev-7");
		// downFinish(0) reports the checksum mismatch.
		awaitCall("downFinish(0)");
		// The wait and idle give a wrongly queued downFinish(1) time to appear before asserting it
		// never came.
		Thread.sleep(700);
		idle();
		assertFalse(calls().contains("downFinish(1)"));

		// the pack cannot be written out: a file stands where its Data folder goes
		zip.delete();
		// The progress record is dropped so the next attempt downloads the pack afresh.
		UMDBDAO.getInstance(game).deletePath("http://api.example:18282/files/res_pack.zip");
		File version = new File(Environment.getExternalStorageDirectory(), "MovieGetTalent/1.0");
		new File(version, "Data").delete();
		// A one-byte file now stands at the Data path, so the pack has nowhere to be written out.
		Files.write(new File(version, "Data").toPath(), new byte[1]);
		game.downImage("dev-7");
		// The write-out failure reports downFinish(6), and success is never reported after it.
		awaitCall("downFinish(6)");
		idle();
		assertFalse(calls().contains("downFinish(1)"));
	}

	// 5. Links and application downloads

	@Test
	public void linksOpenTheBrowserAndApplicationsDownloadThenInstall() throws Exception {
		server();
		sdCard(1 << 30);
		start();
		// Mode 0 only opens the address in a browser through an ACTION_VIEW intent.
		game.openURL("http://example.org/film", 0);
		Intent browse = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://example.org/film", browse.getDataString());

		byte[] apk = Files.readAllBytes(new File("stubs/server/files/app.apk").toPath());
		// Mode 1 downloads the file into MovieGetTalent/appdownload and then starts its installer.
		game.openURL("http://update.example:8091/files/app.apk", 1);
		awaitCall("dialogStop(1)");
		assertTrue(calls().contains("downAppSize(100, 1)"));
		File saved = new File(Environment.getExternalStorageDirectory(), "MovieGetTalent/appdownload/app.apk");
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		Intent install = shadowOf(game).getNextStartedActivity();
		// The installer is started by the package-archive MIME type with the saved file as data.
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());

		// an update: its address names the file to fetch
		game.updateSoft("http://update.example:8091/files/app.url", String.valueOf(apk.length), "1");
		// updateSoft's download closes its dialog with code 3.
		awaitCall("dialogStop(3)");
		assertTrue(calls().contains("downAppSize(100, 3)"));
		install = shadowOf(game).getNextStartedActivity();
		// The update is saved at the root of external storage, not under MovieGetTalent.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "app.apk").getPath(), install.getData().getPath());
		// After starting the installer, the screen kills its own process.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void anUpdateAfterTheResourcePackStillInstalls() throws Exception {
		server();
		sdCard(1 << 30);
		start();
		game.downImage("dev-7");
		awaitCall("downFinish(1)");
		// Called after a resource pack has finished, with different arguments, this update closes
		// its dialog with code 4 and still starts the installer.
		game.updateSoft("http://update.example:8091/files/app.url", "170", "2");
		awaitCall("dialogStop(4)");
		assertEquals("application/vnd.android.package-archive", shadowOf(game).getNextStartedActivity().getType());
	}

	// 6. Sign-up

	private void fill(String name, String phone, String email) {
		((EditText) view(R.id.name)).setText(name);
		((EditText) view(R.id.phone)).setText(phone);
		((EditText) view(R.id.email)).setText(email);
		((EditText) view(R.id.address)).setText("北京");
	}

	@Test
	public void signUpPostsTheFormAndShowsThePoints() throws Exception {
		server();
		start();
		// The form covers the game, so the GL view is hidden while it is shown.
		game.initInputText(SUBMIT, "1", "dev-7", 1);
		idle();
		assertEquals(View.INVISIBLE, game.mGLView.getVisibility());
		fill("张三", "13800000001", "zhang@mail.cn");
		view(R.id.btn_commit).performClick();
		// The result dialog appears after the post returns on another thread, so the test polls
		// for it.
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("报名成功", tishi(result));
		// The posted JSON carries the form fields, the device id and the channel number.
		JSONObject posted = new JSONObject(StubServer.posted("/filmMaster/activity/submit").get(0));
		assertEquals("张三", posted.getString("name"));
		assertEquals("13800000001", posted.getString("phoneNumber"));
		assertEquals("zhang@mail.cn", posted.getString("email"));
		assertEquals("dev-7", posted.getString("deviceId"));
		assertEquals("1001", posted.getString("channelNumber"));

		result.findViewById(R.id.btn_back).performClick();
		// Leaving the result dialog reports inputTextFinish(1, 200), removes the form and shows
		// the GL view again.
		assertEquals("inputTextFinish(1, 200)", calls().get(calls().size() - 1));
		assertNull(view(R.id.rr_edit));
		assertEquals(View.VISIBLE, game.mGLView.getVisibility());
		// delJifenTitle removes the jifen_text view.
		game.delJifenTitle();
		idle();
		assertNull(view(R.id.jifen_text));

		// the form comes back filled in; a second sign-up from this device is refused
		game.initInputText(SUBMIT, "1", "dev-7", 1);
		idle();
		// A new form opens filled with the earlier entries.
		assertEquals("13800000001", ((EditText) view(R.id.phone)).getText().toString());
		view(R.id.btn_commit).performClick();
		// Waiting for a dialog other than the first result makes sure the refusal is a new dialog.
		await(() -> ShadowDialog.getLatestDialog() != result && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("报名失败", tishi(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void signUpChecksTheFieldsAndCanBeLeft() throws Exception {
		server();
		start();
		game.initInputText(SUBMIT, "1", "dev-7", 1);
		idle();
		// Each row holds name, phone, email and the expected prompt. The rows follow the checking
		// order: name first, then phone format, then email format, then the rule that phone or
		// email must be given.
		String[][] cases = { { "", "13800000001", "", "请输入姓名" }, { "张三", "1234", "", "请输入正确的手机号" },
				{ "张三", "", "bad@", "请输入正确的邮箱" }, { "张三", "", "", "请填写您的手机号和邮箱" },
				{ "张三", "", "zhang@mail.cn", "请填写您的手机号" } };
		for (String[] c : cases) {
			fill(c[0], c[1], c[2]);
			view(R.id.btn_commit).performClick();
			assertEquals(c[3], tishi(ShadowDialog.getLatestDialog()));
		}
		// None of the rejected forms reached the server.
		assertTrue(StubServer.posted("/filmMaster/activity/submit").isEmpty());
		view(R.id.back).performClick();
		// Leaving without sending reports inputTextFinish(0, 0).
		assertEquals("inputTextFinish(0, 0)", calls().get(calls().size() - 1));
		assertNull(view(R.id.rr_edit));
	}

	// 7. Sharing

	@Test
	public void sharingSignsInThenSharesOnEachNetwork() throws Exception {
		start();
		// The arguments after the text place and size the edit box; 200 becomes its width.
		game.shareInit("好电影", 10, 20, 200, 80);
		idle();
		EditText text = (EditText) view(R.id.edit_text);
		assertEquals("好电影", text.getText().toString());
		assertEquals(200, text.getLayoutParams().width);
		game.setTextView("一起来答题");
		idle();
		assertEquals("一起来答题", text.getText().toString());

		String[] names = { "新浪", "腾讯", "人人", "开心", "搜狐微博" };
		// Types 1 to 5 follow the names array. The first call binds the account and shows a toast;
		// the second call shares and reports blogShareFinish(true, name, ...).
		for (int type = 1; type <= 5; type++) {
			game.doBlogShare("看电影答题" + type, names[type - 1], type);
			idle();
			assertEquals("绑定成功，请点击分享", ShadowToast.getTextOfLatestToast());
			game.doBlogShare("看电影答题" + type, names[type - 1], type);
			await(() -> ShadowToast.getTextOfLatestToast().startsWith("恭喜您分享成功"));
			String name = names[type - 1];
			assertTrue(calls().stream().anyMatch(l -> l.startsWith("blogShareFinish(true, " + name + ", ")));
		}
		// Weibo.SHARED collects texts shared through the Weibo client, so type 1's text must be in
		// it.
		assertTrue(Weibo.SHARED.contains("看电影答题1"));
		// Douban signs in on its own web page, which cannot be reached here: the page opens
		game.doBlogShare("看电影答题6", "豆瓣", 6);
		idle();
		// Type 6 shows the DouBanWeiboDialog sign-in page instead of sharing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.zalsalin.sns.douban.dialog.DouBanWeiboDialog);
		// shareBack removes the share box.
		game.shareBack();
		idle();
		assertNull(view(R.id.edit_text));
	}

	// 8. Statistics

	@Test
	public void statisticsCallsRecordTheirEvents() throws Exception {
		start();
		StatsTestSupport.setNetwork(-1, 0);
		game.commonEvent("Start");
		game.commonEventOne("Share", "1");
		game.onEventBegin("Play");
		game.onEventEnd("Play");
		game.onOneEventBegin("Level", "3");
		game.onOneEventEnd("Level", "3");
		game.onOneEventTimeEnd("Round", "2", "1500");
		game.commonEventMore("Pick", "{\"film\":\"A\"}");
		game.onKVEventBegin("Quiz");
		game.onKVEventEnd("Quiz", "{\"score\":\"90\"}");
		DatabaseManager dm = DatabaseManager.getInstance(game);
		// Five event rows from the five counted or timed events, each begin and end pair making
		// one row, and two ekv rows. All are written on worker threads, hence the poll.
		StatsTestSupport.await(() -> dm.getEvent().size() == 5 && dm.getEkv().size() == 2);
		List<String> events = new ArrayList<String>();
		// A duration is kept in the text only for Round, whose 1500 was given by the caller; the
		// others depend on timing.
		for (EventTable e : dm.getEvent())
			events.add(e.getTag() + "/" + e.getLabel() + "/" + ("Round".equals(e.getTag()) ? e.getDu() : ""));
		// Sorted, because the worker threads may finish in any order.
		Collections.sort(events);
		// Events recorded without a label read back as null.
		assertEquals("[Level/3/, Play/null/, Round/2/1500, Share/1/, Start/null/]", events.toString());
		List<String> kvs = new ArrayList<String>();
		for (EkvTable e : dm.getEkv())
			kvs.add(e.getId() + e.getMap_kv());
		Collections.sort(kvs);
		// The id is followed by the stored map text, which holds the JSON's pairs in the form
		// {film=A}.
		assertEquals("[Pick{film=A}, Quiz{score=90}]", kvs.toString());
	}

	// 9. Failures

	@Test
	public void aVideoThatKeepsFailingIsPlayedOnceMoreThenEnds() {
		// Every video reports an error 100 ms after it starts.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			info.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return info;
		});
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Collects every player the screen creates, including ones that never get a source.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		start();
		game.initVideo(VIDEO, 0, 0, 0, 200, 100);
		idle();
		view(R.id.playButton).performClick();
		// Within one second, playback errors, is retried once, errors again, and the screen gives
		// up with videoFinish(0).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("videoFinish(0)", calls().get(calls().size() - 1));
		assertEquals(View.GONE, view(R.id.play_relative).getVisibility());
		game.initVideo(VIDEO, 1, 0, 0, 480, 800);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		// The list is taken from index 1 to skip intJniEnv(). Full screen ends the same way, with
		// videoFinish(1).
		assertEquals("[videoFinish(0), videoFinish(1)]", calls().subList(1, calls().size()).toString());
		assertEquals(View.VISIBLE, game.mGLView.getVisibility());
		// each video was tried twice
		players.removeIf(p -> shadowOf(p).getDataSource() == null);
		// Four players with a source: two tries for each of the two videos.
		assertEquals(4, players.size());
	}

	@Test
	public void playingAgainReleasesTheFormerPlayer() {
		start();
		game.initVideo(VIDEO, 0, 0, 0, 200, 100);
		idle();
		game.playVideo();
		idle();
		MediaPlayer first = player();
		game.playVideo();
		idle();
		// A second playVideo releases the first player, which reaches the END state, before the
		// new one plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertTrue(player().isPlaying());
	}

	@Test
	public void aSignUpWithoutAnAnswerShowsTheFailure() throws Exception {
		server();
		start();
		// An address under which the server gives no usable answer.
		game.initInputText("http://api.example:18282/filmMaster/activity/closed", "1", "dev-7", 1);
		idle();
		fill("张三", "13800000001", "zhang@mail.cn");
		view(R.id.btn_commit).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertEquals("报名失败", tishi(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void anOnlineExchangeOutlivesAFailedCheck() throws Exception {
		server();
		start();
		// Mode 2 starts an online exchange, which keeps checking with the server through
		// onLineTask.
		game.initInputText(SUBMIT, "1", "dev-7", 2);
		idle();
		fill("张三", "13800000001", "zhang@mail.cn");
		view(R.id.btn_commit).performClick();
		// The task must exist before the server is stopped, so its first check meets no server.
		await(() -> ReflectionHelpers.getField(game, "onLineTask") != null);
		// the first check finds the server gone, the next one reaches it
		StubServer.stop();
		// While the server is down, only a progress toast is shown and no result dialog.
		await(() -> ShadowToast.showedToast("正在兑换中..."));
		assertNull(ShadowDialog.getLatestDialog());
		StubServer.start();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		// Once the server is back, a later check succeeds and shows the success dialog.
		assertEquals("恭喜您，兑换成功！", tishi(ShadowDialog.getLatestDialog()));
	}
}
