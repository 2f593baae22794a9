/*
 * Sorts the active connection into a short label and derives a Wi-Fi check from that label.
 */
package com.zalsalin.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkTypeUtility {
	
	/**
	 * 当前联网类型："wifi"、"2g"、"3g"，无连接或其他网络为"UNKNOWN"。
	 * Mobile networks faster than 2G (3G, 4G and later) all count as "3g".
	 */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that exists but is still connecting counts as no connection.
		if (info == null || !info.isConnected()) {
			return "UNKNOWN";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// The listed subtypes are the 2G radio technologies; any other subtype, including
			// NETWORK_TYPE_UNKNOWN, falls to default and returns "3g".
			switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
			case TelephonyManager.NETWORK_TYPE_GSM:
				return "2g";
			default:
				return "3g";
			}
		}
		return "UNKNOWN";
	}
	
	public static boolean isWifi(Context context) {
		return "wifi".equals(getNetwork(context));
	}
	
}
