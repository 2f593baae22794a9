/*
 * Plays the level game under Robolectric: the StuLoadActivity grid, the MyMapView board whose die
 * throw walks to a station, the five-question AnswerActivity, and ResultActivity, plus the pause
 * screen, help, shop and back-key dialogs. levels, board and station chain these screens. station
 * also pauses and stops the board once the answer screen is up, and the tests restart it
 * afterwards. Station scores collect in the application's getListResult until the result screen or
 * a confirmed exit empties it. Coins and prop counts are read from the database to check each
 * purchase and reward. The answer timer is cancelled and run by hand where a timeout must be
 * exact.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalsalin.questionnaire.bean.Result;
import com.zalsalin.questionnaire.bean.UserBean;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: the level game (board, stations, result), its pause screen, shop and help. */
public class QuizLevelGameTest extends QuizTestBase {

	private StuLoadActivity levels() {
		TalentShowActivity show = talentShow();
		show.findViewById(R.id.btn_dydcg).performClick();
		return next(show, StuLoadActivity.class);
	}

	private ActivityController<MyMapView> board(StuLoadActivity levels, int level) {
		GridView grid = levels.findViewById(R.id.grid);
		// Level n is the grid's child n − 1; for example, level 3 is child 2.
		grid.performItemClick(grid.getChildAt(level - 1), level - 1, level - 1);
		return follow(levels, MyMapView.class);
	}

	/** The board's next station: a tap, the walk, then the answer screen over the paused board. */
	private ActivityController<AnswerActivity> station(ActivityController<MyMapView> board) throws Exception {
		throwDie(board.get());
		ActivityController<AnswerActivity> station = follow(board.get(), AnswerActivity.class);
		// The board is paused and stopped once the answer screen exists. Callers later restart and
		// resume it for the next station.
		board.pause().stop();
		return station;
	}

	private static int prop(int id) {
		// Props are numbered 1 to 3 as the row id in B_T_PROP.
		return num("SELECT PROP_COUNT FROM B_T_PROP WHERE id = ?", String.valueOf(id));
	}

	@Test
	public void talentShowOpensTheLevelsWithTheirBestScores() {
		StuLoadActivity levels = levels();
		GridView grid = levels.findViewById(R.id.grid);
		// Nine levels, each with a best score of 0 on fresh data.
		assertEquals(9, grid.getChildCount());
		for (int i = 0; i < 9; i++) {
			assertEquals("第" + (i + 1) + "关", text(grid.getChildAt(i), R.id.item));
			assertEquals("最高分 0", text(grid.getChildAt(i), R.id.maxSroce));
		}
	}

	@Test
	public void aLevelsBoardWalksToAStationAskingQuestionsOfThatLevelAndSubject() throws Exception {
		ActivityController<MyMapView> board = board(levels(), 3);
		Intent started = throwDie(board.get());
		// cate carries the level as a string, and step 1 is the board's first station.
		assertEquals("3", started.getStringExtra("cate"));
		assertEquals(1, started.getIntExtra("step", 0));
		// Wraps the subject extra into 1..6. Values 1 to 6 stay as they are, 0 becomes 6, and 7
		// becomes 1.
		int subject = (Integer.parseInt(started.getStringExtra("subject")) + 5) % 6 + 1;
		AnswerActivity answer = follow(board.get(), AnswerActivity.class).get();
		assertEquals("1 / 5", text(answer, R.id.ti_text));
		// The question shown must match exactly one row of that difficulty (the level) and that
		// classify.
		assertEquals(1, num("SELECT COUNT(*) FROM B_T_QUESTIONS WHERE QUESTION = ? AND CATEGORY = 1"
				+ " AND DIFFICULTY = 3 AND CLASSIFY = ?", text(answer, R.id.question), "" + subject));
	}

