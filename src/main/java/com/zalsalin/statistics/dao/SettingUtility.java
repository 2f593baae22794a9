/*
 * Reads and writes the statistics module's session, timing, policy and traffic values in one
 * private SharedPreferences file. Each setter commits at once, so the value is on disk when the
 * call returns and any later getter sees it. getUidRTxBytes is the one method with logic. It turns
 * the system's cumulative per-app byte counters into amounts since the previous call, keeping the
 * last totals in the same file.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Process;

/**
 * The statistics module's saved values, in the preferences file "zalsalin_statis". Times named
 * ...Time are SystemClock.elapsedRealtime values in ms. Nothing saved reads as 0 or "".
 */
public class SettingUtility {
	
	/**
	 * Every key below lives in this single file; renaming it leaves earlier saved values behind,
	 * unread.
	 */
	private static final String PREFS_NAME = "zalsalin_statis";
	
	private static final String SESSION_VALUE = "session_value";
	private static final String SESSION_START_TIME = "session_start_time";
	private static final String REPORT_TIME = "report_time";
	private static final String UPDATE_CONFIG_TIME = "update_config_time";
	private static final String NORM_TIME_INTERVAL = "norm_time_interval";
	private static final String POLICY_JSON = "policy_json";
	private static final String UID_RX_BYTES = "uid_rx_bytes";
	private static final String UID_TX_BYTES = "uid_tx_bytes";
	
	/**
	 * Opened by name on each call. Android caches SharedPreferences per name within a process, so
	 * every method here shares one set of values.
	 */
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/** 当前Session值 */
	public static String getSessionValue(Context context) {
		return getPrefs(context).getString(SESSION_VALUE, "");
	}
	
	public static void setSessionValue(Context context, String value) {
		// commit writes synchronously on the calling thread and returns whether it succeeded. The
		// result is ignored here and in every setter below.
		getPrefs(context).edit().putString(SESSION_VALUE, value).commit();
	}
	
	/** 当前Session开始时间 */
	public static long getSessionStartTime(Context context) {
		return getPrefs(context).getLong(SESSION_START_TIME, 0L);
	}
	
	public static void setSessionStartTime(Context context, long time) {
		getPrefs(context).edit().putLong(SESSION_START_TIME, time).commit();
	}
	
	/** 上次上传日志时间 */
	public static long getReportTime(Context context) {
		return getPrefs(context).getLong(REPORT_TIME, 0L);
	}
	
	public static void setReportTime(Context context, long time) {
		getPrefs(context).edit().putLong(REPORT_TIME, time).commit();
	}
	
	/** 上次更新服务端策略时间，0为从未更新 */
	public static long getUpdateConfigTime(Context context) {
		return getPrefs(context).getLong(UPDATE_CONFIG_TIME, 0L);
	}
	
	public static void setUpdateConfigTime(Context context, long time) {
		getPrefs(context).edit().putLong(UPDATE_CONFIG_TIME, time).commit();
	}
	
	/** 服务器时间减本机时间（毫秒），用于校正记录的日期时间 */
	public static long getNormTimeInterval(Context context) {
		return getPrefs(context).getLong(NORM_TIME_INTERVAL, 0L);
	}
	
	/**
	 * A negative interval means the server clock is behind the device clock. Since nothing saved
	 * reads as 0, no correction applies until one is set.
	 */
	public static void setNormTimeInterval(Context context, long interval) {
		getPrefs(context).edit().putLong(NORM_TIME_INTERVAL, interval).commit();
	}
	
	/** 服务端返回的策略json */
	public static String getPolicyJson(Context context) {
		return getPrefs(context).getString(POLICY_JSON, "");
	}
	
	public static void setPolicyJson(Context context, String json) {
		getPrefs(context).edit().putString(POLICY_JSON, json).commit();
	}
	
	/**
	 * Bytes this app received [0] and sent [1] since the previous call, and saves the current
	 * totals for the next one. Totals lower than the saved ones (counters reset at boot) count
	 * from 0; an unsupported counter gives 0.
	 */
	public static long[] getUidRTxBytes(Context context) {
		int uid = Process.myUid();
		// TrafficStats returns UNSUPPORTED, which is -1, when a counter is unavailable. Taking the
		// max with 0 turns that into a total of 0.
		long rx = Math.max(TrafficStats.getUidRxBytes(uid), 0L);
		long tx = Math.max(TrafficStats.getUidTxBytes(uid), 0L);
		SharedPreferences prefs = getPrefs(context);
		long prevRx = prefs.getLong(UID_RX_BYTES, 0L);
		long prevTx = prefs.getLong(UID_TX_BYTES, 0L);
		// The current totals are saved before the deltas are worked out, so each byte is counted
		// by one call only. Two calls in a row give close to 0 the second time.
		prefs.edit().putLong(UID_RX_BYTES, rx).putLong(UID_TX_BYTES, tx).commit();
		long[] rtx = new long[2];
		// Example: saved 1,000 and now 1,500 gives 500. After a reboot, now 300 is below the saved
		// 1,000, so the whole 300 is counted. The first call ever compares against 0 and returns
		// the full totals.
		rtx[0] = rx >= prevRx ? rx - prevRx : rx;
		rtx[1] = tx >= prevTx ? tx - prevTx : tx;
		return rtx;
	}
	
}
