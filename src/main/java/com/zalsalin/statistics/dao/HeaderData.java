/*
 * Builds the JSON header as a fresh object on each getHeader call of a process-wide singleton. The
 * fixed parts are the screen size, taken once from the Activity that first called getInstance, and
 * the appkey, channel and req_time that the setters store; until set they are sent as empty
 * strings. Version, network, locale, time zone and device fields are read anew on each call.
 */
package com.zalsalin.statistics.dao;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.zalsalin.statistics.ZalsalinConst;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the header sent with every policy request and log upload: the device and app
 * fields that MainActivity.printHeader lists, plus appkey, channel and the time the last upload
 * took. The screen size is read from the first Activity; the other fields are read on each
 * getHeader.
 */
public class HeaderData {
	
	private static HeaderData instance;
	
	private Context context;
	private String resolution;
	private String appkey = "";
	private String channel = "";
	private String req_time = "";
	
	private HeaderData(Activity activity) {
		// Only the application context is kept, so the singleton does not hold on to the Activity.
		context = activity.getApplicationContext();
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Later getInstance calls ignore their Activity, so a rotation or another window never
		// changes this value.
		resolution = dm.widthPixels + "*" + dm.heightPixels;
	}
	
	/**
	 * synchronized so two first calls cannot create two instances.
	 */
	public static synchronized HeaderData getInstance(Activity activity) {
		if (instance == null) {
			instance = new HeaderData(activity);
		}
		return instance;
	}
	
	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}
	
	public void setChannel(String channel) {
		this.channel = channel;
	}
	
	/** 上次上传日志耗时（毫秒） */
	public void setReq_time(String req_time) {
		this.req_time = req_time;
	}
	
	public JSONObject getHeader() {
		JSONObject header = new JSONObject();
		try {
			header.put("appkey", appkey);
			header.put("channel", channel);
			header.put("sdk_version", ZalsalinConst.SDK_VERSION);
			header.put("req_time", req_time);
			// 客户端版本
			String ver = "", packageName = context.getPackageName(), versionCode = "";
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
				ver = info.versionName;
				versionCode = info.versionCode + "";
			} catch (PackageManager.NameNotFoundException e) {
				// A failed lookup leaves app_version and version_code as empty strings.
				AppLogger.e(e.getMessage());
			}
			header.put("app_version", ver);
			header.put("version_code", versionCode);
			header.put("package_name", packageName);
			// mac
			String mac = "";
			try {
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				mac = wifi.getConnectionInfo().getMacAddress();
			} catch (Exception e) {
				// Any failure, e.g. no Wi-Fi service or permission, sends an empty mac.
				AppLogger.e(e.getMessage());
			}
			header.put("mac", mac);
			header.put("device_id", ZalsalinClickAgent.getImei(context));
			header.put("time_zone", Calendar.getInstance().getTimeZone().getID());
			header.put("language", Locale.getDefault().getLanguage());
			header.put("resolution", resolution);
			// access: "wifi", typeName_extraInfo for other networks, "unknown" without one
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			String access, accessSubtype = "";
			if (networkInfo != null) {
				if ("wifi".equalsIgnoreCase(networkInfo.getTypeName())) {
					access = "wifi";
				} else {
					// E.g. a mobile network with extra info "internet" gives "MOBILE_internet"; a
					// null extra info is concatenated as "null".
					access = networkInfo.getTypeName() + "_" + networkInfo.getExtraInfo();
					accessSubtype = networkInfo.getSubtypeName();
				}
			} else {
				// No active network at all; access_subtype stays empty, as it does for Wi-Fi.
				access = "unknown";
			}
			header.put("access", access);
			header.put("access_subtype", accessSubtype);
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			header.put("operator", tm.getNetworkOperatorName());
			header.put("os", "Android");
			header.put("os_version", Build.VERSION.RELEASE);
			header.put("brand", Build.BRAND);
			header.put("device_model", Build.MODEL);
		} catch (JSONException e) {
			// A failed put leaves the keys added so far, and the partial header is still returned.
			AppLogger.e(e.getMessage());
		}
		return header;
	}
	
}