	/** Jobs 3 and 4: a level is ten stations long, so one run shows both. */
	@Test
	public void tenStationsEndInAPassedResultWhoseContinueShowsTheNewBestScore() throws Exception {
		StuLoadActivity levels = levels();
		ActivityController<MyMapView> board = board(levels, 1);
		int coins = coins();
		ActivityController<AnswerActivity> station = null;
		for (int n = 1; n <= 10; n++) {
			station = station(board);
			for (int q = 1; q <= 5; q++)
				answer(station.get(), n != 1 || q != 1);
			Dialog summary = ShadowDialog.getLatestDialog();
			// Each right answer scores 2, so station 1 gives 4 × 2 = 8 and every other station
			// gives 10. The total is 8 + 9 × 10 = 98.
			assertEquals(n == 1 ? "8" : "10", text(summary, R.id.xiaoji));
			summary.findViewById(R.id.btn_continue_game).performClick();
			assertTrue(station.get().isFinishing());
			station.pause();
			// After the tenth station the board finishes itself, so it is not resumed again.
			if (n == 10)
				break;
			board.restart().resume();
			station.stop().destroy();
		}
		assertTrue(board.get().isFinishing());
		ActivityController<ResultActivity> result = follow(station.get(), ResultActivity.class);
		station.stop().destroy();
		board.destroy();
		// Back on the result screen, the main music plays again.
		assertEquals(R.raw.main, shadowOf(player()).getSourceResId());
		assertTrue(player().isPlaying());

		ListView rows = result.get().findViewById(R.id.result_listView);
		// Ten station rows plus the total row.
		assertEquals(11, rows.getChildCount());
		View total = rows.getChildAt(10);
		assertEquals("合计", text(total, R.id.text1));
		// 49 right, 1 wrong, 98 points.
		assertEquals("49", text(total, R.id.text2));
		assertEquals("1", text(total, R.id.text3));
		assertEquals("98", text(total, R.id.text4));
		View passed = result.get().findViewById(R.id.chapter_pass);
		// Being shown and having a width means the passed badge was actually laid out.
		assertTrue(passed.isShown() && passed.getWidth() > 0);

		result.get().findViewById(R.id.continue_game).performClick();
		assertTrue(result.get().isFinishing());
		result.pause();
		// Passing pays 5 coins, counted once the result screen pauses.
		assertEquals(coins + 5, coins());
		StuLoadActivity again = next(result.get(), StuLoadActivity.class);
		GridView grid = again.findViewById(R.id.grid);
		// The new best of 98 is shown when the level grid opens again.
		assertEquals("最高分 98", text(grid.getChildAt(0), R.id.maxSroce));
	}

	@Test
	public void pauseSetsMusicAndSoundAndOpensHelpShopAndTheMainMenu() throws Exception {
		ActivityController<MyMapView> board = board(levels(), 1);
		AnswerActivity answer = station(board).get();
		EduApplication app = (EduApplication) answer.getApplication();
		// tc1 plays while a station is open.
		assertEquals(R.raw.tc1, shadowOf(player()).getSourceResId());
		assertTrue(player().isPlaying());

		answer.findViewById(R.id.btn_pause).performClick();
		TrailerPauseActivity pause = next(answer, TrailerPauseActivity.class);
		assertEquals(View.VISIBLE, pause.findViewById(R.id.shop).getVisibility());
		assertEquals("" + coins(), text(pause, R.id.jifencount));
		// The music switch turns off, on, and then off again for the rest of the test. The sound
		// switch is turned off once.
		pause.findViewById(R.id.isOpenMediaButton).performClick();
		assertFalse(app.isOpenBgSong());
		assertFalse(player().isPlaying());
		assertEquals(R.drawable.set_off, shadowOf(pause.findViewById(R.id.isOpenMediaButton).getBackground()).getCreatedFromResId());
		pause.findViewById(R.id.isOpenMediaButton).performClick();
		assertTrue(app.isOpenBgSong());
		assertTrue(player().isPlaying());
		pause.findViewById(R.id.isOpenMediaButton).performClick();
		pause.findViewById(R.id.isOpenSoundButton).performClick();
		assertFalse(app.isOpenAnJian());
		pause.findViewById(R.id.back).performClick();
		assertTrue(pause.isFinishing());

		// The back key on the answer screen opens the pause screen too.
		answer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pause = next(answer, TrailerPauseActivity.class);
		// A new pause screen shows the sound switch still off.
		assertEquals(R.drawable.set_off, shadowOf(pause.findViewById(R.id.isOpenSoundButton).getBackground()).getCreatedFromResId());
		pause.findViewById(R.id.help).performClick();
		HelpActivity help = next(pause, HelpActivity.class);
		assertTrue(text(help, R.id.sysm).contains("电影大冲关"));
		assertEquals(View.GONE, help.findViewById(R.id.btn_previous).getVisibility());
		// Four taps move from help page 1 to page 5. The last page hides next, and the first page
		// hides previous.
		for (int page = 2; page <= 5; page++)
			help.findViewById(R.id.btn_next).performClick();
		assertTrue(text(help, R.id.sysm).contains("看预告猜电影"));
		assertEquals(View.GONE, help.findViewById(R.id.btn_next).getVisibility());
		help.findViewById(R.id.btn_previous).performClick();
		assertTrue(text(help, R.id.sysm).contains("达人领奖台"));
		assertEquals(View.VISIBLE, help.findViewById(R.id.btn_next).getVisibility());

		answer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pause = next(answer, TrailerPauseActivity.class);
		pause.findViewById(R.id.shop).performClick();
		next(pause, ShopingActivity.class);

		answer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		pause = next(answer, TrailerPauseActivity.class);
		// The main menu finishes both the answer screen and the board and empties the kept
		// results. Since music was switched off, nothing plays once the board is destroyed.
		pause.findViewById(R.id.mainmenu).performClick();
		next(pause, SelectActivity.class);
		ShadowLooper.idleMainLooper();
		assertTrue(answer.isFinishing());
		assertTrue(board.get().isFinishing());
		assertTrue(app.getListResult().isEmpty());
		board.destroy();
		assertFalse("music was switched off", player().isPlaying());
	}

