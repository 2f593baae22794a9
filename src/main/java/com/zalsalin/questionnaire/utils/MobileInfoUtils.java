/*
 * Static readers of device facts: device number, last known position, screen size, channel, model
 * and OS release, with getPhoneInfos gathering most of them into one JSON string. Lookups that can
 * fail fall back to another source or to the empty string instead of throwing.
 */
package com.zalsalin.questionnaire.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zalsalin.questionnaire.utils.data.UMDBHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机信息
 */
public class MobileInfoUtils {

	/**
	 * 设备号：IMEI，取不到时（API 29起应用不能读取）用ANDROID_ID
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			// Any failure, such as a missing phone permission, counts as no IMEI and leads to the
			// ANDROID_ID fallback below.
			imei = null;
		}
		if (imei == null || imei.length() == 0)
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return imei == null ? "" : imei;
	}

	/**
	 * 最后已知位置的"经度,纬度"，没有时为空串
	 */
	public static String getLongitude(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked; the first one with a stored fix wins, and no new
			// fix is requested.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null)
					return l.getLongitude() + "," + l.getLatitude();
			}
		} catch (SecurityException e) {
			// Without location permission the result is the empty string rather than an exception.
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 待上报的使用记录：B_T_CDR_EVENT中的事件，每个事件一行，各字段值以逗号分隔
	 */
	public static String getCDR(Context context) {
		return new UMDBHandler(context).getCdrEvent().getCdr();
	}

	public static String getVersionRELEASE() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 手机信息（JSON）：设备号deviceId、IMEI、机型、系统版本、分辨率、渠道号、应用版本
	 */
	public static String getPhoneInfos(Context context, String deviceId) {
		JSONObject info = new JSONObject();
		try {
			info.put("deviceId", deviceId);
			info.put("imei", getIMEI(context));
			info.put("model", getMODEL());
			info.put("system", "android_" + getVersionRELEASE());
			info.put("resolution", getPhoneResolution(context));
			info.put("channel", getChannel_Number(context));
			info.put("version", CommonUtils.getVersionName(context));
		} catch (JSONException e) {
			// A failed put leaves the keys written before it, so the JSON may be partial but is
			// still returned.
			e.printStackTrace();
		}
		return info.toString();
	}

	/**
	 * 渠道号：清单里application的meta-data CHANNEL_NUMBER，没有时为空串
	 */
	public static String getChannel_Number(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// String.valueOf also covers meta-data the platform stored as a number, e.g. an
			// integer 1001 becomes "1001".
			if (ai.metaData != null && ai.metaData.get("CHANNEL_NUMBER") != null)
				return String.valueOf(ai.metaData.get("CHANNEL_NUMBER"));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 屏幕分辨率"宽*高"（像素）
	 */
	public static String getPhoneResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	/**
	 * 资源包的分辨率"短边x长边"（像素），如480x800
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Independent of orientation: a landscape screen 1920 wide and 1080 high gives "1080x1920"
		// here, while getPhoneResolution gives "1920*1080".
		return Math.min(dm.widthPixels, dm.heightPixels) + "x" + Math.max(dm.widthPixels, dm.heightPixels);
	}

	public static String getMODEL() {
		return Build.MODEL;
	}
}
