// Plain stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (a push service whose SDK
// is not served). init keeps the application it was started for; in debug mode it logs that.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
	private static boolean debugMode;
	private static Context context;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		if (debugMode) {
			Log.d("JPush", "init " + context.getPackageName());
		}
	}
}
