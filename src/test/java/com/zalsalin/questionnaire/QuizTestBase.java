/*
 * Shared setup and helpers for the quiz tests. Before each test it builds one SongService and
 * routes every bind to it, and it makes media players emulate a device's invalid-state errors.
 * After each test it cancels the timers of any answer screens still listed in
 * BaseActivity.activitys. The helpers read option texts from the app's database with str and click
 * the matching ListView row. They then poll the main looper with until, because the app moves on
 * from worker threads.
 */
package com.zalsalin.questionnaire;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the quiz screens, on top of AppTestBase: the music service that the game
 * screens bind, media players that refuse calls a device refuses (once Robolectric's create has
 * built them), and a display that hands the board a canvas each frame. The board reads the wall
 * clock, so MyMapView is instrumented and its time is Robolectric's clock. Text is measured
 * with real fonts (native graphics), as a device lays out the screens.
 */
@Config(instrumentedPackages = "com.zalsalin.questionnaire.MyMapView")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class QuizTestBase extends AppTestBase {

	/**
	 * This is the one service instance that the game screens bind and that tests inspect.
	 */
	protected SongService music;

	@Before
	public void quizHost() {
		// The behaviour is set in a posted task, so it applies only after Robolectric's create has
		// finished building the player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> new Handler(Looper.getMainLooper())
				.post(() -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE)));
		Application app = RuntimeEnvironment.getApplication();
		music = Robolectric.buildService(SongService.class).create().get();
		// Binds go to this instance's onBind, so screens and tests share one service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SongService.class),
				music.onBind(null));
		// The static reference is cleared so that no service from an earlier test is reused.
		BaseActivity.songService = null;
	}

	/** The app's process ends with the test, and so do the answer screens' timers. */
	@After
	public void endProcess() {
		// The timer of a screen still open would otherwise go on ticking after the test has ended.
		for (Activity a : BaseActivity.activitys) {
			Timer timer = a instanceof AnswerActivity ? ((AnswerActivity) a).timer
					: a instanceof WenDaActivity ? ((WenDaActivity) a).timer
					: a instanceof TiBaoAnswerActivity ? ((TiBaoAnswerActivity) a).timer : null;
			if (timer != null)
				timer.cancel();
		}
	}

	/** Main menu, then talentShow: the screen of the three quiz modes. */
	protected TalentShowActivity talentShow() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.talentShow).performClick();
		return next(menu, TalentShowActivity.class);
	}

	/** A tap on the board, then frames until the board opens a screen, 100 ms of clock apart. */
	protected Intent throwDie(MyMapView map) throws Exception {
		MyMapView.AnimView view = map.mAnimView;
		Field canvas = MyMapView.AnimView.class.getDeclaredField("mCanvas");
		canvas.setAccessible(true);
		// The board draws only on its mCanvas, so it is given a 320 × 470 bitmap by reflection.
		canvas.set(view, new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 20, 0));
		// The board gets 1000 frames of 100 ms, that is 100 s of Robolectric clock, before the
		// test gives up.
		for (int frame = 0; frame < 1000; frame++) {
			view.Draw();
			if (shadowOf(map).peekNextStartedActivity() != null)
				return shadowOf(map).peekNextStartedActivity();
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		throw new AssertionError("the board opened no screen");
	}

	/**
	 * Taps a right or wrong option of the question on screen, then waits for the app's own
	 * worker-thread delay until the screen moves on (next question, a dialog or another screen).
	 */
	protected void answer(Activity a, boolean right) {
		tapAnswer(a, option(text(a, R.id.question), right));
	}

	protected void tapAnswer(Activity a, String option) {
		// The looper is idled first so that pending list updates have run before the rows are
		// read.
		ShadowLooper.idleMainLooper();
		ListView list = a.findViewById(R.id.all_answer);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (option.equals(text(list.getChildAt(i), R.id.answer))) {
				// The text and the dialog are captured before the click, and the wait ends on the
				// first sign of a move: new ti_text, a new latest dialog, or a started activity.
				String shown = text(a, R.id.ti_text);
				Dialog dialog = ShadowDialog.getLatestDialog();
				list.performItemClick(list.getChildAt(i), i, i);
				until(() -> !shown.equals(text(a, R.id.ti_text)) || ShadowDialog.getLatestDialog() != dialog
						|| shadowOf(a).peekNextStartedActivity() != null);
				return;
			}
		}
		fail("option not shown: " + option);
	}

	/** An option of a quiz question, right (ANSWER 1) or wrong, as the database holds it. */
	protected static String option(String question, boolean right) {
		// The query keeps only CATEGORY 1 questions; str fails if no option matches.
		return str("SELECT a.OPTIONS FROM B_T_ANSWER a JOIN B_T_QUESTIONS q ON q.id = a.QUESTION_ID"
				+ " WHERE q.QUESTION = ? AND q.CATEGORY = 1 AND a.ANSWER = ?", question, right ? "1" : "0");
	}

	/** Runs the main looper until the condition holds, waiting for the app's worker threads. */
	protected static void until(BooleanSupplier condition) {
		// The wait is capped at five seconds of wall clock, and the 40 ms sleeps give the app's
		// worker threads time to finish.
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
		while (System.nanoTime() < end) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(40);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("the screen did not move on");
	}

	/** The music SongService plays now. */
	protected static MediaPlayer player() throws Exception {
		// The player is read from SongService's static mp field.
		Field mp = SongService.class.getDeclaredField("mp");
		mp.setAccessible(true);
		return (MediaPlayer) mp.get(null);
	}

	protected static String text(Object parent, int id) {
		// parent may be an Activity, a Dialog or any View.
		TextView t = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id)
				: ((android.view.View) parent).findViewById(id);
		return t.getText().toString();
	}

	protected static int num(String sql, String... args) {
		return Integer.parseInt(str(sql, args));
	}

	/** The first column of the first row, read from the app's database. */
	protected static String str(String sql, String... args) {
		// The database is opened read-only and closed again on every call, even when the assert
		// fails.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery(sql, args)) {
			// When the query returns no rows, the failure message names the SQL.
			assertEquals("rows of " + sql, true, c.moveToFirst());
			return c.getString(0);
		} finally {
			db.close();
		}
	}

	/**
	 * Coin total of user 1.
	 */
	protected static int coins() {
		return num("SELECT INTEGRAL FROM USER_INTEGERAL WHERE ID = 1");
	}

	/** Taps a right or wrong option of the question on screen and returns at once. */
	protected void tap(Activity a, boolean right) {
		ShadowLooper.idleMainLooper();
		ListView list = a.findViewById(R.id.all_answer);
		String option = option(text(a, R.id.question), right);
		for (int i = 0; i < list.getChildCount(); i++)
			if (option.equals(text(list.getChildAt(i), R.id.answer)))
				list.performItemClick(list.getChildAt(i), i, i);
	}
}
