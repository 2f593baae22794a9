/*
 * Wraps android.util.Log under one tag and turns a Throwable's stack trace into text for storing
 * or printing.
 */
package com.zalsalin.common;

import android.util.Log;

import com.zalsalin.statistics.ZalsalinConfig;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Log output of the statistics module. Nothing is printed unless ZalsalinConfig.DEBUG_MODE is on.
 * A null message is printed as "null".
 */
public class AppLogger {
	
	/**
	 * Every message from d, i and e is logged under this tag, so filter on it to see them.
	 */
	private static final String TAG = "ZalsalinStatis";
	
	public static void d(String msg) {
		if (ZalsalinConfig.DEBUG_MODE) {
			Log.d(TAG, String.valueOf(msg));
		}
	}
	
	public static void i(String msg) {
		if (ZalsalinConfig.DEBUG_MODE) {
			Log.i(TAG, String.valueOf(msg));
		}
	}
	
	public static void e(String msg) {
		if (ZalsalinConfig.DEBUG_MODE) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
	
	/**
	 * 异常堆栈转为字符串，null时返回空串
	 */
	public static String getThrowableStr(Throwable e) {
		if (e == null) {
			return "";
		}
		// printStackTrace writes into the in-memory writer, and closing the PrintWriter flushes it
		// before the text is read.
		StringWriter writer = new StringWriter();
		PrintWriter printer = new PrintWriter(writer);
		e.printStackTrace(printer);
		printer.close();
		return writer.toString();
	}
	
}
