/*
 * Runs the prize podium screens under Robolectric, with StubServer answering the HTTP calls: main
 * menu, TalentHonoreeActivity, the LineAwardActivity list, a DoingActivity page, and from there
 * the JoinActivity form or the GetAwardListActivity winners list. openLottery and openActivity
 * reach each screen by following the Intent the previous one started. waitFor pumps the main
 * looper until a condition holds, because each screen loads its data on its own thread. The
 * player's coins live in row 1 of USER_INTEGERAL. setCoins writes that row directly and UMDBDAO
 * reads it, so a test can fix the balance before a page checks it.
 */
package com.zalsalin.questionnaire;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalsalin.questionnaire.bean.User;
import com.zalsalin.questionnaire.bean.WinUser;
import com.zalsalin.questionnaire.http.HTTPURLUtil;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.questionnaire.utils.json.RequestJsonMaker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The prize podium (issue 6): the online lottery list, an activity's page, the sign-up form and
 * the winners list, from the main menu against the server stand-in.
 */
public class PodiumTest extends AppTestBase {
	/**
	 * The sign-up endpoint; its posted bodies are parsed as JSON to check what the form sent.
	 */
	private static final String SUBMIT = "/filmMaster/activity/submit";
	/**
	 * openActivity counts the posts to this path to know that the page's join check has gone out
	 * exactly once.
	 */
	private static final String IS_JOINED = "/filmMaster/activity/isJoined";
	/**
	 * Set as the ANDROID_ID before each test. It comes back as the deviceId of a sign-up, and the
	 * refused sign-up test reuses it to take this device's one sign-up first.
	 */
	private static final String DEVICE = "podium-device";

	@Before
	public void server() throws Exception {
		// Reset runs after start on every test. The assertions that read posted(...).get(0) or
		// expect an empty list depend on starting from the reset state.
		StubServer.start();
		StubServer.reset();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
	}

