/*
 * Opens ShareActivity with a "des" extra, as DoingActivity does, and checks the two share buttons.
 * The first tap on a button signs in and the next tap posts the text; a paying share adds five
 * coins, stores a share record and saves CDR events. Pay is limited to once per activity, network
 * and day. The before method puts a Doing with id 7 into EduApplication and empties Weibo.SHARED
 * and T_API.SHARED, the lists that collect shared texts. tap and the failure test poll the main
 * looper, because a share finishes on another thread and only then shows ShareActivity's dialog or
 * a toast.
 */
package com.zalsalin.questionnaire;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalsalin.questionnaire.bean.Doing;
import com.tencent.weibo.api.T_API;
import com.weibo.net.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sharing an activity's page (issue 9): DoingActivity's share button opens ShareActivity with the
 * page's text; Sina and Tencent sign in on the first tap and share on the next, for five coins once a
 * day per activity and network.
 */
public class ShareActivityTest extends AppTestBase {
	private static final String DES = "看预告赢电影票：答对预告片题目，参加电影票抽奖";
	private static final String ONCE_A_DAY = "每个活动每天在一个平台上只能分享一次哦";
	/**
	 * Day of the year, the unit that the last field of the share record keeps, so yesterday is
	 * TODAY - 1.
	 */
	private static final int TODAY = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

	@Before
	public void doing() {
		((EduApplication) RuntimeEnvironment.getApplication()).setDoing(new Gson().fromJson("{\"id\":7,\"name\":\"看预告赢电影票\"}", Doing.class));
		Weibo.SHARED.clear();
		T_API.SHARED.clear();
	}

	@Test
	public void sinaSignsInThenSharesTheTextForFiveCoinsARecordAndAnEvent() throws Exception {
		ShareActivity share = open();
		assertEquals(DES, ((TextView) share.findViewById(R.id.textView)).getText().toString());
		int coins = BaseActivity.umdbdao.getJinBi();

		share.findViewById(R.id.share_sina).performClick();
		// The first tap only signs in: it shows a toast and shares nothing.
		assertEquals("绑定成功，请点击分享", ShadowToast.getTextOfLatestToast());
		assertTrue(Weibo.SHARED.isEmpty());

		String msg = tap(share, R.id.share_sina);
		assertEquals(List.of(DES), Weibo.SHARED);
		assertTrue(msg, msg.contains("新浪微博"));
		assertEquals(coins + 5, BaseActivity.umdbdao.getJinBi());
		// The record reads activity, share_sina flag, share_tengxv flag, day: "7,1,0,TODAY" here
		// and "7,0,1,TODAY" in the other network's test.
		assertEquals("7,1,0," + TODAY, BaseActivity.umdbdao.getShare("7"));
		// SnsType is saved as 1 for share_sina and 2 for share_tengxv.
		assertEquals(List.of("1"), events("SnsType"));
		assertEquals(List.of("7"), events("ActiveId"));

		// The dialog's back button finishes the whole share page, not just the dialog.
		share.dialog.findViewById(R.id.btn_back).performClick();
		assertTrue(share.isFinishing());
	}

	@Test
	public void tencentSignsInThenSharesTheTextForFiveCoinsARecordAndAnEvent() throws Exception {
		ShareActivity share = open();
		int coins = BaseActivity.umdbdao.getJinBi();

		share.findViewById(R.id.share_tengxv).performClick();
		assertEquals("绑定成功，请点击分享", ShadowToast.getTextOfLatestToast());
		assertTrue(T_API.SHARED.isEmpty());

		String msg = tap(share, R.id.share_tengxv);
		assertEquals(List.of(DES), T_API.SHARED);
		assertTrue(msg, msg.contains("腾讯微博"));
		assertEquals(coins + 5, BaseActivity.umdbdao.getJinBi());
		assertEquals("7,0,1," + TODAY, BaseActivity.umdbdao.getShare("7"));
		assertEquals(List.of("2"), events("SnsType"));
	}

