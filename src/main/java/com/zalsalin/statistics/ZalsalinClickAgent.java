/*
 * Static entry point for the statistics SDK. Each method hands straight to the SessionManage or
 * StatisService singleton, both fetched once in the static initializer, so calls from every screen
 * feed the same session and event state. Screens call onResume, onPause and onStop from their
 * matching lifecycle callbacks so that sessions can be tracked; the event, duration and begin/end
 * calls go to StatisService. onError installs the uncaught-exception handler, flush sends pending
 * data through PolicyManage, and getImei supplies a device identifier.
 */
package com.zalsalin.statistics;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.UncatchExceptionHandler;
import com.zalsalin.statistics.policy.PolicyManage;
import com.zalsalin.statistics.session.SessionManage;

import java.util.HashMap;

public class ZalsalinClickAgent {
	
	private static SessionManage sessionManage;
	
	private static StatisService service;
	
	static {
		sessionManage = SessionManage.getInstance();
		service = StatisService.getInstance();
	}
	
	/**
	 * 每个页面resume都要调用
	 * @param context
	 */
	public static void onResume(Context context) {
		sessionManage.onActivityResume(context);
	}
	
	/**
	 * 每个页面resume都要调用
	 * @param context
	 */
	public static void onResume(Context context, String appkey, String channel) {
		// Same as the plain onResume, but also passes an app key and a channel into session
		// tracking.
		sessionManage.onActivityResume(context, appkey, channel);
	}
	
	/**
	 * 每个页面pause都要调用
	 * @param context
	 */
	public static void onPause(Context context) {
		sessionManage.onActivityPause(context);
	}
	
	/**
	 * 每个页面stop都要调用
	 * @param context
	 */
	public static void onStop(Context context) {
		sessionManage.onActivityStop(context);
	}
	
	/**
	 * 设置log打印机开关
	 * @param debugMode
	 */
	public static void setDebugMode(boolean debugMode) {
		// Sets a static flag in ZalsalinConfig that applies to every later call in the process.
		ZalsalinConfig.DEBUG_MODE = debugMode;
	}
	
	public static void onEvent(Context context, String eventId) {
		service.onEvent(context, eventId);
	}
	
	public static void onEvent(Context context, String eventId, int value) {
		service.onEvent(context, eventId, value);
	}
	
	public static void onEvent(Context context, String eventId, String label) {
		service.onEvent(context, eventId, label);
	}
	
	public static void onEvent(Context context, String eventId, String label, int value) {
		service.onEvent(context, eventId, label, value);
	}
	
	public static void onEventDuration(Context context, String eventId, long duration) {
		service.onEventDuration(context, eventId, duration);
	}
	
	public static void onEventDuration(Context context, String eventId, String label, long duration) {
		service.onEventDuration(context, eventId, label, duration);
	}
	
	public static void onEventBegin(Context context, String eventId) {
		service.onEventBegin(context, eventId);
	}
	
	public static void onEventEnd(Context context, String eventId) {
		service.onEventEnd(context, eventId);
	}
	
	public static void onEventBegin(Context context, String eventId, String label) {
		service.onEventBegin(context, eventId, label);
	}
	
	public static void onEventEnd(Context context, String eventId, String label) {
		service.onEventEnd(context, eventId, label);
	}
	
	public static void onEvent(Context context, String eventId, HashMap<String, String> kvMap) {
		service.onEvent(context, eventId, kvMap);
	}
	
	public static void onEventDuration(Context context, String eventId, HashMap<String, String> kvMap, long duration) {
		service.onEventDuration(context, eventId, kvMap, duration);
	}
	
	public static void onKVEventBegin(Context context, String eventId) {
		service.onKVEventBegin(context, eventId);
	}
	
	public static void onKVEventEnd(Context context, String eventId, HashMap<String, String> kvMap) {
		service.onKVEventEnd(context, eventId, kvMap);
	}
	
	public static void reportError(Context context, String error) {
		service.reportError(context, error);
	}
	
	public static void reportError(Context context, Throwable e) {
		// The Throwable is turned into text by AppLogger.getThrowableStr and then reported like a
		// string error.
		service.reportError(context, AppLogger.getThrowableStr(e));
	}
	
	public static void onError(Context context) {
		// Reports nothing directly; it initialises the shared UncatchExceptionHandler with this
		// context.
		UncatchExceptionHandler.getInstance().init(context);
	}
	
	/**
	 *
	 * 供给被第三方进程调用，发条意外终止的log，后续需要真正杀死进程
	 */
	public static void onKillProcess(Context context) {
		// Marks the session suspended, then blocks the calling thread for 200 ms before returning,
		// and the caller ends the process afterwards; an interrupt cuts the wait short and is only
		// logged.
		SessionManage.getInstance().setSessionSuspended(context);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			AppLogger.e(e.getMessage());
		}
	}
	
	public static void flush(Context context) {
		// Triggers an immediate send through PolicyManage.
		PolicyManage.send(context);
	}
	
	private static void setEnableEventBuffer(boolean param) {
		return;
	}
	
	/**
	 * 获取IMEI
	 * @param context
	 * @return
	 */
	public static String getImei(Context context) {
	    // Uses the telephony device id but falls back to Settings.Secure.ANDROID_ID when the id is
	    // empty, contains six zeros in a row, or is shorter than 5 characters, so
	    // "000000000000000" yields ANDROID_ID.
	    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);  
	    String imei = tm.getDeviceId();
	    if (TextUtils.isEmpty(imei) || imei.contains("000000") || imei.length()<5) {  
	    	imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);  
	    }
	    
	    return imei;
	}
	
}
