/*
 * Exercises the trailer screens under Robolectric: the trailer quiz, the browsing grid, the
 * details page and PlayerActivity. It also covers the HTTPURLUtil and loader parsers and
 * NetworkHandler's thumbnail download, run against StubServer or a socket server. The before
 * method clears the static AppConstants caches and registers a ShadowMediaPlayer listener that
 * adds every created MediaPlayer to players in creation order, so players.get(0) is the first
 * video of a test. Each video is registered with MediaInfo(VIDEO, PREPARE), so idleFor(PREPARE)
 * brings a player to playing and idleFor(VIDEO) to its end. Loads and countdowns run on app
 * threads, and waitFor alternates idling the main looper and sleeping until a condition holds.
 */
package com.zalsalin.questionnaire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsalin.questionnaire.adapter.LoadOneColumnData;
import com.zalsalin.questionnaire.bean.Answer;
import com.zalsalin.questionnaire.bean.video.AlbumDomain;
import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.http.HTTPURLUtil;
import com.zalsalin.questionnaire.http.LoadOneLevelDataTask;
import com.zalsalin.questionnaire.utils.AppConstants;
import com.zalsalin.questionnaire.utils.NetworkHandler;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Trailers (issue 7): the trailer quiz and trailer browsing, from the main menu, against the server
 * stand-in. The host's media: every trailer video plays VIDEO ms after PREPARE ms.
 */
public class TrailerTest extends AppTestBase {
	/**
	 * Milliseconds of preparation delay before a registered video starts playing.
	 */
	private static final int PREPARE = 200;
	/**
	 * Length of every registered video in milliseconds; 5000 shows as the end time "00:05".
	 */
	private static final int VIDEO = 5000;
	private static final String PLAYLIST = "/ts/api/trailer/playlist.jsp";

	/**
	 * Every MediaPlayer the app creates in this test, in creation order, filled by the create
	 * listener.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * The data sources of the quiz's trailer videos, gathered in openQuiz so a test can check that
	 * a quiz player is playing one of them.
	 */
	private final List<DataSource> trailers = new ArrayList<DataSource>();

	@Before
	public void host() throws Exception {
		StubServer.start();
		StubServer.reset();
		// Both caches are static and would keep columns and pages from an earlier test; the
		// server-down test needs prevueColumns empty, and the paging tests count requests from a
		// fresh start.
		AppConstants.prevueColumns.clear();
		AppConstants.prevuecache.clear();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@Test
	public void prevueOpensTheTrailerScreensByNetwork() {
		PrevueActivity prevue = openPrevue();

		// Without a network, the dialog has no go_ahead button and nothing starts. On mobile data,
		// a warning with net_no_wifi_text is shown and go_ahead leads on. On Wi-Fi, browsing
		// starts directly.
		network(-1);
		prevue.findViewById(R.id.btn_ygpxs).performClick();
		Dialog none = ShadowDialog.getLatestDialog();
		assertNull(none.findViewById(R.id.go_ahead));
		none.findViewById(R.id.back).performClick();
		assertFalse(none.isShowing());
		assertNull(shadowOf(prevue).getNextStartedActivity());

		network(ConnectivityManager.TYPE_MOBILE);
		prevue.findViewById(R.id.btn_cdy).performClick();
		Dialog mobile = ShadowDialog.getLatestDialog();
		assertEquals(prevue.getString(R.string.net_no_wifi_text), text(mobile.findViewById(R.id.net_text)));
		assertNull(shadowOf(prevue).getNextStartedActivity());
		mobile.findViewById(R.id.go_ahead).performClick();
		next(prevue, TrailerStartAnswerActivity.class);

		network(ConnectivityManager.TYPE_WIFI);
		prevue.findViewById(R.id.btn_ygpxs).performClick();
		assertEquals(TrailerAppreciationActivity.class.getName(),
				shadowOf(prevue).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void trailerQuizPlaysCountsDownAndEndsOnAWrongAnswer() throws Exception {
		ActivityController<TrailerAnswerMainActivity> c = openQuiz();
		TrailerAnswerMainActivity quiz = c.get();
		// Before playing, the countdown shows 15 and the answer list holds four answers.
		assertEquals("15", text(quiz.findViewById(R.id.time_textView)));
		assertEquals(4, list(quiz).getCount());

		// Play hides its button and shows fm_progressBar until the player is prepared, PREPARE ms
		// later.
		quiz.findViewById(R.id.item_playbutton).performClick();
		assertEquals(View.GONE, quiz.findViewById(R.id.item_playbutton).getVisibility());
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.fm_progressBar).getVisibility());
		idleFor(PREPARE);
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertTrue(trailers.contains(shadowOf(player).getDataSource()));
		assertEquals(View.GONE, quiz.findViewById(R.id.fm_progressBar).getVisibility());

		// full screen while it plays, and back to the small video on a key
		View surface = quiz.findViewById(R.id.surfaceViewall);
		RelativeLayout.LayoutParams small = (RelativeLayout.LayoutParams) surface.getLayoutParams();
		quiz.findViewById(R.id.quan_ping).performClick();
		assertEquals(View.GONE, quiz.findViewById(R.id.no_all).getVisibility());
		// In full screen the surface width is set to the display's height and no_all is hidden.
		// The back key then restores the small layout instead of finishing, and the video keeps
		// playing.
		assertEquals(quiz.getWindowManager().getDefaultDisplay().getHeight(), surface.getLayoutParams().width);
		quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(quiz.isFinishing());
		RelativeLayout.LayoutParams back = (RelativeLayout.LayoutParams) surface.getLayoutParams();
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.no_all).getVisibility());
		assertEquals(small.width, back.width);
		assertEquals(small.topMargin, back.topMargin);
		assertTrue(player.isPlaying());

