/*
 * Settings screen that switches background music and key sounds on and off, checks the server for
 * a newer question bank and a newer app version, and downloads the upgrade package. Network work
 * runs on new threads, which report back by posting numbered messages to the single handler, and
 * the handler does all the UI work on the main thread. The question bank flow is updateData, then
 * the case 2 dialog, then a query thread that ends in message 4 or 8. The version flow is
 * updateSoft, then the case 5 or 6 dialog, then download, then repeated message 7 progress until
 * the installer opens. requestJSON, updateVersion, max and down are fields shared between the
 * worker threads and the handler.
 */
package com.zalsalin.questionnaire;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.zalsalin.questionnaire.bean.ResponseJsonHeader;
import com.zalsalin.questionnaire.bean.UpdateData;
import com.zalsalin.questionnaire.bean.UpdateVersion;
import com.zalsalin.questionnaire.http.HTTPURLUtil;
import com.zalsalin.questionnaire.utils.CommonUtils;
import com.zalsalin.questionnaire.utils.MobileInfoUtils;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.PowerTools;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.questionnaire.utils.download.DownloadProgressListener;
import com.zalsalin.questionnaire.utils.download.FileDownloader;
import com.zalsalin.questionnaire.utils.json.RequestJsonMaker;
import com.zalsalin.questionnaire.utils.json.ResponseJsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backButton = null;
	private ImageView OpenMediaButton = null;
	private ImageView OpenSoundButton = null;
	private ImageView updateButton = null;
	private Button gengxintk;
	private UpdateVersion updateVersion;
	/**
	 * Notification id used both to post the progress notification and to cancel it once the
	 * download completes.
	 */
	private static final int DOWNLOADING_ONGOING_NOTIFACTION = 1;
	private NotificationManager mNotificationManager;
	private Notification notification;
	private RemoteViews contentView;
	
	/**
	 * Sound id returned by pool.load in onCreate.
	 */
	int sourceid;
	/**
	 * Last request body built by updateData or updateSoft. The query thread in case 2 posts this
	 * same string, so it relies on updateData having set it just before.
	 */
	String requestJSON;
	EduApplication app = null;
	
	/**
	 * Each what code stands for one outcome from a worker thread: 10 means no newer app, 2 means a
	 * question bank update is available, 3 means the bank is current, 4 means the bank was saved,
	 * 8 means the bank request failed, 5 is an optional upgrade, 6 is an upgrade with no cancel,
	 * and 7 is download progress.
	 */
	private Handler handler = new Handler(){  
        public void handleMessage(android.os.Message msg) {  
            switch (msg.what) {  
            case 10:
            	Toast.makeText(SettingActivity.this, "已经是最新软件", Toast.LENGTH_LONG).show();
            	break;
			case 2:
				new AlertDialog.Builder(SettingActivity.this).setCancelable(false)
						.setMessage(R.string.background_is_update_data)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.background_is_update)
						.setPositiveButton(R.string.background_yes,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										// endIndicator runs in both case 4 and case 8, so every
										// path out of the thread below closes this indicator.
										beginIndicator();
										
										new Thread(new Runnable(){

											@Override
											public void run() {
												try {
													long tt1= System.currentTimeMillis();
													MyLog.i("time", "" +System.currentTimeMillis() );
														UpdateData temp = ResponseJsonParser
																.getData(HTTPURLUtil
																		.transHttp(
																				requestJSON,
																				"http://quiz.example:18282/filmMaster/question/cache/query"));
														// Throwing here sends an empty response down the
														// same failure path as a network error, so the user
														// sees message 8 and not silence.
														if (temp == null)
															throw new Exception("no question data");
														UMDBDAO.getInstance(SettingActivity.this)
																.upDateQuestionData(temp);
														MyLog.i("time", "" + (System.currentTimeMillis()-tt1));
														// The DAO write finishes before this message is
														// sent, so message 4 means the data is stored.
														handler.sendMessage(handler.obtainMessage(4));
												} catch (Exception e) {
													e.printStackTrace();
													handler.sendMessage(handler.obtainMessage(8));
												}
											}
										}).start();
										
										

									}
								})
						.setNegativeButton(R.string.background_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).show();
					break;
			case 3:
				Toast.makeText(SettingActivity.this, "已经是最新题库", Toast.LENGTH_LONG).show(); 
			break;
			case 4:
				endIndicator();
				Toast.makeText(SettingActivity.this, "更新完成", Toast.LENGTH_LONG).show(); 
			break;
			case 8:
				endIndicator();
				Toast.makeText(SettingActivity.this, R.string.service_connection_error, Toast.LENGTH_LONG).show();
			break;
			case 5:
				// Kept in the field because the positive button's listener reads the path and file
				// size from it later, when clicked.
				updateVersion = (UpdateVersion) msg.obj;
				new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.version_upgrade)
				.setMessage(updateVersion.getDescription())
				.setCancelable(false)
				.setPositiveButton(R.string.upgrade_confirm, 
										new DialogInterface.OnClickListener() {
					
											@Override
											public void onClick(
													DialogInterface dialog,
														int which) {
												if (Environment.getExternalStorageState().equals(
														Environment.MEDIA_MOUNTED)) {
													String path = updateVersion.getPath();
													File saveDir = Environment.getExternalStorageDirectory();
													// The file is saved to the external storage root.
													// The size string must parse as an int, or the click
													// throws NumberFormatException.
													download(path, saveDir, Integer.parseInt(updateVersion.getFilesize()));

						        	            } else {
						        	            	Toast.makeText(SettingActivity.this, R.string.sdcarderror, Toast.LENGTH_LONG).show();
						        	            }
											}
										})
				.setNegativeButton(R.string.upgrade_cancel, 
										new DialogInterface.OnClickListener() {
					
											@Override
											public void onClick(
													DialogInterface dialog,
														int which) {
											}
										}).create().show();		
			break;
			
			case 6:
				updateVersion = (UpdateVersion) msg.obj;
				// Same dialog as case 5, but with no negative button and setCancelable(false), so
				// the only way out is to start the download.
				new AlertDialog.Builder(SettingActivity.this)
				.setTitle(R.string.version_upgrade)
				.setMessage(updateVersion.getDescription())
				.setCancelable(false)
				.setPositiveButton(R.string.upgrade_confirm, 
										new DialogInterface.OnClickListener() {
					
											@Override
											public void onClick(
													DialogInterface dialog,
														int which) {
												if (Environment.getExternalStorageState().equals(
														Environment.MEDIA_MOUNTED)) {
													String path = updateVersion.getPath();
													File saveDir = Environment.getExternalStorageDirectory();
													download(path, saveDir, Integer.parseInt(updateVersion.getFilesize()));

						        	            } else {
						        	            	Toast.makeText(SettingActivity.this, R.string.sdcarderror, Toast.LENGTH_LONG).show();
						        	            }
											}
										})
				.create()
				.show();		
			break;
			



			case 7:
				// size is the byte count downloaded so far, sent by the download thread in the
				// message bundle.
				down = msg.getData().getInt("size");
				// Float division gives the fraction done. For example, down 512 of max 2048 gives
				// 0.25, shown as 25%.
				float num = (float) down / (float) max;
				int  resultPercent = (int) (num * 100);

				contentView.setProgressBar(R.id.notifaction_progressbar, max, msg.getData().getInt("size"), false);
				contentView.setTextViewText(R.id.download_percent, resultPercent
				+ "%");

				// Completion means exact equality with the size the loader reported. The package
				// is then handed to the installer and the ongoing notification is removed.
				if(down == max){
					
					SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
					// Reads the file name stored under key filename in the data preferences and
					// opens that file from the storage root with the package archive type.
					String filename = sp.getString("filename", "");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String type = "application/vnd.android.package-archive";
					intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), filename)), type);
					startActivity(intent);
					mNotificationManager.cancel(DOWNLOADING_ONGOING_NOTIFACTION);
				}
				else if (down < max) {
					// Each tick re-posts under the same notification id, which updates the
					// existing ongoing entry instead of adding a new one.
					Intent completingIntent = new Intent();
					PendingIntent contentIntent = PendingIntent.getActivity(
						SettingActivity.this, 0, completingIntent, 0);
					notification.contentView = contentView;
					notification.contentIntent = contentIntent;
					mNotificationManager.notify(DOWNLOADING_ONGOING_NOTIFACTION, notification);

				}
			break;

			
		}
       }  
	};
	
	/**
	 * Asks the server, on a new thread, whether the local question bank is stale. It sends the
	 * last update time from the local database and the device IMEI, and keeps the request in
	 * requestJSON for the later query. It posts message 2 when flag is "200" and updateStatus is
	 * "0", and message 3 for any other status.
	 */
	private void updateData(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				String version = umdbHandler.getUpdateTime();
				String id = MobileInfoUtils.getIMEI(SettingActivity.this);//IMEI号
				requestJSON = RequestJsonMaker.requestIsUpdate(version, id);
				String result = HTTPURLUtil.transHttp(requestJSON, "http://quiz.example:18282/filmMaster/question/cache/isRefresh");
				try {
					
						ResponseJsonHeader responseHeader = ResponseJsonParser.getUpLoadInfo(result);
						if(responseHeader != null && "200".equals(responseHeader.getFlag())){
							
							if("0".equals(responseHeader.getUpdateStatus())){
								Message response = handler.obtainMessage();
								response.what = 2;
								handler.sendMessage(response);
							}else{
								Message response = handler.obtainMessage();
								response.what = 3;
								handler.sendMessage(response);
							}
						}else{
							// Any response without flag "200", including a null header, is
							// reported as a connection error.
							CommonUtils.showShortToast(SettingActivity.this, R.string.service_connection_error);
						}
					}catch (Exception e) {
						CommonUtils.showShortToast(SettingActivity.this, R.string.service_connection_error);
				}
			}
		}).start();
	}
	
	/**
	 * Runs FileDownloader on a new thread with 1 and length as given. max is set from the loader's
	 * file size before download starts, so case 7 divides by the real total. Each progress
	 * callback posts a fresh message 7 carrying the byte count.
	 */
	private void download(final String path, final File saveDir, final int length){
		new Thread(new Runnable() {
	        public void run() {
	            try {
	                FileDownloader loader = new FileDownloader(SettingActivity.this, path,
	                        saveDir, 1, length);
	                max = loader.getFileSize();
	                loader.download(new DownloadProgressListener() {
	                    public void onDownloadSize(int size) {
	                        Message msg = new Message();
	                        msg.what = 7;
	                        msg.getData().putInt("size", size);
	                        handler.sendMessage(msg);
	                    }
	                });
	            } catch (Exception e) {
	                // Download failures are only logged and no message reaches the handler, so the
	                // notification stays at its last progress.
	                Log.e("tttt", e.toString());
	            }
	        }
	    }).start();
	}
	
	/**
	 * Builds the notification and its remote view once. Case 7 later fills in the progress bar and
	 * percent text and posts it, so this must run before any message 7 arrives.
	 */
	private void registerNotification(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //设置图标
        notification = new Notification(R.drawable.ic_launcher,
        		getString(R.string.upgradedownloading), System.currentTimeMillis());
        //放到通知栏上
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        Intent pendingIntent = new Intent();
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, pendingIntent, 0);
        contentView = new RemoteViews(getPackageName(),R.layout.upgrade_notification);
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
	}
	
	/**
	 * Total size and bytes done for the current download. max is written on the download thread
	 * and down on the main thread.
	 */
	private int max = 0;
	private int down = 0;	
	/**
	 * Runs on the caller's thread, so onClick calls it from a new thread because transHttp makes a
	 * blocking network call. Type "1" maps to message 6, "2" maps to message 5, and anything else
	 * maps to message 10.
	 */
	private void updateSoft(){
		requestJSON = RequestJsonMaker.requestVersion(PowerTools.getVersion(this));
		String result = HTTPURLUtil.transHttp(requestJSON, "http://update.example:8091/download/api/versionJson.do");
		
		try {
			updateVersion = ResponseJsonParser.getVersion(result);
			if ("1".equals(updateVersion.getType())) {		
					Message message = handler.obtainMessage(6, updateVersion);
				    handler.sendMessage(message);
		        }else if ("2".equals(updateVersion.getType())){
		        	Message message = handler.obtainMessage(5, updateVersion);
					handler.sendMessage(message);
		        }else{
		        	handler.sendMessage(handler.obtainMessage(10));
		        }
			}catch (Exception e) {
			// If parsing throws or returns null, the exception is printed and no message is sent,
			// so no dialog or toast appears.
			e.printStackTrace();
		}	
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.back:
			this.finish();
			break;
		case R.id.isOpenMediaButton:
			// This toggle keeps three things in step: the service state, the button image and the
			// flag on the application object.
			if(!app.isOpenBgSong()){
				startService(new Intent(SettingActivity.this,SongService.class));
				OpenMediaButton.setBackgroundResource(R.drawable.set_on);
				app.setBgSong(true);
			}else{
				stopService(new Intent(SettingActivity.this,SongService.class));
				OpenMediaButton.setBackgroundResource(R.drawable.set_off);
				app.setBgSong(false);
			}
			break;
		case R.id.isOpenSoundButton:
			// Flips the key-sound flag on the application object and sets the image to match. No
			// service is involved.
			if(!app.isOpenAnJian()){
				app.setAnJian(true);
				OpenSoundButton.setBackgroundResource(R.drawable.set_on);
			}else{
				app.setAnJian(false);
				OpenSoundButton.setBackgroundResource(R.drawable.set_off);
			}
			
			break;
		case R.id.jianchagx:
			new Thread(new Runnable(){
				public void run() {
						updateSoft();
				}
			}).start();
			break;
		case R.id.gengxintk:
			// updateData starts its own thread, so it is called directly here, unlike updateSoft.
			updateData();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.setting);
		app = (EduApplication)getApplication();
	
		backButton = (ImageView)findViewById(R.id.back);
		backButton.setOnClickListener(this);
		
		OpenMediaButton = (ImageView)findViewById(R.id.isOpenMediaButton);
		OpenMediaButton.setOnClickListener(this);
		
		OpenSoundButton = (ImageView)findViewById(R.id.isOpenSoundButton);
		OpenSoundButton.setOnClickListener(this);
		
	    updateButton = (ImageView) findViewById(R.id.jianchagx);
	    gengxintk = (Button) findViewById(R.id.gengxintk);
	    gengxintk.setOnClickListener(this);
	    updateButton.setOnClickListener(this);
	    
	    sourceid =pool.load(this, R.raw.button, 0);
		
		// The starting images come from the flags held by the application object, so the screen
		// shows the current state.
		if(!app.isOpenBgSong()){
			OpenMediaButton.setBackgroundResource(R.drawable.set_off);
		}else{
			OpenMediaButton.setBackgroundResource(R.drawable.set_on);
		}
		
		if(!app.isOpenAnJian()){
			OpenSoundButton.setBackgroundResource(R.drawable.set_off);
		}else{
			OpenSoundButton.setBackgroundResource(R.drawable.set_on);
		}
	    
		// Must come before any download, since case 7 uses the notification manager, notification
		// and remote view set here.
		registerNotification();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reports pause here and resume in onResume to the Umeng analytics agent, so it can track
		// time spent on this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
