/*
 * Exercises CMSnsService's sign-in and share calls for each network against the SDK classes on the
 * test classpath, whose static SHARED lists record every message posted. Each test takes the
 * SnsApplication singleton and a freshly built Activity. Sign-ins complete through Signed, which
 * notes which kind of callback arrived and fails the test on any error or cancel. Sharing is then
 * judged by each call's boolean result and by what landed in SHARED.
 */
package com.zalsalin.sns.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.zalsalin.questionnaire.sns.SnsApplication;
import com.zalsalin.sns.SnsConfigs;
import com.zalsalin.sns.douban.dialog.DouBanWeiboDialog;
import com.zalsalin.sns.sohu.SohuWeibo;
import com.kaixin.connect.Kaixin;
import com.kaixin.connect.exception.KaixinAuthError;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.meltavex.api.connect.android.Renren;
import com.meltavex.api.connect.android.exception.RenrenAuthError;
import com.meltavex.api.connect.android.view.RenrenAuthListener;
import com.tencent.weibo.api.T_API;
import com.weibo.net.AccessToken;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Sign-in and sharing to each network through CMSnsService, the way ApplicationDemo.doBlogShare
 * drives it (issue 9), against the networks' SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class CMSnsServiceTest {
	private static final String TEXT = "我在电影达人秀答对了 25 题";
	private static final String LINK = "http://rrurl.cn/7Spirn";

	private SnsApplication app;
	private Activity activity;
	private final Signed signed = new Signed();

	@Before
	public void app() {
		app = SnsApplication.getInstance();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The SHARED lists are static and live across tests in one JVM, so they are emptied here
		// before every test.
		Weibo.SHARED.clear();
		T_API.SHARED.clear();
		Renren.SHARED.clear();
		Kaixin.SHARED.clear();
		SohuWeibo.SHARED.clear();
	}

	@Test
	public void sharesBeforeSignInFailAndRenrenCutsTheStatusAndRefusesAnEmptyOne() throws Exception {
		Renren renren = app.getRenren();
		assertFalse(CMSnsService.shareNewMessage2Renren(renren, LINK, TEXT));
		assertFalse(CMSnsService.share2kaixin(app.getKaixin(), activity, TEXT));
		// With no sign-in, each share returns false and records nothing.
		assertFalse(CMSnsService.share2Sohu(activity, TEXT, ""));
		assertTrue(Kaixin.SHARED.isEmpty() && SohuWeibo.SHARED.isEmpty() && Renren.SHARED.isEmpty());

		CMSnsService.oauthRenren(renren, activity, signed);
		// Twenty copies of TEXT give a status well over 200 characters.
		String longText = TEXT.repeat(20);
		assertTrue(CMSnsService.shareNewMessage2Renren(renren, LINK, longText));
		// Two posts are recorded for one call: first the status cut to its first 200 characters,
		// then the full text joined to the link by a space.
		assertEquals(longText.substring(0, 200), Renren.SHARED.get(0));
		assertEquals(longText + " " + LINK, Renren.SHARED.get(1));
		try {
			// An empty status throws WeiboException naming a required parameter rather than
			// returning false.
			CMSnsService.shareNewMessage2Renren(renren, LINK, "");
			fail("an empty status was sent");
		} catch (WeiboException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Required parameter"));
		}
	}

	@Test
	public void doubanSignsInWithItsStoredSessionOrOpensItsPage() {
		// With no stored token, oauthDouBan only shows its DouBanWeiboDialog, and no callback
		// arrives.
		CMSnsService.oauthDouBan(activity, signed);
		assertTrue(ShadowDialog.getLatestDialog() instanceof DouBanWeiboDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(signed.completed.isEmpty());

		// expires_in holds an absolute time in milliseconds, here one minute ahead, so the stored
		// token counts as valid.
		activity.getSharedPreferences("Douban", Context.MODE_PRIVATE).edit()
				.putString("access_token", "douban-token")
				.putString("expires_in", String.valueOf(System.currentTimeMillis() + 60000)).commit();
		CMSnsService.oauthDouBan(activity, signed);
		// The stored session completes at once through onComplete with no session_key, so it is
		// noted as "weibo".
		assertEquals(List.of("weibo"), signed.completed);
		// Douban's own https API is not reachable here
		assertFalse(CMSnsService.share2Douban(activity, TEXT, ""));
	}

	/** Completes sign-ins as ApplicationDemo's listeners do, noting each. */
	private static class Signed implements WeiboDialogListener, RenrenAuthListener, KaixinAuthListener {
		final List<String> completed = new ArrayList<String>();

		/**
		 * WeiboDialogListener and RenrenAuthListener share this method, so a session_key key is
		 * what marks a Renren sign-in.
		 */
		public void onComplete(Bundle values) {
			if (values.containsKey("session_key")) {
				completed.add("renren");
				return;
			}
			completed.add("weibo");
			if (values.containsKey("expires_in")) {
				// A bundle carrying expires_in also sets the Weibo singleton's access token, built
				// with CONSUMER_SECRET as its secret.
				AccessToken accessToken = new AccessToken(values.getString("access_token"), SnsConfigs.CONSUMER_SECRET);
				accessToken.setExpiresIn(values.getString("expires_in"));
				Weibo.getInstance().setAccessToken(accessToken);
			}
		}

		public void onAuthComplete(Bundle values) {
			completed.add("kaixin");
		}

		/**
		 * Every sign-in here is expected to succeed, so any error or cancel callback fails the
		 * test at once.
		 */
		public void onWeiboException(WeiboException e) {
			fail(e.toString());
		}

		public void onError(DialogError e) {
			fail(e.toString());
		}

		public void onCancel() {
			fail("cancelled");
		}

		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			fail(renrenAuthError.toString());
		}

		public void onCancelAuth(Bundle values) {
			fail("cancelled");
		}

		public void onCancelLogin() {
			fail("cancelled");
		}

		public void onAuthError(KaixinAuthError kaixinAuthError) {
			fail(kaixinAuthError.toString());
		}

		public void onAuthCancel(Bundle values) {
			fail("cancelled");
		}

		public void onAuthCancelLogin() {
			fail("cancelled");
		}
	}

	@Test
	public void doubanSignInPageMovesOnInsideItsDialog() {
		CMSnsService.oauthDouBan(activity, signed);
		// The dialog keeps its WebView in the private field mWebView, read here by reflection.
		android.webkit.WebView web = org.robolectric.util.ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "mWebView");
		String login = "https://www.douban.com/accounts/login";
		// Asks the dialog's WebViewClient about a navigation to the login page. The page must load
		// in that same WebView and start no other activity.
		org.robolectric.Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, login);
		assertEquals(login, org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl());
		assertEquals(null, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void tencentSharesWithTheStoredSignInAfterARestart() {
		// The Tencent sign-in completes through onComplete without a session_key, so it is noted
		// as "weibo".
		CMSnsService.oauthTenc(activity, signed);
		assertEquals(List.of("weibo"), signed.completed);
		// a new process: the sign-in is left only in the token store
		com.tencent.weibo.api.Tencent.oauth = null;
		// Sharing must still succeed by reading the stored sign-in back, and it posts exactly the
		// text.
		assertTrue(CMSnsService.share2TencentWeibo(activity, TEXT, ""));
		assertEquals(List.of(TEXT), T_API.SHARED);
	}
}