	@Test
	public void lotteryListsTheActivitiesAndATapSavesTheEventAndOpensIt() throws Exception {
		// openLottery has already waited for the adapter and one poster bitmap per activity.
		LineAwardActivity lottery = openLottery();
		ListView list = lottery.findViewById(R.id.listView);
		// Row 0 is the running activity and row 1 is the ended one, as the state icons below show.
		assertEquals(2, list.getCount());

		View row = list.getAdapter().getView(0, null, list);
		assertEquals("看预告赢电影票", text(row, R.id.title));
		assertEquals("5", text(row, R.id.jinbishu));
		assertEquals("答对预告片题目，参加电影票抽奖...", text(row, R.id.describe));
		assertEquals("12", text(row, R.id.peopleNum));
		// resId compares the resource the state image was created from: jingxing for row 0, jieshu
		// for row 1.
		assertEquals(R.drawable.jingxing, resId(row.findViewById(R.id.state)));
		// Shows that a poster bitmap 160 pixels wide was decoded into row 0's image.
		assertEquals(160, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_haibao)).getDrawable()).getBitmap().getWidth());
		assertEquals(R.drawable.jieshu, resId(list.getAdapter().getView(1, null, list).findViewById(R.id.state)));

		// The tap is checked three ways below: the started Intent with its extras, app.getDoing()
		// now holding activity id 1, and a saved event row.
		list.performItemClick(row, 0, 0);
		Intent doing = shadowOf(lottery).getNextStartedActivity();
		assertEquals(DoingActivity.class.getName(), doing.getComponent().getClassName());
		assertEquals("5", doing.getStringExtra("jinbi"));
		assertTrue(doing.getBooleanExtra("doingState", false));
		assertEquals(Integer.valueOf(1), lottery.app.getDoing().getId());
		// The self-join pairs each event field row with its header row through PID. The header
		// must have AppType 100, and its ActiveId child must hold the tapped activity's id, "1".
		Cursor c = db().rawQuery("SELECT e.CONTENT FROM B_T_CDR_EVENT e JOIN B_T_CDR_EVENT h ON e.PID = h.ID"
				+ " WHERE h.FIELD_NAME = 'AppType' AND h.CONTENT = '100' AND e.FIELD_NAME = 'ActiveId'", null);
		assertTrue(c.moveToFirst());
		assertEquals("1", c.getString(0));
	}

	@Test
	public void runningActivityShowsPostersInTurnAndLeadsToTheFormAndSharing() throws Exception {
		DoingActivity d = openActivity(0, 30).get();
		// canJoin becomes true once the isJoined answer says this device has not yet signed up.
		waitFor("the join check", () -> d.canJoin);
		assertEquals("答对预告片题目，参加电影票抽奖。", text(d, R.id.des));
		assertEquals("5", text(d, R.id.textView_jinbi));
		// textView_jinbi shows the cost (5), while jinbi_text shows the player's balance (30).
		assertEquals("30", text(d, R.id.jinbi_text));
		assertEquals(R.drawable.jingxing, resId(d.findViewById(R.id.doingState)));
		assertEquals(View.GONE, d.findViewById(R.id.already_doing).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.fx_ll).getVisibility());
		// The poster view moves to its second child with no input, which shows the posters turn on
		// their own.
		waitFor("the next poster", () -> d.haibao.getDisplayedChild() == 1);

		d.findViewById(R.id.btn_cjhd).performClick();
		Intent join = shadowOf(d).getNextStartedActivity();
		assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
		// The form receives the cost as an int extra, whereas the page received it as the string
		// "5".
		assertEquals(5, join.getIntExtra("jinbi", 0));

		d.findViewById(R.id.btn_fx).performClick();
		Intent share = shadowOf(d).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("答对预告片题目，参加电影票抽奖。", share.getStringExtra("des"));
		// Opening the share screen also finishes the page.
		assertTrue(d.isFinishing());
	}

	@Test
	public void endedActivityListsItsWinnersSixAPage() throws Exception {
		// Position 1 is the ended activity, so the join and share rows are hidden.
		DoingActivity d = openActivity(1, 30).get();
		assertEquals(R.drawable.jieshu, resId(d.findViewById(R.id.doingState)));
		assertEquals(View.GONE, d.findViewById(R.id.cj_doing).getVisibility());
		assertEquals(View.GONE, d.findViewById(R.id.fx_ll).getVisibility());
		d.findViewById(R.id.btn_alreadyDoing).performClick();
		GetAwardListActivity award = next(d, GetAwardListActivity.class);
		List<WinUser> winners = award.app.getDoing().getWinners();
		// More than 12 winners at six a page gives at least three pages. For example, 13 winners
		// fill pages 0–5, 6–11 and 12.
		assertTrue("three pages of winners", winners.size() > 12);
		ListView list = award.findViewById(R.id.listView);
		View next = award.findViewById(R.id.next_page);
		View previous = award.findViewById(R.id.btn_previous_a);

		assertPage(winners, 0, list);
		// The test walks past the last page and back past the first. Each edge tap only shows a
		// toast and leaves the page as it was; paging still works afterwards.
		next.performClick();
		assertPage(winners, 1, list);
		next.performClick();
		assertPage(winners, 2, list);
		next.performClick();
		assertEquals("已经是最后一页了", ShadowToast.getTextOfLatestToast());
		assertPage(winners, 2, list);
		previous.performClick();
		assertPage(winners, 1, list);
		previous.performClick();
		assertPage(winners, 0, list);
		previous.performClick();
		assertEquals("已经是第一页了", ShadowToast.getTextOfLatestToast());
		next.performClick();
		assertPage(winners, 1, list);
		next.performClick();
		assertPage(winners, 2, list);
	}

	@Test
	public void joiningPostsTheFormPaysTheCostSavesThePhoneAndThenCountsAsJoined() throws Exception {
		// The controller is kept so the page can be paused and resumed later in the test.
		ActivityController<DoingActivity> page = openActivity(0, 30);
		DoingActivity d = page.get();
		waitFor("the join check", () -> d.canJoin);
		d.findViewById(R.id.btn_cjhd).performClick();
		JoinActivity j = next(d, JoinActivity.class);
		assertEquals("看预告赢电影票", ((TextView) j.findViewById(R.id.title)).getText().toString());

		// Only a phone is given as contact, with an empty email and an address.
		Dialog result = submit(j, "张三", "13812345678", "", "北京市朝阳区");
		waitFor("the answer", () -> result.isShowing());
		assertEquals("报名成功", text(result, R.id.text_tishi));
		// The cost is charged: 30 − 5 = 25. In the refused cases the balance stays at 30.
		assertEquals(25, UMDBDAO.getInstance(j).getJinBi());
		// getphone returns the phone saved after a successful sign-up; without one it returns "0".
		assertEquals("13812345678", j.getphone());
		// The first body posted to SUBMIT carries every form field, activityId 1 from the lottery
		// tap, and the deviceId taken from ANDROID_ID.
		JsonObject sent = JsonParser.parseString(StubServer.posted(SUBMIT).get(0)).getAsJsonObject();
		assertEquals("张三", sent.get("name").getAsString());
		assertEquals("13812345678", sent.get("phoneNumber").getAsString());
		assertEquals("", sent.get("email").getAsString());
		assertEquals("北京市朝阳区", sent.get("address").getAsString());
		assertEquals(1, sent.get("activityId").getAsInt());
		assertEquals(DEVICE, sent.get("deviceId").getAsString());
		result.findViewById(R.id.btn_back).performClick();
		assertTrue(j.isFinishing());

		// back on the activity's page, which asks again
		page.pause().stop().restart().resume();
		// The server now holds this device's sign-up, so canJoin turns false.
		waitFor("the second join check", () -> !d.canJoin);
		assertEquals("25", text(d, R.id.jinbi_text));
		d.findViewById(R.id.btn_cjhd).performClick();
		// No screen opens; a dialog with the repeat-sign-up text is shown instead.
		assertNull(shadowOf(d).getNextStartedActivity());
		assertEquals("你已经参加过该活动，不能重复参加，请关注其它活动。", text(ShadowDialog.getLatestDialog(), R.id.text_tishi));
	}

	@Test
	public void joiningNeedsAtLeastTheCostInCoins() throws Exception {
		// 4 coins is one below the cost of 5.
		DoingActivity d = openActivity(0, 4).get();
		waitFor("the join check", () -> d.canJoin);
		d.findViewById(R.id.btn_cjhd).performClick();
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(d).getNextStartedActivity());

		// The balance is changed in the database while the page stays open. The next tap succeeds,
		// so the check reads the balance at tap time, and exactly the cost is enough.
		setCoins(5);
		d.findViewById(R.id.btn_cjhd).performClick();
		assertEquals(JoinActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void formRefusesAMissingNameABadPhoneOrEmailAndNoContactButTakesAnEmailAlone() throws Exception {
		DoingActivity d = openActivity(0, 30).get();
		waitFor("the join check", () -> d.canJoin);
		d.findViewById(R.id.btn_cjhd).performClick();
		JoinActivity j = next(d, JoinActivity.class);
		// Each row holds the name, phone, email and the expected dialog text. The cases are a
		// missing name, a 5-digit phone, an 11-character phone containing a comma, an email
		// without "@", and no contact at all.
		String[][] refused = {
				{ "", "13812345678", "", "请输入姓名" },
				{ "李四", "12345", "", "请输入正确的手机号" },
				{ "李四", "1,123456789", "", "请输入正确的手机号" },
				{ "李四", "", "li.si", "请输入正确的邮箱" },
				{ "李四", "", "", "邮箱和手机号至少填一项。" } };
		for (String[] r : refused) {
			Dialog dialog = submit(j, r[0], r[1], r[2], "");
			assertTrue(r[3], dialog.isShowing());
			assertEquals(r[3], text(dialog, R.id.text_tishi));
			dialog.findViewById(R.id.btn_back).performClick();
			// Closing the dialog leaves the form open for another try.
			assertFalse(j.isFinishing());
		}
		// Nothing on screen can be waited for here, so the pause gives any stray background submit
		// time to arrive before the test checks that none did.
		Thread.sleep(300);
		assertTrue(StubServer.posted(SUBMIT).isEmpty());
		assertEquals(30, UMDBDAO.getInstance(j).getJinBi());

		// An email alone, with no phone, is accepted.
		Dialog result = submit(j, "李四", "", "lisi@mail.com", "");
		waitFor("the answer", () -> result.isShowing());
		assertEquals("报名成功", text(result, R.id.text_tishi));
		assertEquals("lisi@mail.com", JsonParser.parseString(StubServer.posted(SUBMIT).get(0)).getAsJsonObject().get("email").getAsString());
	}

	@Test
	public void aSignUpTheServerRefusesCostsNothing() throws Exception {
		DoingActivity d = openActivity(0, 30).get();
		waitFor("the join check", () -> d.canJoin);
		d.findViewById(R.id.btn_cjhd).performClick();
		JoinActivity j = next(d, JoinActivity.class);
		// meanwhile this device signs up from elsewhere: the server takes one sign-up a device
		User other = new User();
		other.setDeviceId(DEVICE);
		other.setActivityId(1);
		other.setName("王五");
		// Posts a sign-up for this device and activity 1 directly through HTTPURLUtil, so the
		// server refuses the form's own submit below.
		HTTPURLUtil.transHttp(RequestJsonMaker.requestUser(other), "http://api.example:18282/filmMaster/activity/submit");

		Dialog result = submit(j, "张三", "13812345678", "", "");
		waitFor("the answer", () -> result.isShowing());
		assertEquals("报名失敗", text(result, R.id.text_tishi));
		// A refused sign-up keeps all 30 coins and saves no phone, so getphone returns "0".
		assertEquals(30, UMDBDAO.getInstance(j).getJinBi());
		assertEquals("0", j.getphone());
	}

	/** Main menu, podium, online lottery; returns once the list and its posters have come. */
	private LineAwardActivity openLottery() throws Exception {
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.talentHonoree).performClick();
		TalentHonoreeActivity podium = next(menu, TalentHonoreeActivity.class);
		podium.findViewById(R.id.line_choujiang).performClick();
		LineAwardActivity lottery = next(podium, LineAwardActivity.class);
		// Waits until the adapter exists and one bitmap has arrived for each activity.
		waitFor("the activities and posters",
				() -> lottery.adapter != null && lottery.bitmaps.size() == lottery.activities.size());
		return lottery;
	}

	/** Taps the lottery's row with the player holding the given coins; returns once the page has asked whether joined and shows its posters. */
	private ActivityController<DoingActivity> openActivity(int position, int coins) throws Exception {
		LineAwardActivity lottery = openLottery();
		setCoins(coins);
		ListView list = lottery.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent intent = shadowOf(lottery).getNextStartedActivity();
		assertEquals(DoingActivity.class.getName(), intent.getComponent().getClassName());
		// shadowOf only records the started Intent, so the page is built from it and taken through
		// setup (create, start, resume).
		ActivityController<DoingActivity> page = Robolectric.buildActivity(DoingActivity.class, intent).setup();
		DoingActivity d = page.get();
		// Waits until every post is a child of the poster view and exactly one join check has been
		// posted since the reset.
		waitFor("the posters and the join check",
				() -> d.haibao.getChildCount() == d.posts.size() && StubServer.posted(IS_JOINED).size() == 1);
		return page;
	}

	/** Fills the form, presses commit and returns the form's answer dialog. */
	private static Dialog submit(JoinActivity j, String name, String phone, String email, String address) {
		((EditText) j.findViewById(R.id.name)).setText(name);
		((EditText) j.findViewById(R.id.phone)).setText(phone);
		((EditText) j.findViewById(R.id.postcode)).setText(email);
		((EditText) j.findViewById(R.id.address)).setText(address);
		// j.dialog is returned at once. The validation refusals show it immediately, but after a
		// server round trip callers must waitFor isShowing.
		j.findViewById(R.id.btn_commit).performClick();
		return j.dialog;
	}

	private static void assertPage(List<WinUser> winners, int page, ListView list) {
		// Page p covers winners [6p, min(size, 6p+6)). For example, with 14 winners, page 2 holds
		// indexes 12 and 13, so two rows.
		List<WinUser> expected = winners.subList(page * 6, Math.min(winners.size(), page * 6 + 6));
		assertEquals("rows on page " + page, expected.size(), list.getCount());
		for (int i = 0; i < expected.size(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected.get(i).getWinnerName(), text(row, R.id.name));
			assertEquals(expected.get(i).getWinnerPhone(), text(row, R.id.phone));
		}
	}

	private static void setCoins(int coins) {
		SQLiteDatabase db = db();
		// Only row ID 1 is changed, and the connection is closed straight away.
		db.execSQL("UPDATE USER_INTEGERAL SET INTEGRAL = ? WHERE ID = 1", new Object[] { coins });
		db.close();
	}

	private static SQLiteDatabase db() {
		return SQLiteDatabase.openDatabase(BaseActivity.dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
	}

	private static int resId(View image) {
		// getCreatedFromResId gives the drawable resource the image was loaded from.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(Dialog d, int id) {
		return text(d.getWindow().getDecorView(), id);
	}

	/** Runs the main thread's messages until done holds; the screens load on their own threads. */
	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// The wait gives up after ten seconds with an AssertionError naming what it waited for.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the messages the background threads have posted to the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				// Idles again after the condition holds, so work posted together with the awaited
				// change also runs before the caller asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			// The short sleep lets the loading threads make progress between checks.
			Thread.sleep(20);
		}
	}

	@Test
	public void aSignUpWithTheServerGoneIsToldAsFailedAndCostsNothing() throws Exception {
		DoingActivity d = openActivity(0, 30).get();
		waitFor("the join check", () -> d.canJoin);
		d.findViewById(R.id.btn_cjhd).performClick();
		JoinActivity j = next(d, JoinActivity.class);
		// The server is stopped only after the form is open, so only the submit fails.
		StubServer.stop();
		Dialog result = submit(j, "张三", "13812345678", "", "");
		waitFor("the answer", () -> result.isShowing());
		assertEquals("报名失敗", text(result, R.id.text_tishi));
		// After the failure the progress dialog reference is cleared, and no coins are taken.
		assertNull(j.mpDialog);
		assertEquals(30, UMDBDAO.getInstance(j).getJinBi());
	}

	@Test
	public void aLotteryListWithTheServerGoneEndsItsIndicatorAndSaysSo() throws Exception {
		StubServer.stop();
		SelectActivity menu = startMenu();
		menu.findViewById(R.id.talentHonoree).performClick();
		TalentHonoreeActivity podium = next(menu, TalentHonoreeActivity.class);
		podium.findViewById(R.id.line_choujiang).performClick();
		LineAwardActivity lottery = next(podium, LineAwardActivity.class);
		// Success is the toast showing the service_connection_error string.
		waitFor("the failure", () -> lottery.getString(R.string.service_connection_error).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(lottery.mpDialog);
	}

	@Test
	public void leavingAnActivityPageStopsItsPosterShow() throws Exception {
		// Threads that existed before are snapshotted, so only threads started by the page are
		// checked.
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<DoingActivity> page = openActivity(1, 30);
		page.get().findViewById(R.id.back).performClick();
		page.pause().stop().destroy();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement e : t.getStackTrace()) {
				// A new thread running code of DoingActivity or any of its nested classes (the
				// startsWith match covers those) counts as the poster show.
				if (!before.contains(t) && e.getClassName().startsWith(DoingActivity.class.getName())) {
					// Each such thread gets up to 4 seconds to end after the page is destroyed.
					t.join(4000);
					assertFalse("the poster show goes on", t.isAlive());
					break;
				}
			}
		}
	}
}
