/*
 * Info logging that runs only when BuildConfig.DEBUG is true; String.valueOf turns a null message
 * into the text "null".
 */
package com.zalsalin.questionnaire.utils;

import android.util.Log;

import com.zalsalin.questionnaire.BuildConfig;

/**
 * 日志，只在DEBUG时输出
 */
public class MyLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, String.valueOf(msg));
	}
}
