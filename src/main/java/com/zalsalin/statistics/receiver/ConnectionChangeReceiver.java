/*
 * Turns each connectivity broadcast into calls on one OnNetWorkChangeListener. When nothing is
 * connected it calls onNoAvailable; otherwise it may call onRecoverNet, then exactly one callback
 * for the kind of network. The only state carried between broadcasts is netLost. A lost broadcast
 * sets it and the next connected one clears it, so the same receiver instance must be kept across
 * registrations for a recovery to be noticed.
 */
package com.zalsalin.statistics.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalsalin.common.net.NetworkTypeUtility;

/**
 * Receives CONNECTIVITY_ACTION and tells its listener which network is now connected. The
 * receiver is registered again on every resume and then hears the current state again, so a
 * connection counts as recovered only when this receiver saw the network lost before.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	/**
	 * Null until setListener is called; replacing it keeps netLost, so a loss heard by one
	 * listener can be reported as a recovery to the next.
	 */
	private OnNetWorkChangeListener listener;
	
	/** 上次收到时无可用网络 */
	private boolean netLost = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener, netLost is not updated either, so a loss that happens while none is
		// set never leads to onRecoverNet.
		if (listener == null) {
			return;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Repeated lost broadcasts each call onNoAvailable again; the listener has to tolerate
		// duplicates.
		if (info == null || !info.isConnected()) {
			netLost = true;
			listener.onNoAvailable();
			return;
		}
		String net = NetworkTypeUtility.getNetwork(context);
		// The recovery is reported before the network-kind callback, so one broadcast can make two
		// calls: onRecoverNet then, for example, onChangeWifi.
		if (netLost) {
			netLost = false;
			listener.onRecoverNet(context, net);
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			listener.onChangeWifi(info.getTypeName());
		} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			int subtype = info.getSubtype();
			// LTE and NR subtypes both go to onChange4G, so a 5G connection is reported as 4G.
			if (subtype == TelephonyManager.NETWORK_TYPE_LTE || subtype == TelephonyManager.NETWORK_TYPE_NR) {
				listener.onChange4G(info.getSubtypeName());
			} else if ("2g".equals(net)) {
				listener.onChange2G(info.getSubtypeName());
			} else {
				listener.onChange3G(info.getSubtypeName());
			}
		} else {
			// A connected network that is neither Wi-Fi nor mobile, such as Ethernet, ends here.
			listener.onUnknown();
		}
	}
	
	public boolean hasListener() {
		return listener != null;
	}
	
	public void setListener(OnNetWorkChangeListener _listener) {
		listener = _listener;
	}
	
	/**
	 * 网络变化回调
	 */
	public interface OnNetWorkChangeListener {
		/** 断网后重新联网，netType为NetworkTypeUtility.getNetwork的值 */
		public void onRecoverNet(Context cxt, String netType);
		/** 已联网，但既非wifi也非移动网络 */
		public void onUnknown();
		public void onChange4G(String networkTypeName);
		public void onChange2G(String networkTypeName);
		public void onChange3G(String networkTypeName);
		/** 无可用网络 */
		public void onNoAvailable();
		public void onChangeWifi(String networkTypeName);
	}
	
}
