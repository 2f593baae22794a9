// Plain stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (a push service whose SDK
// is not served). In debug mode init logs the package it was started for.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean debugMode;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	/**
	 * Here init only logs, and only in debug mode, whereas the JPush SDK's init starts its push
	 * service.
	 */
	public static void init(Context ctx) {
		if (debugMode) {
			Log.d("JPush", "init " + ctx.getPackageName());
		}
	}
}
