/*
 * Background thread that builds the pending log JSON, uploads it and records the outcome. After a
 * successful upload the sent logs are deleted; otherwise cleanIdsMap is called. In both cases the
 * report time that PolicyManage's interval checks read is updated.
 */
package com.zalsalin.statistics.policy;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.dao.GenerLogJson;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.dao.net.UploadDao;

/**
 * 上传日志处理线程
 *
 */
public class ReportLogThread extends Thread {

	private Context context;

	public ReportLogThread(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void run() {
		// Locking on the class, not the instance, serializes runs of separate ReportLogThread
		// objects.
		synchronized (ReportLogThread.class) {
			try {
				String json = GenerLogJson.getLogData(context);
				AppLogger.d(" send log = " + json);
				// An empty payload skips the upload and leaves the report time unchanged.
				if (!TextUtils.isEmpty(json)) {
					long start = SystemClock.elapsedRealtime();
					if (UploadDao.uploadLog(context, json)) {//  上报日志,如果上传成功删除已上传日志
						GenerLogJson.delLogMap(context);
					} else {
						GenerLogJson.cleanIdsMap();
					}
					// 记录上报时间
					SettingUtility.setReportTime(context, SystemClock.elapsedRealtime());

					long end = SystemClock.elapsedRealtime();

					// The upload round trip, in milliseconds as a string, is stored on HeaderData.
					HeaderData.getInstance((Activity)context).setReq_time((end - start)+"");
					AppLogger.d(" send log times = " + (end - start));
				}
			} catch (Exception e) {
				AppLogger.e(e.getMessage());
			} finally {
				// Clearing the slot lets send start a new thread. This also runs when there was
				// nothing to send or the send threw.
				PolicyManage.reportArr[0] = null;
			}
		}
	}

}
