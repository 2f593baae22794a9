/*
 * Small helpers for the statistics code: date and time strings adjusted to a stored clock offset,
 * checks for screen and foreground state, and reading a stream fully into memory.
 */
package com.zalsalin.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.PowerManager;

import com.zalsalin.statistics.dao.SettingUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ZalsalinTools {
	
	/**
	 * 当前日期，如"2013-05-21"；设备时钟按UtcTimeDao保存的与服务器时钟之差校正
	 */
	public static String getDate(Context context) {
		long now = System.currentTimeMillis() + SettingUtility.getNormTimeInterval(context);
		// Locale.US keeps the digits ASCII whatever the device language, and a new formatter per
		// call means no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
	}
	
	/**
	 * 当前时间，如"08:05:09"，与getDate同样校正
	 */
	public static String getTime(Context context) {
		// The stored offset in milliseconds is added to the device clock; for example, an offset
		// of 3000 turns a device reading of 08:05:06 into 08:05:09.
		long now = System.currentTimeMillis() + SettingUtility.getNormTimeInterval(context);
		return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(now));
	}
	
	/**
	 * 屏幕是否点亮（未锁屏）
	 */
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm.isInteractive();
	}
	
	/**
	 * 应用进程是否在前台（本包的进程为IMPORTANCE_FOREGROUND）
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// getRunningAppProcesses can return null; that case counts as not in the foreground.
		if (processes == null) {
			return false;
		}
		String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name is checked, so a separately
			// named process of the same app does not count.
			if (packageName.equals(process.processName)
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 读完输入流并关闭
	 */
	public static byte[] inputStreamTobyte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed even when read throws, so the caller gives up ownership of it
			// on every path.
			in.close();
		}
		return out.toByteArray();
	}
	
}
