/*
 * Posts text or a photo to Tencent Weibo through OAuth and starts the OAuth authorization flow.
 * The static OAuth object is shared state: authorize() replaces it with the request-token result,
 * while the two share methods reuse it or, when it is still null, rebuild it from the app keys and
 * the token pair stored in TokenStore slot 1. isAuthed() only checks that both stored token
 * strings exist. Failures are reported as false or printed, never thrown.
 */
package com.tencent.weibo.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.androidexamples.TencentDialog;
import com.android.utils.TokenStore;
import com.zalsalin.sns.SnsConfigs;
import com.kaixin.connect.Util;
import com.kaixin.connect.exception.WeiboError;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.weibo.net.WeiboDialogListener;

public class Tencent {
	/**
	 * Both endpoints are handed to OAuthClient in authorize(), which then uses only the
	 * request-token step here.
	 */
	private static final String TENCENT_REQUEST_TOKEN_URL = "https://open.t.qq.com/cgi-bin/request_token";
	private static final String TENCENT_ACCESS_TOKEN_URL = "https://open.t.qq.com/cgi-bin/access_token";

	/**
	 * Shared by every caller in the process; authorize() overwrites both fields on each call.
	 */
	public static OAuthClient auth;
	public static OAuth oauth;
	
	/**
	 * Requests a request token and, on success, shows the Tencent
	 * authorization dialog for it.
	 */
	public static void authorize(Activity activity, WeiboDialogListener listener) {
		try {
			auth = new OAuthClient(TENCENT_REQUEST_TOKEN_URL,
					TENCENT_ACCESS_TOKEN_URL);
			oauth = new OAuth(SnsConfigs.TENCENT_WEIBO_OAUTH_CONSUMER_KEY,
					SnsConfigs.TENCENT_WEIBO_OAUTH_CONSUMER_SECRET,
					SnsConfigs.AUTH_CALLBACK_URL);
			oauth = auth.requestToken(oauth);
			// Status 1 is treated as failure: it is only printed, no dialog is shown and the
			// listener is not invoked by this method.
			if (oauth.getStatus() == 1) {
				System.out.println("Get Request Token failed!");
			} else {
				String oauth_token = oauth.getOauth_token();
				// The authorization page is addressed by the freshly obtained request token alone.
				String url = "https://open.t.qq.com/cgi-bin/authorize?oauth_token="
						+ oauth_token;

				TencentDialog dialog = new TencentDialog(activity, url, listener);
				dialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static boolean isAuthed(Context context){
		// Authorization is true only when both the token and the secret in slot 1 are non-null.
		String[] oauth_token_array = TokenStore.fetch(context, 1);
		String oauth_token = oauth_token_array[0];
		String oauth_token_secret = oauth_token_array[1];
		if(oauth_token != null && oauth_token_secret != null)return true;
		else return false;
	}
	
	/**
	 * 登陆成功后的转发状态信息的操作方法。
	 * 
	 * @param txt_status
	 *            要发布的状态信息内容。
	 * @return true：转发成功， false：转发失败。
	 */
	public static boolean shareStatus2Tencent(final Activity activity, final String txt_status, final String clientIp) {
		T_API tapi = new T_API();
		String content = txt_status;
		// 默认文字
		if ("".equals(content))
			content = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5fae\u951f\u65a4\u62f7";
		// 初始化appkey, appsecret 授权信息后的操作
		boolean flag = false;
		try {
			// The static oauth is reused across calls. When no authorize() has run in this
			// process, it is rebuilt from the app's keys and the stored token pair in slot 1.
			if (oauth == null) {
				oauth = new OAuth(SnsConfigs.TENCENT_WEIBO_OAUTH_CONSUMER_KEY,
						SnsConfigs.TENCENT_WEIBO_OAUTH_CONSUMER_SECRET,
						SnsConfigs.AUTH_CALLBACK_URL);
				String[] oauth_token_array = TokenStore.fetch(activity, 1);
				oauth.setOauth_token(oauth_token_array[0]);
				oauth.setOauth_token_secret(oauth_token_array[1]);
			}
			// Asks for a JSON result; the two trailing arguments are passed empty.
			String jsonResult = tapi.add(oauth, "json", content, clientIp, "", "");
			// Success means no Tencent error can be parsed from the result, as for a photo.
			flag = jsonResult == null || Util.parseTecentWeiboError(jsonResult) == null;
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}

		return flag;
	}

	public static boolean sharePhoto2Tencent(final Activity activity, String content, final String picPath,final String clientIp){
		T_API tapi = new T_API();
		// 默认文字
		if (content.equals(""))
			content = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5fae\u951f\u65a4\u62f7";
		// 初始化appkey, appsecret 授权信息后的操作
		boolean flag = false;
		try {
			if (oauth == null) {
				oauth = new OAuth(SnsConfigs.TENCENT_WEIBO_OAUTH_CONSUMER_KEY,
						SnsConfigs.TENCENT_WEIBO_OAUTH_CONSUMER_SECRET,
						SnsConfigs.AUTH_CALLBACK_URL);
				String[] oauth_token_array = TokenStore.fetch(activity, 1);
				oauth.setOauth_token(oauth_token_array[0]);
				oauth.setOauth_token_secret(oauth_token_array[1]);
			}
			// Same request as the text share, with the image path added.
			String jsonResult = tapi.add_pic(oauth, "json", content, clientIp, picPath);
			Log.i("Tencent", "----jsonResult is:" + jsonResult);
			// A null result counts as success; otherwise success means no Tencent error object
			// could be parsed from it.
			if (jsonResult != null) {
				WeiboError weiboError = Util.parseTecentWeiboError(jsonResult);
				if (weiboError == null) flag = true;
				else flag = false;
			}else {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("Tencent", "----throw exception " + e);
			flag = false;
		}
		return flag;
	}
	
	
}
