/*
 * Uploads the CDR once when the service is created, then shuts down. A worker thread sends the
 * value from MobileInfoUtils.getCDR through HTTPURLUtil.transHttp, and deletes the stored record
 * only when the reply's flag is "200". Whatever the flag, it then cancels the logging timer, stops
 * the service and kills the process.
 */
package com.zalsalin.questionnaire.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalsalin.questionnaire.bean.ResponseJsonHeader;
import com.zalsalin.questionnaire.http.HTTPURLUtil;
import com.zalsalin.questionnaire.utils.MobileInfoUtils;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.questionnaire.utils.data.UMDBHandler;
import com.zalsalin.questionnaire.utils.json.RequestJsonMaker;
import com.zalsalin.questionnaire.utils.json.ResponseJsonParser;

import java.util.Timer;
import java.util.TimerTask;

public class InitService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Timer timer = new Timer();
		// The timer logs every second, starting after one second, until the worker thread cancels
		// it.
		timer.schedule(new MyTask(), 1000, 1000);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ResponseJsonHeader header = ResponseJsonParser
							.getUpLoadInfo(HTTPURLUtil.transHttp(
									RequestJsonMaker.requestCDR(MobileInfoUtils
											.getCDR(getApplication())),
									"http://ria.example:18282/filmMaster/cdrLog"));
					// 连不上服务器时没有应答（null），记录留到下次上报，服务照样停止
					if (header != null && "200".equals(header.getFlag())) {
						UMDBDAO.getInstance(getApplicationContext()).delCDR(
								String.valueOf(new UMDBHandler(
										getApplicationContext()).getCdrEvent()
										.getId()));
					}
					timer.cancel();
					InitService.this.stopSelf();
					MyLog.i("abc", "tingzhi");
					// This ends the app's whole process, not just this service, right after
					// stopSelf.
					android.os.Process.killProcess(android.os.Process.myPid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MyLog.i("abc", "onDestroy");
	}

	class MyTask extends TimerTask {

		@Override
		public void run() {
			MyLog.i("abc", "qwe");
		}
	}
}
