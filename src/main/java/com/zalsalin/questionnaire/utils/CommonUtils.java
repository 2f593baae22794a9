/*
 * Static helpers used across the app for network checks, text checks, toasts, version lookup, file
 * and folder copying, zip extraction, free-space queries and timestamp formatting. copy does the
 * byte copying for the rest: copyFolder and upZipFile hand it freshly opened streams, and it
 * closes both when it is done.
 */
package com.zalsalin.questionnaire.utils;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 通用工具：网络状态、版本号、提示
 */
public class CommonUtils {

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetISAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		// This checks isAvailable, not isConnected, so a network that is available but not yet
		// connected still counts.
		return info != null && info.isAvailable();
	}

	/**
	 * 当前网络是否是WIFI
	 */
	public static boolean isWifiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
			return false;
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isNotNull(String str) {
		// Blank text and the exact word "null" are rejected: "  " and "null" give false, while "
		// null " gives true because only the exact string is compared.
		return str != null && str.trim().length() > 0 && !"null".equals(str);
	}

	/**
	 * 显示提示，可在任意线程调用
	 */
	public static void showShortToast(final Context context, final int resId) {
		// Posting to the main looper lets background threads call this; the toast appears once the
		// main thread runs the task.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 当前版本名称
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 把文件夹oldPath里的文件和子文件夹复制到newPath（没有时创建），同名文件被覆盖；出错时打印
	 */
	public static void copyFolder(String oldPath, String newPath) {
		try {
			new File(newPath).mkdirs();
			File[] files = new File(oldPath).listFiles();
			// listFiles gives null when oldPath is missing or is not a folder; nothing is copied
			// then, although newPath has already been created.
			if (files == null)
				return;
			for (File file : files) {
				if (file.isDirectory()) {
					// Subfolders are copied by recursion, each inside its own try, so a failure
					// within one subfolder does not stop its siblings; a failing file in this
					// folder ends this folder's loop.
					copyFolder(file.getPath(), newPath + "/" + file.getName());
				} else {
					copy(new FileInputStream(file), new FileOutputStream(newPath + "/" + file.getName()));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Both streams are closed after the copy, also when reading or writing throws, so
			// callers pass ownership of both streams in.
			in.close();
			out.close();
		}
	}

	/**
	 * SD卡是否已挂载
	 */
	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡可用空间（字节）
	 */
	public static long getSDFreeSize() {
		StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both values are long, so the product stays in range even on large cards.
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	/**
	 * 系统（data分区）可用空间（字节）
	 */
	public static long getSystemFreeSize() {
		StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
		return sf.getAvailableBlocksLong() * sf.getBlockSizeLong();
	}

	/**
	 * 把zip包解压到folderPath下
	 */
	public static void upZipFile(File zipFile, String folderPath) throws ZipException, IOException {
		ZipFile zf = new ZipFile(zipFile);
		try {
			for (Enumeration<? extends ZipEntry> entries = zf.entries(); entries.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				File file = new File(folderPath, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
				} else {
					// Parent folders are created for every file because an archive need not list a
					// folder's entry before the files inside it.
					file.getParentFile().mkdirs();
					copy(zf.getInputStream(entry), new FileOutputStream(file));
				}
			}
		} finally {
			// The archive is closed even when an entry fails, and files already extracted stay on
			// disk.
			zf.close();
		}
	}

	/**
	 * 毫秒时间（文本）转为"yyyy-MM-dd HH:mm:ss"
	 */
	public static String getCDREventTs(String time) {
		// Long.parseLong throws NumberFormatException for text that is not a whole number, and the
		// result uses the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time)));
	}

	/**
	 * 毫秒时间（文本）转为记录的时间戳"yyyyMMddHHmmss"
	 */
	public static String getEventTs(String time) {
		// Gives 14 digits with no separators, in the same default time zone as getCDREventTs.
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(Long.parseLong(time)));
	}
}