		// After VIDEO ms the player is at END, and the test then waits for the countdown's first
		// tick from 15 to 14, mirrored by the answerTimer progress.
		idleFor(VIDEO);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		waitFor("the first tick", () -> "14".equals(text(quiz.findViewById(R.id.time_textView))));
		assertEquals(14, ((ProgressBar) quiz.findViewById(R.id.answerTimer)).getProgress());

		// the pause screen freezes the countdown until the quiz comes back
		quiz.findViewById(R.id.back_btn).performClick();
		Intent pause = shadowOf(quiz).getNextStartedActivity();
		assertEquals(TrailerPauseActivity.class.getName(), pause.getComponent().getClassName());
		// The pause screen is started with the extra "trailer" set to "trailer".
		assertEquals("trailer", pause.getStringExtra("trailer"));
		// Pausing the controller stands for the pause screen covering the quiz. Two 1.2-second
		// waits, each followed by idling, must leave the time unchanged, and after resume it must
		// move again.
		c.pause();
		Thread.sleep(1200);
		idle();
		String frozen = text(quiz.findViewById(R.id.time_textView));
		Thread.sleep(1200);
		idle();
		assertEquals(frozen, text(quiz.findViewById(R.id.time_textView)));
		c.resume();
		waitFor("the countdown to go on", () -> !frozen.equals(text(quiz.findViewById(R.id.time_textView))));

		// A right pick resets the countdown to 15, adds one id to the application's
		// comma-separated asked list and starts no screen. The next question's video is then
		// played by a second player.
		pick(quiz, true);
		assertEquals("15", text(quiz.findViewById(R.id.time_textView)));
		assertEquals(1, ((EduApplication) quiz.getApplication()).getBuilder().toString().split(",").length);
		assertNull(shadowOf(quiz).getNextStartedActivity());
		quiz.findViewById(R.id.item_playbutton).performClick();
		idleFor(PREPARE);
		assertTrue(players.get(1).isPlaying());

