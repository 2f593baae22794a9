/*
 * Downloads one URL into a file with several threads, each fetching its own byte range, and keeps
 * each thread's progress in the database through UMDBDAO so a later run can resume. The
 * constructor probes the server and fixes the file size and name. download then reuses or resets
 * the saved lengths, starts the threads and polls them twice a second, saving and reporting
 * progress until every thread has stopped.
 */
package com.zalsalin.questionnaire.utils.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalsalin.questionnaire.utils.data.UMDBDAO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载：文件分成threadNum段，每段一个线程下载，各线程已下载的长度记在filedownlog表中，
 * 下载中断后再下载同一地址时从记录处接着下载，下载完成后删除记录
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";

	private Context context;
	private String downloadUrl;
	/** 保存的文件 */
	private File saveFile;
	private int threadNum;
	private int fileSize;

	/**
	 * 连接服务器取得文件大小（服务器没有给出时用fileSize），文件名取地址的最后一段，
	 * 存在"data"的"filename"里
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum, int fileSize) throws IOException {
		this(context, downloadUrl, saveDir, threadNum, fileSize, true, "", false);
	}

	/**
	 * 同上，文件名为fileName，空串时取地址的最后一段；只有下载应用（isAppDownload为true，
	 * isapp为true时是游戏里打开的下载地址）时文件名才存在"data"的"filename"里（安装时读取），
	 * 资源包（isAppDownload为false）不改动它
	 */
	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum, int fileSize,
			boolean isAppDownload, String fileName, boolean isapp) throws IOException {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		URL url = new URL(downloadUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(30000);
		// This first request only reads the status and the length; its body is never read.
		int code = conn.getResponseCode();
		int length = conn.getContentLength();
		conn.disconnect();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException("server response code " + code + " for " + downloadUrl);
		}
		// getContentLength is -1 when the server sends no length, and the caller's fileSize is
		// used then.
		this.fileSize = length > 0 ? length : fileSize;

		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		if (fileName.length() == 0) {
			String path = url.getPath();
			// E.g. the path "/files/app.apk" gives "app.apk".
			fileName = path.substring(path.lastIndexOf('/') + 1);
		}
		saveFile = new File(saveDir, fileName);
		if (isAppDownload) {
			SharedPreferences.Editor edit = context.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
			edit.putString("filename", fileName);
			edit.commit();
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/**
	 * 下载文件：开始时（接着下载时是已下载的长度）和之后约每半秒有变化时把已下载的总长度报给listener，
	 * 最后一次是文件大小；
	 * 没有下载完（网络断开等）时抛出IOException，已下载的部分留待下次接着下载
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		UMDBDAO dao = UMDBDAO.getInstance(context);
		Map<Integer, Integer> logs = dao.getData(downloadUrl);
		// Saved lengths are reused only when there is one per thread and the file is still there;
		// a different thread count would place the segments elsewhere.
		if (logs.size() != threadNum || !saveFile.exists()) {
			// 没有可接着下载的记录：从头下载
			dao.deletePath(downloadUrl);
			logs = new HashMap<Integer, Integer>();
			for (int i = 1; i <= threadNum; i++) {
				logs.put(i, 0);
			}
			dao.save(downloadUrl, logs);
		}
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Sizing the file up front lets each thread seek straight to its own segment.
		file.setLength(fileSize);
		file.close();

		int downloadSize = 0;
		for (int length : logs.values()) {
			downloadSize += length;
		}
		listener.onDownloadSize(downloadSize);

		// Ceiling division so the segments cover the file: size 10 with 3 threads gives block 4
		// and segments 0-3, 4-7 and 8-9, the last cut to 2 bytes by the min below.
		int block = (fileSize + threadNum - 1) / threadNum;
		DownloadThread[] threads = new DownloadThread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			int start = i * block;
			// Thread ids start at 1 to match the keys of the saved lengths.
			threads[i] = new DownloadThread(i + 1, start, Math.min(block, fileSize - start), logs.get(i + 1));
			threads[i].start();
		}

		boolean finished = false;
		while (!finished) {
			Thread.sleep(500);
			// Liveness is checked before the lengths are summed, so the final pass reads the
			// lengths left after every thread ended.
			finished = true;
			for (DownloadThread thread : threads) {
				finished &= !thread.isAlive();
			}
			int size = 0;
			for (DownloadThread thread : threads) {
				logs.put(thread.threadId, thread.downLength);
				size += thread.downLength;
			}
			// Saved on every pass, so a lost connection or a crash resumes from about the last
			// half-second.
			dao.update(downloadUrl, logs);
			// 每个长度只报一次：文件大小报两次时调用者会打开两次安装程序
			if (size != downloadSize) {
				downloadSize = size;
				listener.onDownloadSize(downloadSize);
			}
		}
		if (downloadSize < fileSize) {
			throw new IOException("downloaded " + downloadSize + " of " + fileSize + " bytes of " + downloadUrl);
		}
		dao.deletePath(downloadUrl);
	}

	/**
	 * 下载文件从start起的length个字节，已下载downLength个
	 */
	private class DownloadThread extends Thread {
		private int threadId;
		private int start;
		private int length;
		/**
		 * volatile so the polling loop in download sees each update.
		 */
		private volatile int downLength;

		DownloadThread(int threadId, int start, int length, int downLength) {
			this.threadId = threadId;
			this.start = start;
			this.length = length;
			this.downLength = downLength;
		}

		@Override
		public void run() {
			// A finished or empty segment needs no request.
			if (downLength >= length) {
				return;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(30000);
				// Inclusive range from the resume point to the segment end, e.g. start 4, length 4
				// and downLength 1 give "bytes=5-7".
				conn.setRequestProperty("Range", "bytes=" + (start + downLength) + "-" + (start + length - 1));
				InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
				try {
					file.seek(start + downLength);
					byte[] buffer = new byte[8192];
					int len;
					while (downLength < length && (len = in.read(buffer)) != -1) {
						// Caps each write at the segment end, so no more than length bytes go into
						// a segment.
						len = Math.min(len, length - downLength);
						file.write(buffer, 0, len);
						downLength += len;
					}
				} finally {
					file.close();
					in.close();
				}
			} catch (IOException e) {
				// The thread just ends; download then sees the short total and throws, and the
				// saved length stays for the next run.
				Log.e(TAG, "thread " + threadId + ": " + e);
			}
		}
	}
}
