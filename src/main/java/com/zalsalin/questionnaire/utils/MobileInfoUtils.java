package com.zalsalin.questionnaire.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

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
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null)
					return l.getLongitude() + "," + l.getLatitude();
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getVersionRELEASE() {
		return Build.VERSION.RELEASE;
	}
}