		// A wrong pick finishes the quiz and opens the achievement screen with 1 right and 0
		// coins, since one right answer is below five.
		pick(quiz, false);
		assertTrue(quiz.isFinishing());
		TrailerAchievementActivity end = next(quiz, TrailerAchievementActivity.class);
		assertEquals("1", text(end.findViewById(R.id.top)));
		assertEquals("0", text(end.findViewById(R.id.gold_coin)));
	}

	/** Two quizzes count down together: the one left with the back key must not end later on its own. */
	@Test
	public void theCountdownEndsTheQuizOnceAndStopsWhenTheQuizIsLeft() throws Exception {
		// Both quizzes play their video through, one after the other, so both countdowns run at
		// once.
		TrailerAnswerMainActivity left = openQuiz().get();
		TrailerAnswerMainActivity waited = openQuiz().get();
		for (TrailerAnswerMainActivity quiz : new TrailerAnswerMainActivity[] { left, waited }) {
			quiz.findViewById(R.id.item_playbutton).performClick();
			idleFor(PREPARE + VIDEO);
		}
		// The back key finishes the left quiz; its countdown must not later start a screen of its
		// own.
		left.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(left.isFinishing());

		// Up to 20 seconds for the waited quiz's countdown to reach 0: it shows notime and starts
		// the achievement screen with right 0. The 1.5 seconds that follow must bring no second
		// start from either quiz.
		waitFor("the timeout", () -> waited.isFinishing(), 20000);
		assertEquals("0", text(waited.findViewById(R.id.time_textView)));
		assertEquals(View.VISIBLE, waited.findViewById(R.id.notime).getVisibility());
		assertEquals(0, shadowOf(waited).getNextStartedActivity().getIntExtra("right", -1));
		Thread.sleep(1500);
		idle();
		assertNull(shadowOf(waited).getNextStartedActivity());
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void rightAnswersAskEveryTrailerQuestionOnceThenStartOver() throws Exception {
		TrailerAnswerMainActivity quiz = openQuiz().get();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Category 2 holds the trailer questions, the same category openQuiz reads its videos
		// from.
		Cursor q = db.rawQuery("SELECT COUNT(*) FROM B_T_QUESTIONS WHERE CATEGORY = ?", new String[] { "2" });
		q.moveToFirst();
		int count = q.getInt(0);
		q.close();
		db.close();
		StringBuilder asked = ((EduApplication) quiz.getApplication()).getBuilder();
		// Each of the first count - 1 right picks adds one distinct id to asked; with 6 questions,
		// asked holds 5 ids after the loop.
		for (int i = 1; i < count; i++) {
			pick(quiz, true);
			assertEquals(i, new HashSet<String>(List.of(asked.toString().split(","))).size());
		}
		// The right pick that uses up the last question empties asked and starts over with a new
		// four-answer question, and the quiz keeps running.
		pick(quiz, true);
		assertEquals("", asked.toString());
		assertEquals(4, options(quiz).size());
		assertFalse(quiz.isFinishing());
		pick(quiz, false);
	}

	@Test
	public void withoutTrailerQuestionsTheQuizSaysSoAndCloses() throws Exception {
		TrailerStartAnswerActivity start = openStart();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// Moving every trailer question to category 1 leaves the quiz with none.
		db.execSQL("UPDATE B_T_QUESTIONS SET CATEGORY = ? WHERE CATEGORY = ?", new Object[] { 1, 2 });
		db.close();
		start.findViewById(R.id.start_answer).performClick();
		// it finishes in onCreate, so the platform never shows it
		TrailerAnswerMainActivity quiz = Robolectric.buildActivity(TrailerAnswerMainActivity.class,
				shadowOf(start).getNextStartedActivity()).create().get();
		// Idling runs what onCreate posted, so the toast is shown and finishing is recorded.
		idle();
		assertTrue(quiz.isFinishing());
		assertEquals(quiz.getString(R.string.trailer_no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void achievementAddsOneCoinPerFiveRightAndLeadsOn() {
		startMenu();
		UMDBDAO dao = UMDBDAO.getInstance(RuntimeEnvironment.getApplication());
		int coins = dao.getJinBi();
		// One coin per five right answers, rounded down: 4 right gives 0 coins and leaves the
		// balance unchanged, and 12 right gives 2 coins added to the balance.
		TrailerAchievementActivity four = achievement(4);
		assertEquals("0", text(four.findViewById(R.id.gold_coin)));
		assertEquals(coins, dao.getJinBi());

		TrailerAchievementActivity twelve = achievement(12);
		assertEquals("12", text(twelve.findViewById(R.id.top)));
		assertEquals("2", text(twelve.findViewById(R.id.gold_coin)));
		assertEquals(coins + 2, dao.getJinBi());

		// re_start leads to the quiz's start screen and main_menu to SelectActivity, and each
		// achievement screen finishes as it leads on.
		twelve.findViewById(R.id.re_start).performClick();
		next(twelve, TrailerStartAnswerActivity.class);
		four.findViewById(R.id.main_menu).performClick();
		next(four, SelectActivity.class);
		assertTrue(twelve.isFinishing() && four.isFinishing());
	}

	@Test
	public void browsingLoadsTheColumnsPagesOnAndPlaysATrailer() throws Exception {
		TrailerAppreciationActivity grid = openBrowsing();
		GridView g = grid.findViewById(R.id.grid);
		// The opening "all" view holds 29 items: the first page of twenty from one column and
		// three from each of the other three columns.
		assertEquals(20 + 3 + 3 + 3, g.getCount());

		String[][] buttons = { { "oumei", "欧美预告1" }, { "neidi", "内地预告1" }, { "gangtai", "港台预告1" }, { "rihan", "日韩预告1" } };
		for (String[] b : buttons) {
			// Buttons are looked up by resource name; each column button shows its own list,
			// checked through the name of its first item.
			grid.findViewById(grid.getResources().getIdentifier(b[0], "id", grid.getPackageName())).performClick();
			idle();
			assertEquals(b[1], ((AlbumDomain) g.getAdapter().getItem(0)).getName());
		}
		grid.findViewById(R.id.all).performClick();
		assertEquals(29, g.getCount());

		// Back on the column that has more than one page; two drags below test paging at the end
		// of its list.
		grid.findViewById(R.id.oumei).performClick();
		assertEquals(20, g.getCount());
		// The first drag to the bottom loads the second page: the grid grows to 25, and the
		// request carries limit=20,20, URL-encoded as 20%2C20.
		drag(g);
		waitFor("the second page", () -> g.getCount() == 25);
		assertEquals("欧美预告21", ((AlbumDomain) g.getAdapter().getItem(20)).getName());
		assertTrue(StubServer.posted(PLAYLIST).get(0).contains("limit=20%2C20"));
		// Once all 25 items are loaded, another drag sends no request, so the server still holds a
		// single posted body.
		drag(g);
		idle();
		assertEquals(1, StubServer.posted(PLAYLIST).size());

		// A row view is built straight from the adapter, and tapping its image opens the details
		// of that item.
		View item = g.getAdapter().getView(0, null, g);
		assertEquals("欧美预告1", text(item.findViewById(R.id.video_name)));
		item.findViewById(R.id.video_image).performClick();
		TrailerDetailsActivity details = next(grid, TrailerDetailsActivity.class);
		assertEquals("欧美预告1", text(details.findViewById(R.id.trailer_name)));
		assertEquals("欧美片单第1部的预告片简介。", text(details.findViewById(R.id.trailer_synopsis)));
		String image = ((AlbumDomain) g.getAdapter().getItem(0)).getImage_url();
		// Column "101" is the column the grid opened on; its cache entry keeps the fetched image
		// under the item's image URL.
		waitFor("the trailer image", () -> AppConstants.prevuecache.get("101").imageCache.containsKey(image));

		// The details page's play button passes the video URL to PlayerActivity as playurl;
		// player() readies it, and the back button finishes the screen and ends the MediaPlayer.
		details.findViewById(R.id.item_playbutton).performClick();
		Intent play = shadowOf(details).getNextStartedActivity();
		assertTrue(play.getStringExtra("playurl").endsWith("/files/trailer1.mp4"));
		ActivityController<PlayerActivity> pc = player(play);
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());
		assertEquals(View.GONE, pc.get().findViewById(R.id.fm_loading_panel).getVisibility());
		pc.get().findViewById(R.id.fm_backbutton).performClick();
		assertTrue(pc.get().isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void theOpeningViewPagesOnThroughItsFirstColumn() throws Exception {
		TrailerAppreciationActivity grid = openBrowsing();
		GridView g = grid.findViewById(R.id.grid);
		// Dragging the opening view also pages column 101 in the cache to 25 items, yet the grid
		// keeps its 29 items.
		drag(g);
		drag(g);
		waitFor("the second page", () -> AppConstants.prevuecache.get("101").videoList.size() == 25);
		assertTrue(StubServer.posted(PLAYLIST).get(0).contains("limit=20%2C20"));
		assertEquals(29, g.getCount());
	}

	@Test
	public void playerSeeksSetsVolumePausesAndResizes() throws Exception {
		// The player is opened directly with an intent carrying playurl, contentID and an empty
		// ColumnEntity.
		Intent play = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class);
		play.putExtra("playurl", "http://127.0.0.1:9696/files/trailer2.mp4");
		play.putExtra("contentID", "2");
		play.putExtra("current_column", new ColumnEntity());
		ActivityController<PlayerActivity> pc = player(play);
		PlayerActivity p = pc.get();
		MediaPlayer player = players.get(0);
		waitFor("the length", () -> "00:05".equals(text(p.findViewById(R.id.fm_end_time))));

		assertEquals(View.GONE, p.findViewById(R.id.fm_ctrl_panel).getVisibility());
		// A tap with no movement at (200, 150) shows the control panel.
		touch(p.getWindow().getDecorView(), 200, 150, 200, 150);
		assertEquals(View.VISIBLE, p.findViewById(R.id.fm_ctrl_panel).getVisibility());
		idle();

		SeekBar progress = p.findViewById(R.id.fm_progressBar);
		int[] at = new int[2];
		progress.getLocationInWindow(at);
		// Dragging from the left end of the seek bar to three quarters of its width seeks to about
		// 0.75 × 5000 = 3750 ms, so the position is at least 3000.
		touch(p.getWindow().getDecorView(), at[0] + 1, at[1] + progress.getHeight() / 2,
				at[0] + progress.getWidth() * 3 / 4, at[1] + progress.getHeight() / 2);
		idle();
		assertTrue(player.getCurrentPosition() >= 3000);

		((SeekBar) p.findViewById(R.id.fm_volumebar)).setProgress(3);
		assertEquals(3, ((AudioManager) p.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));

		p.findViewById(R.id.fm_play_botton).performClick();
		assertFalse(player.isPlaying());
		p.findViewById(R.id.fm_play_botton).performClick();
		assertTrue(player.isPlaying());

		View video = p.findViewById(R.id.fm_video_view);
		// The first toggle sizes the view to the video's own width, and the second sizes it to the
		// display's width.
		p.findViewById(R.id.fm_togglebutton).performClick();
		assertEquals(player.getVideoWidth(), video.getLayoutParams().width);
		p.findViewById(R.id.fm_togglebutton).performClick();
		assertEquals(p.getWindowManager().getDefaultDisplay().getWidth(), video.getLayoutParams().width);

		// When the video ends, the player screen finishes itself.
		idleFor(VIDEO);
		assertTrue(p.isFinishing());
	}

	@Test
	public void withTheTrailerServerDownBrowsingWaitsAndLoadsOnReturn() throws Exception {
		// With the server down before browsing, the loading dialog stays open, the column buttons
		// find no adapter and no columns are cached. After the server restarts, cancelling the
		// dialog and pausing and resuming loads all 29 items.
		StubServer.stop();
		PrevueActivity prevue = openPrevue();
		prevue.findViewById(R.id.btn_ygpxs).performClick();
		ActivityController<TrailerAppreciationActivity> c = Robolectric.buildActivity(TrailerAppreciationActivity.class,
				shadowOf(prevue).getNextStartedActivity()).setup();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The loading dialog is the last one shown.
		Dialog loading = shown.get(shown.size() - 1);
		Thread.sleep(1000);
		idle();
		assertTrue(loading.isShowing());
		GridView g = c.get().findViewById(R.id.grid);
		c.get().findViewById(R.id.oumei).performClick();
		assertNull(g.getAdapter());
		assertTrue(AppConstants.prevueColumns.isEmpty());

		StubServer.start();
		loading.cancel();
		c.pause().resume();
		waitFor("the columns", () -> g.getAdapter() != null && g.getCount() == 29);
	}

	private PrevueActivity openPrevue() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.prevue).performClick();
		return next(menu, PrevueActivity.class);
	}

	private TrailerStartAnswerActivity openStart() {
		PrevueActivity prevue = openPrevue();
		prevue.findViewById(R.id.btn_cdy).performClick();
		TrailerStartAnswerActivity start = next(prevue, TrailerStartAnswerActivity.class);
		assertEquals(start.getString(R.string.trailer_madness_explain), text(start.findViewById(R.id.trailer_madness_explain)));
		return start;
	}

	/** From the start screen into the quiz, the trailer videos known to the host. */
	private ActivityController<TrailerAnswerMainActivity> openQuiz() {
		TrailerStartAnswerActivity start = openStart();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Each distinct trailer URL is registered with the same timing, so whichever question
		// comes first plays for VIDEO ms after PREPARE ms.
		Cursor urls = db.rawQuery("SELECT DISTINCT URL FROM B_T_QUESTIONS WHERE CATEGORY = ?", new String[] { "2" });
		while (urls.moveToNext()) {
			trailers.add(DataSource.toDataSource(urls.getString(0)));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls.getString(0)), new ShadowMediaPlayer.MediaInfo(VIDEO, PREPARE));
		}
		urls.close();
		db.close();
		start.findViewById(R.id.start_answer).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(TrailerAnswerMainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TrailerAnswerMainActivity.class, intent).setup();
	}

	private TrailerAppreciationActivity openBrowsing() throws Exception {
		PrevueActivity prevue = openPrevue();
		prevue.findViewById(R.id.btn_ygpxs).performClick();
		TrailerAppreciationActivity grid = next(prevue, TrailerAppreciationActivity.class);
		GridView g = grid.findViewById(R.id.grid);
		waitFor("the columns", () -> g.getAdapter() != null);
		return grid;
	}

	/**
	 * The achievement screen is opened directly with the number of right answers as the "right"
	 * extra.
	 */
	private TrailerAchievementActivity achievement(int right) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrailerAchievementActivity.class);
		return Robolectric.buildActivity(TrailerAchievementActivity.class, intent.putExtra("right", right)).setup().get();
	}

	/** Starts the player screen; the host creates its surface and the video gets ready. */
	private ActivityController<PlayerActivity> player(Intent play) {
		// The play URL is registered as a Uri data source with the standard timing before the
		// screen is built.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(play.getStringExtra("playurl"))), new ShadowMediaPlayer.MediaInfo(VIDEO, PREPARE));
		ActivityController<PlayerActivity> pc = Robolectric.buildActivity(PlayerActivity.class, play).setup();
		SurfaceView view = pc.get().findViewById(R.id.fm_video_view);
		SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		// The fake surface holder only reports a surface when its callbacks are called, so
		// surfaceCreated is sent to each of them; then PREPARE ms bring the video to playing.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(holder);
		idleFor(PREPARE);
		return pc;
	}

	private static ListView list(Activity a) {
		return a.findViewById(R.id.all_answer);
	}

	private static Set<String> options(Activity a) {
		Set<String> s = new HashSet<String>();
		for (int i = 0; i < list(a).getCount(); i++)
			s.add(((Answer) list(a).getAdapter().getItem(i)).getOptions());
		return s;
	}

	/** Picks a right or a wrong answer, as a player who knows (or not) the trailer. */
	private static void pick(Activity a, boolean right) {
		ListView l = list(a);
		for (int i = 0; i < l.getCount(); i++) {
			// An answer whose getAnswer is "1" is right, so the comparison with right picks the
			// first right answer, or the first wrong one when right is false.
			if ("1".equals(((Answer) l.getAdapter().getItem(i)).getAnswer()) == right) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		}
		throw new AssertionError("no such answer");
	}

	/** A slow finger drag up the grid that stops before lifting, so the grid ends idle. */
	private static void drag(GridView g) {
		idle();
		int x = g.getWidth() / 2;
		int[] at = new int[2];
		g.getLocationInWindow(at);
		// Drags at the grid's middle x, from 10 px above its bottom edge to 10 px below its top
		// edge, in window coordinates.
		touch(g.getRootView(), at[0] + x, at[1] + g.getHeight() - 10, at[0] + x, at[1] + 10);
		idle();
	}

	/**
	 * Sends one down, ten moves 50 ms apart along the straight line, and a move at the end point
	 * at 800 ms, then lifts at 1000 ms. For example, with x0 = 0 and x1 = 100 the moves land at
	 * 10, 20, …, 100. Holding still for the last 200 ms before lifting keeps the release velocity
	 * near zero, so nothing flings.
	 */
	private static void touch(View root, int x0, int y0, int x1, int y1) {
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++)
			root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE,
					x0 + (x1 - x0) * i / 10f, y0 + (y1 - y0) * i / 10f, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_MOVE, x1, y1, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x1, y1, 0));
	}


	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The default wait is 10 seconds.
		waitFor(what, done, 10000);
	}

	/** Runs the main thread's messages until done holds; the screens load and count on their own threads. */
	private static void waitFor(String what, BooleanSupplier done, long ms) throws InterruptedException {
		// Each round idles first and then checks, so a condition that earlier posts make true
		// passes without a sleep; the deadline is checked only after a failed check.
		long end = System.currentTimeMillis() + ms;
		while (true) {
			idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** A poster with an escaped character, and counts on lines of their own, are read whole. */
	@Test
	public void postersAndCountsOnTheirOwnLinesAreReadWhole() throws Exception {
		// A count wrapped in newlines is read as 25, and the escaped &amp; in a poster URL is read
		// as a plain &.
		Channel page = new Channel("101", "101");
		HTTPURLUtil.parseAlbums("<playlist><count>\n25\n</count><content><posters><poster>http://h/p?a=1&amp;b=2</poster>"
				+ "</posters></content></playlist>", page);
		assertEquals(25, page.totalVideo);
		assertEquals(List.of("http://h/p?a=1&b=2"), ((AlbumDomain) page.videoList.get(0)).posters);
		HashMap<String, Channel> cache = new HashMap<String, Channel>();
		LoadOneLevelDataTask.parseOneLEVELColumnXML("<rows><row><columnid>101</columnid><playlist><count>\n25\n</count>"
				+ "</playlist></row></rows>", cache, new ArrayList<ColumnEntity>());
		assertEquals(25, cache.get("101").totalVideo);
	}

	/** A reply other than 200 is a failed load, and its pooled connection is free for the next. */
	@Test
	public void aReplyOtherThan200IsAFailedLoadAndFreesItsConnection() throws Exception {
		// none.jsp answers with a status other than 200; each failing load runs twice, and a good
		// home.jsp load follows, so every one of them must get a connection after the failures.
		String base = "http://" + AppConstants.TRAILER_SERVER + "/ts/api/trailer/";
		List<Integer> told = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				told.add(msg.what);
			}
		};
		for (int i = 0; i < 2; i++) {
			HTTPURLUtil.transHttpXML(base + "none.jsp");
			new LoadOneLevelDataTask(AppConstants.prevuecache, AppConstants.prevueColumns, base + "none.jsp").execute(handler);
			new LoadOneColumnData(new Channel("101", "101"), base + "none.jsp").execute(handler, 20);
		}
		new LoadOneLevelDataTask(AppConstants.prevuecache, AppConstants.prevueColumns, base + "home.jsp").execute(handler);
		waitFor("the loads", () -> told.size() == 5);
		// transHttpXML reports nothing to the handler. The two level-and-column FAIL pairs arrive
		// first, then 20000 from the home load, which caches four columns.
		assertEquals(List.of(LoadOneLevelDataTask.FAIL, LoadOneColumnData.FAIL, LoadOneLevelDataTask.FAIL, LoadOneColumnData.FAIL, 20000), told);
		assertEquals(4, AppConstants.prevueColumns.size());
	}

	/** A thumbnail whose download breaks off is not kept: the next look downloads it again. */
	@Test
	public void aThumbnailCutOffIsDownloadedAgain() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/trailer1.png"));
		AtomicInteger asked = new AtomicInteger();
		// A one-off server on a free loopback port answers two connections. The first sends the
		// full Content-Length but only half the image bytes and closes with zero linger, so the
		// connection is reset mid-body. The second sends the whole image.
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				for (int i = 0; i < 2; i++) {
					try (Socket s = server.accept()) {
						asked.incrementAndGet();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
						// The request headers are read up to the blank line before answering.
						while (!in.readLine().isEmpty())
							;
						OutputStream out = s.getOutputStream();
						out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + png.length + "\r\nConnection: close\r\n\r\n").getBytes());
						out.write(png, 0, i == 0 ? png.length / 2 : png.length);
						out.flush();
						// the first connection drops halfway through the image
						s.setSoLinger(i == 0, 0);
					} catch (IOException e) {
						return;
					}
				}
			}).start();
			String url = "http://127.0.0.1:" + server.getLocalPort() + "/thumb.png";
			// The cut-off image gives null; the second call must connect again, so asked reaches 2
			// and nothing of the partial image was kept.
			assertNull(NetworkHandler.getBitmapTrailer(url));
			NetworkHandler.getBitmapTrailer(url);
			assertEquals(2, asked.get());
		}
	}

	/** A wrong pick in the countdown's last second ends the quiz once; the countdown does not end it again. */
	@Test
	public void aWrongPickStopsTheCountdown() throws Exception {
		TrailerAnswerMainActivity quiz = openQuiz().get();
		quiz.findViewById(R.id.item_playbutton).performClick();
		idleFor(PREPARE + VIDEO);
		// The wrong pick comes while the countdown shows 1, so the countdown's own end would come
		// next; the two seconds after it must start no second screen.
		waitFor("the last second", () -> "1".equals(text(quiz.findViewById(R.id.time_textView))), 20000);
		pick(quiz, false);
		next(quiz, TrailerAchievementActivity.class);
		Thread.sleep(2000);
		idle();
		assertNull(shadowOf(quiz).getNextStartedActivity());
	}

	@Test
	public void aKeyAfterAFullScreenVideoEndedLeavesTheQuiz() {
		TrailerAnswerMainActivity quiz = openQuiz().get();
		quiz.findViewById(R.id.item_playbutton).performClick();
		idleFor(PREPARE);
		quiz.findViewById(R.id.quan_ping).performClick();
		idleFor(VIDEO);
		// When the video ends in full screen, the small layout returns with no_all visible, so the
		// back key then leaves the quiz.
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.no_all).getVisibility());
		quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(quiz.isFinishing());
	}

	/** The size toggle waits for the video; a drag let go while paused leaves the bar on playback; an error closes. */
	@Test
	public void playerTogglesOnceReadyFollowsAfterAPausedDragAndClosesOnAnError() throws Exception {
		String url = "http://127.0.0.1:9696/files/trailer3.mp4";
		ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(VIDEO, PREPARE);
		// An unknown media error is scheduled 3000 ms into playback.
		media.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), media);
		PlayerActivity p = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("playurl", url)).setup().get();
		SurfaceView video = p.findViewById(R.id.fm_video_view);
		for (SurfaceHolder.Callback cb : shadowOf(video).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(video.getHolder());
		touch(p.getWindow().getDecorView(), 200, 150, 200, 150);
		int width = video.getLayoutParams().width;
		// The toggle is pressed before the player is prepared and leaves the width unchanged.
		p.findViewById(R.id.fm_togglebutton).performClick();
		assertEquals(width, video.getLayoutParams().width);
		idleFor(PREPARE);
		MediaPlayer player = players.get(0);
		waitFor("the length", () -> "00:05".equals(text(p.findViewById(R.id.fm_end_time))));

		// The video is paused, the seek bar is dragged to three quarters and play is pressed
		// again. One second later the video is playing and the bar is within 500 ms of the
		// player's position.
		p.findViewById(R.id.fm_play_botton).performClick();
		SeekBar progress = p.findViewById(R.id.fm_progressBar);
		int[] at = new int[2];
		progress.getLocationInWindow(at);
		touch(p.getWindow().getDecorView(), at[0] + 1, at[1] + progress.getHeight() / 2,
				at[0] + progress.getWidth() * 3 / 4, at[1] + progress.getHeight() / 2);
		p.findViewById(R.id.fm_play_botton).performClick();
		idleFor(1000);
		assertTrue(player.isPlaying());
		assertTrue(Math.abs(progress.getProgress() - player.getCurrentPosition()) < 500);

		// Running on past the scheduled error makes the player screen finish.
		idleFor(2500);
		assertTrue(p.isFinishing());
	}

	/** Thumbnails that failed while the server was away show in their rows once fetched again. */
	@Test
	public void aThumbnailFetchedForAShownRowReplacesItsPlaceholder() throws Exception {
		// The first browsing fills the static caches while the server is up. With the server
		// stopped, the second browsing still gets its columns, but its thumbnails fail and show
		// the yugaopian_moren placeholder until the server is back and "all" is pressed.
		openBrowsing();
		StubServer.stop();
		TrailerAppreciationActivity grid = openBrowsing();
		GridView g = grid.findViewById(R.id.grid);
		Thread.sleep(1000);
		idle();
		assertEquals(R.drawable.yugaopian_moren, firstImage(g));
		StubServer.start();
		grid.findViewById(R.id.all).performClick();
		waitFor("the thumbnail", () -> firstImage(g) != R.drawable.yugaopian_moren);
	}

	/** The drawable resource the grid's first row shows, -1 for a fetched picture. */
	private static int firstImage(GridView g) {
		// getCreatedFromResId gives the resource a drawable came from, or -1 for a bitmap fetched
		// from the network.
		return shadowOf(((ImageView) g.getChildAt(0).findViewById(R.id.video_image)).getDrawable()).getCreatedFromResId();
	}
}