	@Test
	public void aSecondShareTheSameDayOnTheSameNetworkEarnsNothing() throws Exception {
		signInAndShare(R.id.share_sina);
		int coins = BaseActivity.umdbdao.getJinBi();

		// A second share on the same day still posts the text (two entries in Weibo.SHARED), but
		// it pays no coins, saves no event and answers with ONCE_A_DAY.
		String msg = signInAndShare(R.id.share_sina);
		assertTrue(msg, msg.contains(ONCE_A_DAY));
		assertEquals(coins, BaseActivity.umdbdao.getJinBi());
		assertEquals(1, events("SnsType").size());
		assertEquals(2, Weibo.SHARED.size());

		// the other network still pays the same day, and then refuses too
		signInAndShare(R.id.share_tengxv);
		assertEquals(coins + 5, BaseActivity.umdbdao.getJinBi());
		assertTrue(signInAndShare(R.id.share_tengxv).contains(ONCE_A_DAY));
		assertEquals(coins + 5, BaseActivity.umdbdao.getJinBi());
	}

	@Test
	public void aShareOfAnEarlierDayPaysAgainOnceToday() throws Exception {
		open();
		// Stores a share_sina record for activity 7 dated yesterday; because the day differs,
		// today's first share pays again and the second one is refused.
		BaseActivity.umdbdao.insertSinaShare(7, 1, TODAY - 1);
		int coins = BaseActivity.umdbdao.getJinBi();

		signInAndShare(R.id.share_sina);
		assertEquals(coins + 5, BaseActivity.umdbdao.getJinBi());
		assertTrue(signInAndShare(R.id.share_sina).contains(ONCE_A_DAY));
		assertEquals(coins + 5, BaseActivity.umdbdao.getJinBi());
	}

	@Test
	public void anotherNetworksShareTodayLeavesYesterdaysSinaShareBehind() throws Exception {
		open();
		BaseActivity.umdbdao.insertSinaShare(7, 1, TODAY - 1);
		// The share_tengxv share today is made while a share_sina record from yesterday exists; a
		// share_sina share afterwards still pays, so the record kept for one network does not
		// block the other.
		signInAndShare(R.id.share_tengxv);
		int coins = BaseActivity.umdbdao.getJinBi();

		signInAndShare(R.id.share_sina);
		assertEquals(coins + 5, BaseActivity.umdbdao.getJinBi());
	}

	/** Opens the page the way DoingActivity's share button does. */
	private ShareActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra("des", DES);
		// setup runs create, start and resume, so the buttons respond to clicks.
		return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
	}

	/** A fresh page: sign in, share; gives the message of the dialog. */
	private String signInAndShare(int button) throws Exception {
		ShareActivity share = open();
		share.findViewById(button).performClick();
		return tap(share, button);
	}

	/** Taps a signed-in share button and waits for the dialog; gives its message. */
	private String tap(ShareActivity share, int button) throws Exception {
		share.findViewById(button).performClick();
		// The wait is 10 seconds; each round sleeps first and then idles the main looper, so
		// whatever the share thread posted gets to run.
		long end = System.currentTimeMillis() + 10000;
		while (!share.dialog.isShowing()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no share dialog");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The page's dialog field must be the dialog that was actually shown last.
		assertSame(share.dialog, ShadowDialog.getLatestDialog());
		return ((TextView) share.dialog.findViewById(R.id.textView_msg)).getText().toString();
	}

	/** The saved CDR events' values of one field, in order. */
	private static List<String> events(String field) {
		List<String> values = new ArrayList<String>();
		// getCDR rows carry FIELD_NAME and CONTENT, and the list keeps their saved order.
		for (ContentValues row : BaseActivity.umdbdao.getCDR()) {
			if (field.equals(row.getAsString("FIELD_NAME")))
				values.add(row.getAsString("CONTENT"));
		}
		return values;
	}

	@Test
	public void aShareSinaRefusesPaysNothingAndSaysSo() throws Exception {
		// an activity without a description: Sina refuses the empty status
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class);
		intent.putExtra("des", "");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		int coins = BaseActivity.umdbdao.getJinBi();
		// Two clicks: the first signs in, the second tries to share the empty text.
		share.findViewById(R.id.share_sina).performClick();
		share.findViewById(R.id.share_sina).performClick();
		long end = System.currentTimeMillis() + 10000;
		// A failed share ends in a toast, not the dialog, so the loop waits on the toast.
		while (!"分享失败".equals(ShadowToast.getTextOfLatestToast())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no failure told");
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A refused share shows no dialog, pays no coins and saves no SnsType event.
		assertTrue(!share.dialog.isShowing());
		assertEquals(coins, BaseActivity.umdbdao.getJinBi());
		assertTrue(events("SnsType").isEmpty());
	}
}