	@Test
	public void shopSellsPropsForFiveEightAndTenCoinsWhileTheyLast() {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.shop).performClick();
		ShopingActivity shop = next(menu, ShopingActivity.class);
		int coins = coins();
		assertEquals("" + coins, text(shop, R.id.jinbi_number));
		// Prices, buy buttons and count labels line up index by index for props 1 to 3.
		int[] price = { 5, 8, 10 };
		int[] buy = { R.id.buy_daoju1, R.id.buy_daoju2, R.id.buy_daoju3 };
		int[] shown = { R.id.daoju_text1, R.id.daoju_text2, R.id.daoju_text3 };
		for (int i = 0; i < 3; i++) {
			int count = prop(i + 1);
			shop.findViewById(buy[i]).performClick();
			coins -= price[i];
			assertEquals(coins, coins());
			assertEquals("" + coins, text(shop, R.id.jinbi_number));
			assertEquals(count + 1, prop(i + 1));
			assertEquals("x " + (count + 1), text(shop, shown[i]));
			// The loop stops once fewer than 10 coins remain, since a later prop could cost more
			// than the balance.
			if (coins < 10)
				break;
		}
		// Props of 10 are bought until less than 10 is left, so the next purchase must be refused.
		while (coins() >= 10)
			shop.findViewById(R.id.buy_daoju3).performClick();
		int left = coins(), count = prop(3);
		shop.findViewById(R.id.buy_daoju3).performClick();
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		// The refused purchase changes neither the coins nor the prop count.
		assertEquals(left, coins());
		assertEquals(count, prop(3));
	}

	@Test
	public void backOnTheBoardAsksAndConfirmLeavesIt() throws Exception {
		ActivityController<MyMapView> board = board(levels(), 2);
		MyMapView map = board.get();
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		// The first back key asks; btn_back closes the dialog and keeps the board.
		ask.findViewById(R.id.btn_back).performClick();
		assertFalse(ask.isShowing());
		assertFalse(map.isFinishing());

		ActivityController<AnswerActivity> station = station(board);
		for (int q = 1; q <= 5; q++)
			answer(station.get(), true);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue_game).performClick();
		station.pause();
		board.restart().resume();
		EduApplication app = (EduApplication) map.getApplication();
		// One finished station leaves one kept result.
		assertEquals(1, app.getListResult().size());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Confirming leaves the board and empties the kept results.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(map.isFinishing());
		assertTrue(app.getListResult().isEmpty());
	}

	/** Right 2, wrong and timeout 0; prop 1 answers right, prop 2 adds 1 to the next right answer, prop 3 adds 5. */
	@Test
	public void aStationScoresAnswersTimeoutsAndProps() throws Exception {
		AnswerActivity answer = station(board(levels(), 1)).get();
		int[] props = { prop(1), prop(2), prop(3) };
		// A right answer gives 2 and a wrong answer gives 0.
		answer(answer, true);
		assertEquals("2", text(answer, R.id.fenshu));
		answer(answer, false);
		assertEquals("2", text(answer, R.id.fenshu));

		// The scheduled timer is cancelled so each run() is one tick. At most 15 ticks run while
		// question 3 is shown.
		answer.myTask.cancel();
		for (int s = 15; s > 0 && "3 / 5".equals(text(answer, R.id.ti_text)); s--) {
			answer.myTask.run();
			ShadowLooper.idleMainLooper();
		}
		assertEquals("4 / 5", text(answer, R.id.ti_text));
		assertEquals("2", text(answer, R.id.fenshu));
		// The timeout moves on to question 4 with no points and the clock back at 15.
		assertEquals("15", text(answer, R.id.time_textView));

		answer.findViewById(R.id.daoju_img2).performClick();
		answer.findViewById(R.id.daoju_img2).performClick();
		// A second use of prop 2 on the same question is refused, and only one prop 2 is spent.
		assertEquals("本题只能使用一次", ShadowToast.getTextOfLatestToast());
		assertEquals(props[1] - 1, prop(2));
		answer(answer, true);
		// With prop 2, the right answer scores 2 + 1, giving 2 + 3 = 5.
		assertEquals("5", text(answer, R.id.fenshu));

		answer.findViewById(R.id.daoju_img3).performClick();
		// Prop 3 adds 5 at once: 5 + 5 = 10.
		assertEquals("10", text(answer, R.id.fenshu));
		assertEquals(props[2] - 1, prop(3));
		// When the last prop 3 is used, its icon is hidden.
		if (props[2] == 1)
			assertEquals(View.INVISIBLE, answer.findViewById(R.id.daoju_img3).getVisibility());
		until(() -> answer.findViewById(R.id.dj_paopao3).getVisibility() == View.GONE);
		// The current dialog is remembered, so the wait below can spot the station summary when it
		// appears.
		Dialog none = ShadowDialog.getLatestDialog();
		answer.findViewById(R.id.daoju_img1).performClick();
		// Prop 1 answers question 5 right: 10 + 2 = 12.
		assertEquals("12", text(answer, R.id.fenshu));
		assertEquals(props[0] - 1, prop(1));
		until(() -> ShadowDialog.getLatestDialog() != none);

		Dialog summary = ShadowDialog.getLatestDialog();
		// Right: questions 1, 4 and 5. Wrong: question 2 and the timed-out question 3.
		assertEquals("3", text(summary, R.id.right_number));
		assertEquals("2", text(summary, R.id.error_number));
		assertEquals("12", text(summary, R.id.xiaoji));
		Result kept = ((EduApplication) answer.getApplication()).getListResult().get(0);
		assertEquals(12, kept.getScore());
	}

	/** 60 passes; the reward comes only with a pass while the kept best is at most 60; the best only grows. */
	@Test
	public void passMarkRewardAndBestScore() {
		SelectActivity menu = startMenu();
		EduApplication app = (EduApplication) menu.getApplication();
		// Each run is {total, expected reward, best kept afterwards}. The 80 run pays because the
		// kept best was 60; the 70 run pays nothing because the kept best of 80 is above 60, and
		// the best stays at 80.
		int[][] runs = { { 59, 0, 59 }, { 60, 5, 60 }, { 80, 5, 80 }, { 70, 0, 80 } };
		for (int[] run : runs) {
			for (int i = 0; i < 10; i++) {
				Result r = new Result();
				r.setSubject("剧情");
				// Nine stations of 6 make 54, and the tenth adds the rest; for example, 59 − 54 =
				// 5.
				r.setScore(i < 9 ? 6 : run[0] - 54);
				app.getListResult().add(r);
			}
			int coins = coins();
			ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class,
					new Intent(menu, ResultActivity.class).putExtra("cate", "4")).setup();
			boolean pass = run[0] >= 60;
			assertEquals(pass, result.get().findViewById(R.id.chapter_pass).isShown());
			assertEquals(!pass, result.get().findViewById(R.id.chapter_reject).isShown());
			result.pause().stop().destroy();
			assertEquals(coins + run[1], coins());
			// The best is kept in SharedPreferences "data" under the cate key "4".
			assertEquals(run[2], menu.getSharedPreferences("data", 0).getInt("4", -1));
			assertTrue(app.getListResult().isEmpty());
		}
	}

	/** With no coin row, the day's login bonus leaves the database open and the menu shows no coins. */
	@Test
	public void withoutACoinRowTheMenuOpensShowingNoCoins() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// All coin rows are removed before the menu opens.
		db.execSQL("DELETE FROM USER_INTEGERAL");
		db.close();
		assertEquals("0", text(startMenu(), R.id.jinbi_number));
	}

	/** An action or a subject with no row scores nothing, and the database stays open. */
	@Test
	public void scoringWhatHasNoRowGivesNothingAndKeepsTheDatabaseOpen() {
		UMDBDAO dao = UMDBDAO.getInstance(startMenu());
		UserBean none = new UserBean();
		none.setUserId(1);
		none.setActionId(9);
		none.setSubjectId(99);
		assertEquals(0, dao.getBasicIntegral(none));
		assertEquals(0, dao.getContinuousIntegral(none));
		assertEquals(0, dao.getSubjectSurplusIntegral(none));
		// getJinBi still answering after the three lookups shows the database is usable.
		assertEquals(coins(), dao.getJinBi());
	}

	/** Left (home key) and shown again, the result screen keeps its rows and pays its reward once. */
	@Test
	public void resultScreenShownAgainKeepsItsRowsAndRewardsOnce() {
		SelectActivity menu = startMenu();
		EduApplication app = (EduApplication) menu.getApplication();
		for (int i = 0; i < 10; i++) {
			Result r = new Result();
			r.setSubject("剧情");
			r.setScore(6);
			app.getListResult().add(r);
		}
		int coins = coins();
		ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class,
				new Intent(menu, ResultActivity.class).putExtra("cate", "2")).setup();
		// The result screen is left and shown again through a full lifecycle.
		result.pause().stop().restart().start().resume();
		ListView rows = result.get().findViewById(R.id.result_listView);
		// Rebuilding the rows makes them read the adapter's data again.
		rows.invalidateViews();
		ShadowLooper.idleMainLooper();
		assertEquals("6", text(rows.getChildAt(0), R.id.text4));
		assertEquals("60", text(rows.getChildAt(10), R.id.text4));
		result.pause();
		// Ten stations of 6 make 60, a pass, and the reward of 5 is paid once despite the second
		// resume.
		assertEquals(coins + 5, coins());
	}

	/** Prop 1 answers only an open question: not twice, nor one whose answer was picked. */
	@Test
	public void propOneAnswersOnlyAnOpenQuestion() throws Exception {
		AnswerActivity answer = station(board(levels(), 1)).get();
		int props = prop(1);
		answer.findViewById(R.id.daoju_img1).performClick();
		// The second tap on the same question does not score again, so the score stays at 2.
		answer.findViewById(R.id.daoju_img1).performClick();
		assertEquals("2", text(answer, R.id.fenshu));
		until(() -> answer.canAnswer);
		// After a wrong answer has been picked, prop 1 is refused. The score stays at 2 and only
		// one prop 1 is spent.
		tap(answer, false);
		answer.findViewById(R.id.daoju_img1).performClick();
		assertEquals("2", text(answer, R.id.fenshu));
		assertEquals(props - 1, prop(1));
		until(() -> answer.canAnswer);
		assertEquals("3 / 5", text(answer, R.id.ti_text));
	}

	/** An answer in the last second is not also timed out, whichever message comes first. */
	@Test
	public void anAnswerInTheLastSecondIsNotAlsoTimedOut() throws Exception {
		AnswerActivity answer = station(board(levels(), 1)).get();
		answer.myTask.cancel();
		// Ticks by hand until one second is left.
		while (answer.answerTime > 1)
			answer.myTask.run();
		tap(answer, true);
		// The tap and the last tick both happen in the final second. The question must be counted
		// only once: 2 points, then question 2.
		answer.myTask.run();
		until(() -> answer.canAnswer);
		assertEquals("2 / 5", text(answer, R.id.ti_text));
		assertEquals("2", text(answer, R.id.fenshu));
	}
}
