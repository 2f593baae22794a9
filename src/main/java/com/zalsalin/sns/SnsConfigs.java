/*
 * Constants for signing in and sharing to each network: one callback address and per-network keys.
 */
package com.zalsalin.sns;

/**
 * App keys and callback addresses of the networks the app shares to. The keys are the ones the
 * app is registered with at each network; these are placeholders, and the callback host is never
 * loaded (the sign-in pages stop at it).
 */
public class SnsConfigs {

	/**
	 * Compile-time constants are copied into the classes that use them, so a change here takes
	 * effect only once those classes are recompiled.
	 */
	public static final String AUTH_CALLBACK_URL = "http://callback.example/callback.php";

	// 新浪微博
	public static final String CONSUMER_KEY = "sina-app-key";
	/**
	 * Each network pairs a key with a secret, except Sohu with a key only; Renren adds an app id.
	 */
	public static final String CONSUMER_SECRET = "sina-app-secret";

	// 腾讯微博
	public static final String TENCENT_WEIBO_OAUTH_CONSUMER_KEY = "tencent-app-key";
	public static final String TENCENT_WEIBO_OAUTH_CONSUMER_SECRET = "tencent-app-secret";

	// 人人网
	public static final String RENREN_APP_ID = "renren-app-id";
	public static final String RENREN_API_KEY = "renren-api-key";
	public static final String RENREN_SECRET_KEY = "renren-secret-key";

	// 开心网
	public static final String KAIXIN_API_KEY = "kaixin-api-key";
	public static final String KAIXIN_SECRET_KEY = "kaixin-secret-key";

	// 搜狐微博
	public static final String SOHU_WEIBO_OAUTH_CONSUMER_KEY = "sohu-app-key";

	// 豆瓣
	public static final String DOUBAN_WEIBO_OAUTH_CONSUMER_KEY = "douban-api-key";
	public static final String DOUBAN_WEIBO_OAUTH_CONSUMER_SECRET = "douban-api-secret";
	/**
	 * The same string as AUTH_CALLBACK_URL, so changing that one changes this one too.
	 */
	public static final String DOUBAN_CALLBACK_URL = AUTH_CALLBACK_URL;
}
