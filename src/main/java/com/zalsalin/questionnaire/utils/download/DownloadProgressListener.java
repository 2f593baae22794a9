/*
 * Callback interface through which a download reports a size as an int.
 */
package com.zalsalin.questionnaire.utils.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
