/*
 * Drives the app under Robolectric from the main menu into the endless quiz and the pack quiz.
 * Each answer is chosen by looking up a right or wrong option for the question on screen in the
 * app's own database. The tests then check the end screens, the coin total and each pack's points
 * against that same database. Screens are reached through next and follow, starting from
 * talentShow(). The timer tests cancel a screen's myTask and call run() by hand, so they decide
 * when the countdown advances.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 4: the endless quiz and the film encyclopedia, with their pause screen. */
public class QuizModesTest extends QuizTestBase {

	/**
	 * Opens the endless quiz through btn_yddd and the start screen's star_wenda, and returns the
	 * controller so callers can get() the live WenDaActivity.
	 */
	private ActivityController<WenDaActivity> endless(TalentShowActivity show) {
		show.findViewById(R.id.btn_yddd).performClick();
		WenDaStartActivity start = next(show, WenDaStartActivity.class);
		start.findViewById(R.id.star_wenda).performClick();
		return follow(start, WenDaActivity.class);
	}

	/**
	 * Points that user 1 holds in USER_SUBJECT for one pack; str fails the test if the user has no
	 * row for it yet.
	 */
	private static int earned(String subject) {
		return num("SELECT INTEGERAL FROM USER_SUBJECT WHERE USER_ID = 1 AND SUBJECT_ID = ?", subject);
	}

	@Test
	public void endlessQuizRunsUntilTheFirstWrongAnswerAndPaysACoinPerFiveRight() {
		TalentShowActivity show = talentShow();
		WenDaActivity quiz = endless(show).get();
		// The total is read before play, so the checks below compare a change in coins rather than
		// an absolute amount.
		int coins = coins();
		Set<String> asked = new HashSet<>();
		for (int i = 1; i <= 5; i++) {
			asked.add(text(quiz, R.id.question));
			answer(quiz, true);
			// ti_text shows the number of the current question, so after the i-th right answer it
			// reads i + 1.
			assertEquals("" + (i + 1), text(quiz, R.id.ti_text));
		}
		// Five distinct texts show that no question came back within the run.
		assertEquals(5, asked.size());
		// The first wrong answer ends the run, with 5 right paying 5 / 5 = 1 coin.
		answer(quiz, false);
		assertTrue(quiz.isFinishing());
		WenDaEndActivity end = next(quiz, WenDaEndActivity.class);
		assertEquals("5", text(end, R.id.right_number));
		assertEquals("1", text(end, R.id.dejinbi));
		assertEquals(coins + 1, coins());

		// In the second round a wrong first answer gives 0 right, so 0 / 5 = 0 coins and the total
		// stays at coins + 1.
		end.findViewById(R.id.btn_again_start).performClick();
		assertTrue(end.isFinishing());
		WenDaStartActivity again = next(end, WenDaStartActivity.class);
		again.findViewById(R.id.star_wenda).performClick();
		quiz = follow(again, WenDaActivity.class).get();
		answer(quiz, false);
		end = next(quiz, WenDaEndActivity.class);
		assertEquals("0", text(end, R.id.dejinbi));
		assertEquals(coins + 1, coins());
		end.findViewById(R.id.btn_mainMenu).performClick();
		next(end, SelectActivity.class);
	}

