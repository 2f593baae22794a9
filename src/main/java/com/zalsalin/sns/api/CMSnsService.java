/*
 * Thin static wrappers over each network's SDK: callers run a network's oauth method first, then
 * share or read the user through the same SDK object or static client. Renren and Kaixin replies
 * are judged by isOk; the other networks report through their SDKs' own return values or
 * listeners.
 */
package com.zalsalin.sns.api;

import android.app.Activity;
import android.os.Bundle;

import com.zalsalin.sns.douban.DouBanWeibo;
import com.zalsalin.sns.sohu.SohuWeibo;
import com.kaixin.connect.Kaixin;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.meltavex.api.connect.android.Renren;
import com.meltavex.api.connect.android.exception.RenrenException;
import com.meltavex.api.connect.android.log.BlogAddBlogRequestParam;
import com.meltavex.api.connect.android.status.StatusSetRequestParam;
import com.meltavex.api.connect.android.view.RenrenAuthListener;
import com.tencent.weibo.api.Tencent;
import com.tencent.weibo.api.User_API;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享到各个社交网络：每个网络的认证（oauth*）、分享（share*）和用户信息（get*UserInfo）。
 */
public class CMSnsService {

	/**
	 * 分享渠道，ordinal 记入已认证、分享成功和分享失败的渠道列表。
	 */
	public enum SHARE_TO {
		/**
		 * Because ordinals are stored, new values go at the end; reordering would change what
		 * stored numbers mean.
		 */
		SINA, TENC, RENR, KAIXIN, SOUHU, DOUBAN
	}

	/** 腾讯微博要的客户端 IP */
	private static final String CLIENT_IP = "127.0.0.1";

	// 新浪微博
	public static void oauthSina(Weibo weibo, Activity activity, WeiboDialogListener listener) {
		weibo.authorize(activity, listener);
	}

	/**
	 * Sends the text only (picPath is not sent). The listener hears the outcome of the request; a
	 * WeiboException is thrown when nothing can be sent, e.g. before sign-in.
	 */
	public static void share2Sinaweibo(Weibo weibo, Activity activity, String content, String picPath,
			AsyncWeiboRunner.RequestListener listener) throws WeiboException {
		weibo.update(activity, content, listener);
	}

	// 腾讯微博
	public static void oauthTenc(Activity activity, WeiboDialogListener listener) {
		Tencent.authorize(activity, listener);
	}

	/**
	 * A picture goes with the text when picPath is not empty.
	 */
	public static boolean share2TencentWeibo(Activity activity, String content, String picPath) {
		// Only an exactly empty string selects the text-only call; any other value, null included,
		// goes to the photo call.
		if ("".equals(picPath)) {
			return Tencent.shareStatus2Tencent(activity, content, CLIENT_IP);
		}
		return Tencent.sharePhoto2Tencent(activity, content, picPath, CLIENT_IP);
	}

	public static String getTencentUserInfo(Activity activity) throws Exception {
		// Uses the shared Tencent.oauth rather than a passed-in object, and asks for a JSON reply.
		return new User_API().info(Tencent.oauth, "json");
	}

	// 人人网
	public static void oauthRenren(Renren renren, Activity activity, RenrenAuthListener listener) {
		renren.authorize(activity, listener);
	}

	/**
	 * Sets the text as the status, cut to Renren's 200 characters, and writes a blog of the text and
	 * the link. True when Renren took both; an empty text throws.
	 */
	public static boolean shareNewMessage2Renren(Renren renren, String url, String message) throws WeiboException {
		StatusSetRequestParam status = new StatusSetRequestParam(message);
		status.trunc();
		BlogAddBlogRequestParam blog = new BlogAddBlogRequestParam(message + " " + url);
		try {
			// && stops after a failed status call, so no blog is written when the status was
			// refused.
			return isOk(renren.requestJSON(status.getParams()))
					&& isOk(renren.requestJSON(blog.getParams()));
		} catch (RenrenException e) {
			// Rewrapped so callers handle only WeiboException, as for the other networks.
			throw new WeiboException(e.getMessage());
		}
	}

	public static String getRenRenUserInfo(Renren renren) {
		Bundle params = new Bundle();
		// The method name goes in the parameters; the raw JSON reply is returned unchecked.
		params.putString("method", "users.getInfo");
		return renren.requestJSON(params);
	}

	// 开心网
	public static void oauthKaixin(Kaixin kaixin, Activity activity, KaixinAuthListener listener) {
		kaixin.authorize(activity, listener);
	}

	public static boolean share2kaixin(Kaixin kaixin, Activity activity, String content) {
		Bundle params = new Bundle();
		params.putString("content", content);
		// True unless the reply carries an error_code or is not a JSON object.
		return isOk(kaixin.request(activity, "/records/add.json", params, "POST"));
	}

	public static String getKaiXinUserInfo(Kaixin kaixin, Activity activity) {
		return kaixin.request(activity, "/users/me.json", new Bundle(), "GET");
	}

	// 搜狐微博
	public static void oauthSohu(Activity activity, WeiboDialogListener listener) {
		SohuWeibo.authorize(activity, listener);
	}

	public static boolean share2Sohu(Activity activity, String content, String picPath) {
		// picPath is not used; only the text is posted.
		return SohuWeibo.shareStatus(activity, content);
	}

	// 豆瓣
	public static void oauthDouBan(Activity activity, WeiboDialogListener listener) {
		DouBanWeibo.authorize(activity, listener);
	}

	public static boolean share2Douban(Activity activity, String content, String picPath) {
		// As with share2Sohu, picPath is not used.
		return DouBanWeibo.shareCast(activity, content);
	}

	/**
	 * Renren and Kaixin answer an error with an error_code.
	 */
	private static boolean isOk(String response) {
		try {
			// E.g. {"id":5} passes and {"error_code":200} fails; text that is not a JSON object,
			// such as an array or an HTML page, counts as failure.
			return !new JSONObject(response).has("error_code");
		} catch (JSONException e) {
			return false;
		}
	}
}
