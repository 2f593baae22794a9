package com.zalsalin.questionnaire.download;

/**
 * Callback for download progress; the size arrives as an int.
 */
public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