	@Test
	public void encyclopediaPackAsksTwentyFiveQuestionsAndPaysIntoThePack() {
		TalentShowActivity show = talentShow();
		show.findViewById(R.id.btn_dybk).performClick();
		DianYingTiStartActivity subjects = next(show, DianYingTiStartActivity.class);
		ListView list = subjects.findViewById(R.id.listView);
		// There is one row per top-level subject, meaning PID = 0.
		assertEquals(num("SELECT COUNT(*) FROM B_T_SUBJECT WHERE PID = 0"), list.getChildCount());
		String name = text(list.getChildAt(0), R.id.tibao_subject);
		// Rows show only names, so the label is mapped back to the subject id.
		String id = str("SELECT id FROM B_T_SUBJECT WHERE PID = 0 AND SUBJECT_NAME = ?", name);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Choosing a subject records an event: the newest AppType 109 head row must have a QId
		// child holding the chosen id.
		String head = str("SELECT max(ID) FROM B_T_CDR_EVENT WHERE FIELD_NAME = 'AppType' AND CONTENT = '109'");
		assertEquals(id, str("SELECT CONTENT FROM B_T_CDR_EVENT WHERE PID = ? AND FIELD_NAME = 'QId'", head));

		ActivityController<ClassifyTiBaoActivity> packs = follow(subjects, ClassifyTiBaoActivity.class);
		ListView packList = packs.get().findViewById(R.id.listView);
		assertEquals(num("SELECT COUNT(*) FROM B_T_SUBJECT WHERE PID = ?", id), packList.getChildCount());
		String pack = str("SELECT id FROM B_T_SUBJECT WHERE PID = ? AND SUBJECT_NAME = ?", id,
				text(packList.getChildAt(0), R.id.tibao_subject));
		String high = str("SELECT HIGH_INTEGERAL FROM B_T_SUBJECT WHERE id = ?", pack);
		// A pack that has never been played shows 0 points against its High.
		assertEquals("0 / " + high, text(packList.getChildAt(0), R.id.text_jinbi));
		int coins = coins();
		packList.performItemClick(packList.getChildAt(0), 0, 0);
		// The pack screen goes through pause and stop, as it would when the round covers it.
		packs.pause().stop();

		TiBaoAnswerActivity round = follow(packs.get(), TiBaoAnswerActivity.class).get();
		assertEquals(name, text(round, R.id.tibao_title));
		Set<String> asked = new HashSet<>();
		for (int i = 1; i <= 25; i++) {
			String q = text(round, R.id.question);
			asked.add(q);
			// Every question asked must be linked to the chosen pack, and by exactly one link row.
			assertEquals(1, num("SELECT COUNT(*) FROM B_T_SUBJECT_QUESTION s JOIN B_T_QUESTIONS q"
					+ " ON q.id = s.QUESTIONS_ID WHERE s.SUBJECT_ID = ? AND q.QUESTION = ?", pack, q));
			// The first 12 answers are right and the last 13 wrong; a wrong answer does not end a
			// pack round, which runs all 25.
			answer(round, i <= 12);
		}
		assertEquals(25, asked.size());
		MovieEndActivity end = next(round, MovieEndActivity.class);
		assertEquals("12", text(end, R.id.right_number));
		assertEquals("13", text(end, R.id.error_number));
		// 12 right pays 12 / 5 = 2 coins, which go both into the total and into the pack's points.
		assertEquals("2", text(end, R.id.dejinbi));
		assertEquals(coins + 2, coins());
		assertEquals(2, earned(pack));

		end.findViewById(R.id.btn_continue_game).performClick();
		ClassifyTiBaoActivity shown = next(end, ClassifyTiBaoActivity.class);
		View row = ((ListView) shown.findViewById(R.id.listView)).getChildAt(0);
		// Back on the pack list, the row shows the new points and image_jinbi2 is visible.
		assertEquals("2 / " + high, text(row, R.id.text_jinbi));
		assertEquals(View.VISIBLE, row.findViewById(R.id.image_jinbi2).getVisibility());
	}

	@Test
	public void pauseFromBothModesKeepsTheShopOutAndGoesToTheMainMenu() throws Exception {
		TalentShowActivity show = talentShow();
		WenDaActivity quiz = endless(show).get();
		EduApplication app = (EduApplication) quiz.getApplication();
		assertTrue(player().isPlaying());
		quiz.findViewById(R.id.btn_pause).performClick();
		TrailerPauseActivity pause = next(quiz, TrailerPauseActivity.class);
		// Both modes hide the shop on the pause screen.
		assertEquals(View.GONE, pause.findViewById(R.id.shop).getVisibility());
		assertEquals("" + coins(), text(pause, R.id.jifencount));
		// isOpenMediaButton toggles the background music: this press turns it off and stops the
		// player, and the press in the second mode turns it back on.
		pause.findViewById(R.id.isOpenMediaButton).performClick();
		assertFalse(app.isOpenBgSong());
		assertFalse(player().isPlaying());
		// back closes only the pause screen, and the endless quiz stays open underneath it.
		pause.findViewById(R.id.back).performClick();
		assertTrue(pause.isFinishing());

		show.findViewById(R.id.btn_dybk).performClick();
		DianYingTiStartActivity subjects = next(show, DianYingTiStartActivity.class);
		ListView list = subjects.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(1), 1, 1);
		ClassifyTiBaoActivity packs = next(subjects, ClassifyTiBaoActivity.class);
		ListView packList = packs.findViewById(R.id.listView);
		packList.performItemClick(packList.getChildAt(0), 0, 0);
		TiBaoAnswerActivity round = next(packs, TiBaoAnswerActivity.class);
		round.findViewById(R.id.btn_pause).performClick();
		pause = next(round, TrailerPauseActivity.class);
		assertEquals(View.GONE, pause.findViewById(R.id.shop).getVisibility());
		pause.findViewById(R.id.isOpenMediaButton).performClick();
		assertTrue(app.isOpenBgSong());
		assertTrue(player().isPlaying());
		// mainmenu opens SelectActivity; once the looper has run, the endless quiz left in the
		// stack has finished too.
		pause.findViewById(R.id.mainmenu).performClick();
		next(pause, SelectActivity.class);
		ShadowLooper.idleMainLooper();
		assertTrue(quiz.isFinishing());
	}

	/** A timeout ends the endless run like a wrong answer; coins are one per five right. */
	@Test
	public void endlessTimeoutEndsTheRunAndCoinsAreOnePerFiveRight() {
		WenDaActivity quiz = endless(talentShow()).get();
		answer(quiz, true);
		// With the Timer task cancelled, each run() call is one step of the countdown, and idling
		// the looper between steps lets posted work run.
		quiz.myTask.cancel();
		// The loop takes at most 15 steps and stops as soon as the timeout has finished the
		// screen.
		for (int s = 15; s > 0 && !quiz.isFinishing(); s--) {
			quiz.myTask.run();
			ShadowLooper.idleMainLooper();
		}
		assertTrue(quiz.isFinishing());
		WenDaEndActivity end = next(quiz, WenDaEndActivity.class);
		assertEquals("1", text(end, R.id.right_number));
		// 1 right pays 1 / 5 = 0 coins.
		assertEquals("0", text(end, R.id.dejinbi));
	}

	/** A pack pays one coin per five right answers until its points reach the pack's High. */
	@Test
	public void packPointsStopAtThePacksHigh() {
		startMenu();
		String pack = str("SELECT id FROM B_T_SUBJECT WHERE PID <> 0 AND HIGH_INTEGERAL = '10'");
		// Each entry is {right, points before, coins paid}. 25 right at 0 points pays 5, and 15
		// right at 5 points pays 3. 25 right at 8 points would pay 5 but is capped at 10 − 8 = 2,
		// and at 10 points nothing is paid.
		int[][] rounds = { { 25, 0, 5 }, { 15, 5, 3 }, { 25, 8, 2 }, { 25, 10, 0 } };
		for (int[] r : rounds) {
			int coins = coins();
			// The end screen is built directly with the extras a round hands it; flag is true only
			// when the pack already sits at its High.
			MovieEndActivity end = Robolectric.buildActivity(MovieEndActivity.class, new Intent()
					.putExtra("right", r[0]).putExtra("subid", pack).putExtra("flag", r[1] == 10)
					.putExtra("NowIntegeral", r[1]).putExtra("HightIntegeral", 10)).setup().get();
			assertEquals("" + r[2], text(end, R.id.dejinbi));
			assertEquals(coins + r[2], coins());
			assertEquals(r[1] + r[2], earned(pack));
		}
		// The user's High for the pack is stored as 10.
		assertEquals(10, num("SELECT HIGH_INTEGERAL FROM USER_SUBJECT WHERE SUBJECT_ID = ?", pack));
	}

	/** A right answer in the last second shows at once, and the timeout after it ends nothing. */
	@Test
	public void aRightAnswerInTheLastSecondIsNotAlsoTimedOut() {
		TalentShowActivity show = talentShow();
		WenDaActivity quiz = endless(show).get();
		// The countdown is stepped by hand down to its last second.
		quiz.myTask.cancel();
		while (quiz.answerTime > 1)
			quiz.myTask.run();
		ShadowLooper.idleMainLooper();
		long tapped = System.nanoTime();
		tap(quiz, true);
		// The tap itself must return within half a second.
		assertTrue("the tap froze the screen", System.nanoTime() - tapped < 500_000_000L);
		// The tick after the tap would time out, but the answer wins: the next question comes up
		// and the screen stays open.
		quiz.myTask.run();
		until(() -> quiz.canAnswer);
		assertFalse(quiz.isFinishing());
		assertEquals("2", text(quiz, R.id.ti_text));

		show.findViewById(R.id.btn_dybk).performClick();
		DianYingTiStartActivity subjects = next(show, DianYingTiStartActivity.class);
		ListView list = subjects.findViewById(R.id.listView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ClassifyTiBaoActivity packs = next(subjects, ClassifyTiBaoActivity.class);
		ListView packList = packs.findViewById(R.id.listView);
		packList.performItemClick(packList.getChildAt(0), 0, 0);
		TiBaoAnswerActivity round = next(packs, TiBaoAnswerActivity.class);
		round.myTask.cancel();
		while (round.answerTime > 1)
			round.myTask.run();
		tap(round, true);
		round.myTask.run();
		until(() -> round.canAnswer);
		// In a pack round, ti_text reads question number / 25.
		assertEquals("2 / 25", text(round, R.id.ti_text));
	}
}
