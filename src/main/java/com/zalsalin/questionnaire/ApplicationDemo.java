/*
 * Hosts the Cocos2d-x GL view and acts as the native game's bridge to Android: native code calls
 * the public methods, and most of them post a Message code to mHandler so that view work runs on
 * the main thread. Results go back through the native methods, such as videoFinish, downFinish,
 * inputTextFinish and downAppSize. It runs MediaPlayer video inline or full-screen on a
 * GLSurfaceView subclass, binds and posts to social share channels on worker threads, and chains
 * resource-package, app-update and registration network steps. Shared fields such as mMediaPlayer,
 * position, isPlayActivity, resousePath and resouseBean connect these flows.
 */
package com.zalsalin.questionnaire;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.zalsalin.questionnaire.utils.download.DownloadProgressListener;
import com.zalsalin.questionnaire.utils.download.FileDownloader;
import com.zalsalin.questionnaire.download.bean.ResouseBean;
import com.zalsalin.questionnaire.download.resouse.HTTPURLUtil;
import com.zalsalin.questionnaire.sns.SnsApplication;
import com.zalsalin.questionnaire.utils.CommonUtils;
import com.zalsalin.questionnaire.utils.HomeWatcher;
import com.zalsalin.questionnaire.utils.MD5Util;
import com.zalsalin.questionnaire.utils.MobileInfoUtils;
import com.zalsalin.questionnaire.utils.NetworkHandler;
import com.zalsalin.questionnaire.utils.OnHomePressedListener;
import com.zalsalin.questionnaire.utils.ScreenObserver;
import com.zalsalin.questionnaire.utils.StringUtil;
import com.zalsalin.questionnaire.utils.json.RequestJsonMaker;
import com.zalsalin.questionnaire.utils.json.ResponseJsonParser;
import com.zalsalin.sns.SnsConfigs;
import com.zalsalin.sns.api.CMSnsService;
import com.zalsalin.statistics.ZalsalinClickAgent;
import com.kaixin.connect.Kaixin;
import com.kaixin.connect.exception.KaixinAuthError;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.meltavex.api.connect.android.Renren;
import com.meltavex.api.connect.android.exception.RenrenAuthError;
import com.meltavex.api.connect.android.view.RenrenAuthListener;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.zip.ZipException;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationDemo extends Cocos2dxActivity implements
		View.OnClickListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		SeekBar.OnSeekBarChangeListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnBufferingUpdateListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Preference key and expected value for the copied database folder; initPosition recopies
	 * whenever the stored number differs from VERSIONS, so raising VERSIONS forces a fresh copy on
	 * the next resource install.
	 */
	private static String VERSIONS_NUM = "versions_num";
	private static int VERSIONS = 3;
	private String sdcardPath = Environment.getExternalStorageDirectory()
			.getPath();
	private boolean isFullScreen = false;
	private String TAG = "ApplicationDemo";
	private MediaPlayer mMediaPlayer;
	/**
	 * Playback offset in milliseconds; surfaceDestroyed stores it, surfaceCreated and
	 * continueVideo test it for a value above 0, and start passes it to PreparedListener for the
	 * seek after prepare.
	 */
	private int position = 0;
	/**
	 * Surface that MediaPlayer renders into; it starts at 1x1 inside relativeLayout and gets its
	 * real bounds from initVideoO, onSetRealScreen and mHandler cases 10, 15, 19 and 22.
	 */
	private static GLSurfaceView surfaceViewall;
	public Cocos2dxGLSurfaceView mGLView;
	private String cdr;
	private String resousePath;
	private String sdPath;
	/**
	 * Player created by surfaceCreated when no saved position exists; it is a separate object from
	 * mMediaPlayer, which is the one start, the listeners and the controls act on.
	 */
	public static MediaPlayer mediaPlayer;
	private RelativeLayout.LayoutParams lat;
	private RelativeLayout.LayoutParams layoutParams2;
	private SnsApplication snsApplication = null;
	private RelativeLayout playrelativeLayoutView;
	/**
	 * Ordinals of CMSnsService.SHARE_TO channels that finished binding; onCreate hands this same
	 * list to SnsApplication, and each auth callback appends its channel only if it is absent, so
	 * there are no duplicates.
	 */
	private ArrayList<Integer> authedShareRoads = new ArrayList<Integer>();
	private String urlPath;
	/**
	 * Play mode from the native caller: -1 until initVideoO runs, 0 or 2 for an inline player with
	 * a play button, 1 for the landscape full-screen player; the value is returned unchanged
	 * through videoFinish.
	 */
	private int controlstyle = -1;
	private ProgressBar bar;
	private boolean orShowPlayButton = false;
	private RelativeLayout relativeLayout;
	private TextView current_time;
	private TextView end_time;
	private Dialog dialog;
	private boolean isSeeking;
	private SeekBar progressBar;
	private ImageButton imageButton;
	private Timer timer;

	private FrameLayout quanFrameLayout;
	private View quanPingView;
	private RelativeLayout ctrlRelativeLayout;
	private ToggleButton togglebutton;
	private AudioManager mAudioManager;
	private int maxVolume;
	private int currentVolume;
	private SeekBar volumebar;
	private RelativeLayout loadingRelativeLayout;
	private Button backbutton;
	private int screenWidth;
	private int screenHeight;
	private int withs;
	private int h;
	private ToggleButton play_botton;
	private int x;
	private int y;
	private int currentVideo;
	private FrameLayout framelayout;
	private View playButtonView;
	private View editShareView;
	private Renren renren;
	private Kaixin kaixin;
	private View downLoadView;
	private ProgressBar download_progressbar;
	private TextView resultView;
	private TextView resultViewName;
	/**
	 * Used as Message.what by shareMessage, so success lands in mHandler case 1 and failure in
	 * case 2, and both show the text as a long toast.
	 */
	public int SHARE_SUCCESS = 1;
	public int SHARE_FAILE = 2;
	private String j_jifen;
	private View jifen_title;
	private ConnectivityManager connectivityManager;
	private NetworkInfo info;
	
	/**
	 * Text of the last share that share2TencentWeibo accepted; sending identical text again is
	 * reported as a failure for that channel.
	 */
	private String oldContent = "";
	/**
	 * Third field of the updateSoft message; "1" makes the update progress report as downAppSize
	 * type 3 and dialogStop(3), "2" as type 4 and dialogStop(4), and any other value skips both
	 * native calls.
	 */
	private String toStyleLayer = "";

	/**
	 * Handler for the registration form: what 2 shows the submitting toast before the post, and
	 * what 1 receives each poll reply from MyOnlineTimerTask, which runs every 2 s after mHandler
	 * case 4 schedules it.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case 1:
				try{
					TextView tv= (TextView) join_msg.findViewById(R.id.text_tishi);
					Toast.makeText(ApplicationDemo.this,"正在兑换中...", Toast.LENGTH_SHORT).show();
					// 查询结果由MyOnlineTimerTask在计时线程中取得，失败时为null
					String transHttp = (String) msg.obj;
					// transHttp yields null on a non-200 reply or an exception; that becomes an
					// empty object, optInt gives 0, and only the 30-second timeout branch below
					// can then end the polling.
					JSONObject resultJson = transHttp == null ? new JSONObject() : new JSONObject(transHttp);
					int result = resultJson.optInt("flag");

					long dnowTime = System.currentTimeMillis();
					// Flag 200 means the server answered the exchange query; status 1 stops
					// polling, saves the form to "joinData" and shows success, and any other
					// status stops polling and shows the no-prize text.
					if(result == 200 )
					{
						int status = resultJson.getInt("status");
						if(status ==1)
						{
							if(timer!=null && onLineTask!=null)
							{
								onLineTask.cancel();
								timer.cancel();
							}
							SharedPreferences preferences = getSharedPreferences(
									"joinData", Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = preferences.edit();
							editor.putString("name", name.getText().toString());
							editor.putString("phone", phone.getText()
									.toString());
							// The key spelling "emali" must match the read in mHandler case 3, or
							// the saved e-mail is not restored into the form.
							editor.putString("emali", email.getText()
									.toString());
							editor.putString("address", address.getText()
									.toString());
							editor.commit();
							tv.setText("恭喜您，兑换成功！");
							commonEventOne("PrizesConversionSuccess",activityid);
							dialog.setContentView(join_msg);
							dialog.show();
						}else
						{
							if(timer!=null && onLineTask!=null)
							{
								onLineTask.cancel();
								timer.cancel();
							}

							tv.setText("对不起，您没能中奖，请关注其他活动！");
							dialog.setContentView(join_msg);
							dialog.show();
						}
					}
					// 轮询超过30秒后停止
					if(dnowTime >= nowTime +30000 )
					{
						if(timer!=null && onLineTask!=null)
						{
							onLineTask.cancel();
							timer.cancel();
						}
						tv.setText("对不起，您已提交信息！但没能中奖，请关注其他活动！");
						dialog.setContentView(join_msg);
						dialog.show();
					}

				}catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 2:
				Toast.makeText(ApplicationDemo.this,"正在提交....", Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
	/**
	 * Start time in epoch milliseconds of the current exchange polling; read only by the timeout
	 * check in handler case 1.
	 */
	private long nowTime = 0;
	/**
	 * True after pauseVideo or after leaving full-screen; onResume re-shows the inline surface
	 * through case 15 only when this is false.
	 */
	private boolean pauseVideo = false;
	/**
	 * True while the full-screen player from controlstyle 1 is active; screen-off, resume, touch,
	 * completion, back key and PreparedListener each pick their branch from it.
	 */
	private boolean isPlayActivity = false;
	/**
	 * Once PreparedListener schedules it at a 250 ms period, this task sends 23 to timingHandler
	 * only while mMediaPlayer is playing and the seek bar is not pressed. A TimerTask can be
	 * scheduled only once, so every exit path builds both a new task and a new Timer.
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			try {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					if (!progressBar.isPressed()) {
						timingHandler.sendEmptyMessage(23); // 发送消息
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private boolean isback = false;

	private Timer mTimer;
	/**
	 * Poll task for the exchange result; cancelled together with timer in handler case 1 on a
	 * result or on timeout.
	 */
	private MyOnlineTimerTask onLineTask;

	/**
	 * Registration mode from initInputText; value 2 makes a 200 reply start exchange polling
	 * instead of showing the result at once.
	 */
	private int isOnline = 0;

	static {
		// Loads the native library at class load, before onCreate calls intJniEnv or any other
		// native method runs.
		System.loadLibrary("helloworld");
	}
		
	/**
	 * Builds a FrameLayout stack: index 0 the GL view, 1 the layout holding the video surface, 2
	 * the inline play-button overlay, 3 the full-screen player. Without OpenGL ES 2.0 the activity
	 * finishes, but the JPush lines at the end still run.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// check if support OpenGL ES 2.0 or not
		if (detectOpenGLES20()) {

			String packageName = getApplication().getPackageName();
			super.setPackageName(packageName);

			ZalsalinClickAgent.setDebugMode(false);
			ZalsalinClickAgent.onError(this);

			ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			framelayout = new FrameLayout(this);
			framelayout.setLayoutParams(framelayout_params);

			ViewGroup.LayoutParams edittext_layout_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			Cocos2dxEditText edittext = new Cocos2dxEditText(this);
			edittext.setLayoutParams(edittext_layout_params);

			// Cocos2dxGLSurfaceView
			mGLView = new Cocos2dxGLSurfaceView(this);

			Display display = getWindowManager().getDefaultDisplay();
			Log.i("www", display.getWidth() + "--" + display.getHeight());
			relativeLayout = new RelativeLayout(getApplicationContext());

			/* 设置surfaceviewall的参数 */
			lat = new RelativeLayout.LayoutParams(1, 1);
			surfaceViewall = new MyView(getApplicationContext());
			surfaceViewall.setLayoutParams(lat);
			relativeLayout.addView(surfaceViewall);
			// The video surface is a media overlay and the GL view is not, so video frames draw
			// above the game surface where they overlap.
			surfaceViewall.setZOrderMediaOverlay(true);
			mGLView.setZOrderMediaOverlay(false);
			
			framelayout.addView(mGLView, 0);
			// 播放控件加载
			playButtonView = getLayoutInflater()
					.inflate(R.layout.play_button, null);
			// A display exactly 320 pixels wide gets the smaller full-screen player layout; every
			// other width gets the default one.
			if (getWindowManager().getDefaultDisplay().getWidth() == 320) {
			quanPingView = getLayoutInflater().inflate(
						R.layout.quan_ping_player_320, null);
			} else {
				quanPingView = getLayoutInflater().inflate(
						R.layout.quan_ping_player, null);
			}
			playrelativeLayoutView = (RelativeLayout) playButtonView
					.findViewById(R.id.play_relative);
			bar = (ProgressBar) playButtonView.findViewById(R.id
					.fm_progressBar);
			framelayout.addView(relativeLayout, 1);
			framelayout.addView(playButtonView, 2);
			framelayout.addView(quanPingView, 3);
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());

			// 创建分享布局
			editShareView = getLayoutInflater().inflate(R.layout.edit, null);
			setContentView(framelayout);
			intJniEnv();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			snsApplication = SnsApplication.getInstance();
			// The activity and SnsApplication share this one list object, so channels bound later
			// are visible to both.
			snsApplication.setAuthedShareRoads(authedShareRoads);
			weibo = snsApplication.getSinaWeibo();
			renren = snsApplication.getRenren();
			kaixin = snsApplication.getKaixin();
			
			// On screen off the full-screen mode sends 21, which hides the surface and releases
			// the player; inline mode sends 14, which also hides the play-button overlay.
			mScreenObserver = new ScreenObserver(this);
			mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
				@Override
				public void onScreenOn() {
				}
				
				@Override
				public void onScreenOff() {
					if(isPlayActivity){
						Message msg = new Message();
						msg.what = 21;
						mHandler.sendMessage(msg);
					}else{
						Message msg1 = new Message();
						msg1.what = 14;
						mHandler.sendMessage(msg1);
					}
				}
			});
			
			HomeWatcher mHomeWatcher = new HomeWatcher(this);
	        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
	            @Override
	            public void onHomePressed() {
	            	
	            }

	            @Override
	            public void onHomeLongPressed() {
	            	Log.e(TAG, "onHomeLongPressed");
	            }
	        });
	        mHomeWatcher.startWatch();
	        
	        
		} else {
			Log.d("activity", "don't support gles2.0");
			finish();
		}
		// JPush is set up after the branch, so it runs whether or not the GL check passed.
		JPushInterface.setDebugMode(true); 	// 开启日志
        JPushInterface.init(this);     		// 初始化 JPush
		
	}

	private ScreenObserver mScreenObserver;
	
	private void doSomethingOnScreenOn(){
		Log.i(TAG, "Screen is on");
	}

	private void doSomethingOnScreenOff(){
		Log.i(TAG, "Screen is off");
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mScreenObserver.stopScreenStateUpdate();
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			// 游戏没有调用过getImei时没有注册
		}
	}
	
	TimingHandler timingHandler = new TimingHandler();

	/**
	 * Each message refreshes the duration label and the seek bar maximum, then calls freshTime,
	 * which reschedules message 23 every 250 ms while the player is playing; the loop ends when
	 * playback stops.
	 */
	class TimingHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// When nothing is playing, maxVideo keeps its last value, so the labels show the
			// previous duration.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				maxVideo = mMediaPlayer.getDuration();
			}

			end_time.setText(formatTime(maxVideo));

			progressBar.setMax(maxVideo);
			freshTime();
		}

		/**
		 * Removing pending 23 messages first keeps a single tick queued, so the timer task and the
		 * self-reschedule never run two refresh loops side by side.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(23);
			sendMessageDelayed(obtainMessage(23), delayMillis);
		};
	};

	/**
	 * Copies the Data folder of the unpacked package into the app's databases directory and makes
	 * sure ImageCache exists. mHandler case 25 calls it right after unzipping, so resousePath must
	 * already hold the package root; every exception is only printed.
	 */
	private void initPosition() {
		try {
			/**
			 * 先创建数据库目录，再拷贝数据库文件
			 */
			File file_db = new File(getFilesDir().getParentFile(), "databases");
			if (!file_db.exists()) {
				file_db.mkdirs();
			}
			SharedPreferences databases_versions = getSharedPreferences(
					"databases_versions", Context.MODE_PRIVATE);
			int databaseVersion = databases_versions.getInt(VERSIONS_NUM, 0);
			File dbfile = new File(
					getFilesDir().getParentFile().getPath() + "/databases");
			// With no stored value the version reads 0, which differs from VERSIONS, so the first
			// run always copies; the folder-missing test covers a case where mkdirs did not create
			// it.
			if (databaseVersion != VERSIONS || !dbfile.exists()) {
				CommonUtils.copyFolder(resousePath + "/MovieGetTalent/"
						+ CommonUtils.getVersionName(this) + "/Data",
						getFilesDir().getParentFile().getPath() + "/databases");

				Log.d(TAG, getFilesDir().getParentFile().getPath()
						+ "initPositin");
				/**
				 * 存储数据库版本
				 */
				databases_versions.edit().putInt(VERSIONS_NUM, VERSIONS)
						.commit();
				Log.d(TAG, getFilesDir().getParentFile().getPath() + "拷贝数据库成功");
			}
			/**
			 * 图片缓存路径
			 */
			File image_cache = new File(getFilesDir().getParentFile(),
					"ImageCache");
			if (!image_cache.exists()) {
				image_cache.mkdirs();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets native code remove the share editor through message 13, since views may only be changed
	 * on the main thread.
	 */
	public void shareBack() {
		Message msg = new Message();
		msg.what = 13;
		mHandler.sendMessage(msg);
	}

	public void removeVideo() {
	}

	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		mGLView.onPause();
		ZalsalinClickAgent.onPause(this);
	}

	/**
	 * In full-screen mode, message 22 restores the surface from the saved x, y, h and withs, and
	 * the Timer is rebuilt because a cancelled one rejects new tasks. Inline mode re-shows the
	 * surface through 15 unless the video was paused.
	 */
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();

		// 视频Activity
		if (isPlayActivity) {
			Message msg = new Message();
			msg.what = 22;
			mHandler.sendMessage(msg);

			if (mTimer != null) {
				mTimer.cancel();
				// The new task and Timer are not scheduled here; PreparedListener schedules them
				// when the next prepare finishes.
				mTimerTask = null;
				mTimer = null;
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						try {
							if (mMediaPlayer != null
									&& mMediaPlayer.isPlaying()) {
								if (!progressBar.isPressed()) {
									timingHandler.sendEmptyMessage(23); // 发送消息
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				mTimer = new Timer();
			}
		} else {
			if (!pauseVideo) {
				Message msg = new Message();
				msg.what = 15;
				mHandler.sendMessage(msg);
			}
		}
		mGLView.onResume();
		ZalsalinClickAgent.onResume(this);
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means 2.0 and
		// anything at or above it passes.
		return (info.reqGlEsVersion >= 0x20000);
	}

	static String requestJSON;
	private String dri_id;
	
	/**
	 * 返回cdr值
	 */
	public String getUA(String dri_id) {
		this.dri_id = dri_id;
		System.out.println("JAVA GET UA VALUE:");
		String new_cdr = null;
		try {
			cdr = MobileInfoUtils.getPhoneInfos(this,"dri_id");
			new_cdr = cdr.replace("dri_id", dri_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("cdr", new_cdr.length()+"====");
		return new_cdr;
	}
	
	/**
	 * Returns an empty string when MobileInfoUtils throws, so callers always get a non-null value.
	 */
	public String getCdr() {
		String cdr = "";
		try {
			cdr = MobileInfoUtils.getCDR(getApplicationContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("cdr", cdr);
		return cdr;
	}

	/**
	 * Every call also registers mReceiver for connectivity changes; onDestroy unregisters it and
	 * tolerates the case where this was never called.
	 */
	public String getImei() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
		return MobileInfoUtils.getIMEI(this);
	}
	
	public String Version() {
		return CommonUtils.getVersionName(this);
	}

	/**
	 * Reads the base directory that saveDownLoadPath stored and falls back to external storage
	 * when none was saved, writing the result into resousePath as a side effect. A stored
	 * "/data/data/pkg" with version name "2.0" returns "/data/data/pkg/MovieGetTalent/2.0/".
	 */
	public String getSdcardPath() {
		resousePath = getFilesDir().getParentFile().getPath();
		resousePath = getSharedPreferences("SaveDownPath", Context.MODE_PRIVATE).getString("downPath", "");
		Log.d(TAG, resousePath + "/MovieGetTalent/"
				+ CommonUtils.getVersionName(this) + "/==========");
		if("".equals(resousePath)){
			resousePath = Environment.getExternalStorageDirectory().getPath();
		}
		return resousePath + "/MovieGetTalent/"
				+ CommonUtils.getVersionName(this) + "/";
	}
	

	public String getChannel_Number() {
		return MobileInfoUtils.getChannel_Number(this);
	}

	/**
	 * Delegates to the NetworkHandler singleton; the meaning of the returned int is defined there.
	 */
	public int checkNetWork() {

		return NetworkHandler.getInstance().getConnType(this);
	}

	public void yuGaoPlay(String str) {
	}

	/**
	 * Packs the arguments into a comma-joined string that case 8 splits and reads as fields 0 to
	 * 4, so shareContent must contain no comma for the numbers to parse.
	 */
	public void shareInit(String shareContent, float x, float y, float w,
			float h) {

		Message msg = new Message();
		msg.what = 8;
		msg.obj = shareContent + "," + x + "," + y + "," + w + "," + h;
		mHandler.sendMessage(msg);

	}

	/**
	 * Case 30 writes into editText, which shareInitO assigns, so shareInit must have run first.
	 */
	public void setTextView(String shareContent) {

		Message msg = new Message();
		msg.what = 30;
		msg.obj = shareContent;
		mHandler.sendMessage(msg);

	}

	private EditText editText;

	/**
	 * Casting truncates the floats, so x 10.7 becomes a left margin of 10. editShareView can have
	 * only one parent, so shareBack must remove it before this runs again or addView throws.
	 */
	public void shareInitO(String shareContent, float x, float y, float w,
			float h) {
		/* 分享文字编辑框 */
		Log.d(TAG, x + "," + y + "," + w + "," + h);
		int width = (int) w;
		int height = (int) h;
		int left = (int) x;
		int top = (int) y;
		Log.d(TAG, width + "," + height + "," + left + "," + top + "INT");

		editText = (EditText) editShareView.findViewById(R.id.edit_text);
		editText.setText(shareContent);
		RelativeLayout relativeLayout1 = (RelativeLayout) editShareView
				.findViewById(R.id.relative_edit);
		relativeLayout1.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				width, height);
		layoutParams2.leftMargin = left;
		layoutParams2.topMargin = top;
		editText.setLayoutParams(layoutParams2);
		framelayout.addView(editShareView);

	}

	/**
	 * Same comma packing as shareInit; case 7 splits on commas, so the URL must not contain one.
	 */
	public void initVideo(String url, int controlstyle, int x, int y, int w,
			int h) {
		Message msg = new Message();
		msg.what = 7;
		msg.obj = url + "," + controlstyle + "," + x + "," + y + "," + w + ","
				+ h;
		mHandler.sendMessage(msg);

	}

	/**
	 * Modes 0 and 2 release any player, place the surface in the given rectangle and show a play
	 * button, and playback waits for playVideo. Mode 1 switches to landscape full-screen, hides
	 * the GL view and starts playing from 0 at once.
	 */
	public void initVideoO(String url, int controlstyle, int x, int y, int w,
			int h) {
		Log.d(TAG, "initVideoO");
		this.controlstyle = controlstyle;
		error = 0;
		pauseVideo = false;
		if (controlstyle == 0 || controlstyle == 2) {
			urlPath = url;
			position = 0;
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			Log.d(TAG, urlPath + "====");
			playrelativeLayoutView = (RelativeLayout) playButtonView
					.findViewById(R.id.play_relative);
			playrelativeLayoutView.setVisibility(View.VISIBLE);
			Log.d(TAG, controlstyle + "," + x + "," + y + "," + w + "," + h);

			isCompletion = false;
			layoutParams2 = new RelativeLayout.LayoutParams(
					w, h);
			layoutParams2.leftMargin = x;
			layoutParams2.topMargin = y;
			surfaceViewall.setLayoutParams(layoutParams2);
			surfaceViewall.setVisibility(FrameLayout.VISIBLE);
			bar = (ProgressBar) playButtonView.findViewById(R.id
					.fm_progressBar);

			imageButton = (ImageButton) playButtonView.findViewById(R.id
					.playButton);
			imageButton.setOnClickListener(this);
			imageButton.setVisibility(imageButton.VISIBLE);
			bar.setVisibility(bar.GONE);

			RelativeLayout.LayoutParams layoutParams_button = new RelativeLayout.LayoutParams(
					w, h);
			// The margins put the button's corner 25 pixels left of and above the rectangle's
			// centre: x 0, w 400 gives 175. The size set next is 100, 70 or 50 depending on
			// display width.
			layoutParams_button.setMargins(w / 2 + x - 25, h / 2 + y - 25, 0, 0);
			if (getWindowManager().getDefaultDisplay().getWidth() == 1080) {
				layoutParams_button.height = 100;
				layoutParams_button.width = 100;
			} else if (getWindowManager().getDefaultDisplay().getWidth() >= 720
					&& getWindowManager().getDefaultDisplay().getWidth() < 1080) {
				layoutParams_button.height = 70;
				layoutParams_button.width = 70;
			} else {
				layoutParams_button.height = 50;
				layoutParams_button.width = 50;
			}
			bar.setLayoutParams(layoutParams_button);
			imageButton.setLayoutParams(layoutParams_button);

		} else if (controlstyle == 1) {
			isPlayActivity = true;
			this.x = x;
			this.y = y;
			withs = w;
			this.h = h;
			urlPath = url;
			Log.d(TAG, controlstyle + "," + x + "," + y + "," + w + "," + h);
			position = 0;
			isCompletion = false;
			mTimer = new Timer();
			quanFrameLayout = (FrameLayout) quanPingView.findViewById(R.id
					.fm_playerlayout);
			quanFrameLayout.setVisibility(View.VISIBLE);
			ctrlRelativeLayout = (RelativeLayout) quanPingView.findViewById(R.id
					.fm_ctrl_panel);
			togglebutton = (ToggleButton) quanPingView.findViewById(R.id
					.fm_togglebutton);
			togglebutton.setOnClickListener(this);
			// The full-screen rectangle is used with width and height exchanged, as in the
			// FrameLayout params below; onSetRealScreen centres the video with these two values.
			screenWidth = h;
			screenHeight = w;
			loadingRelativeLayout = (RelativeLayout) quanPingView
					.findViewById(R.id.fm_loading_panel);
			loadingRelativeLayout.setVisibility(View.VISIBLE);
			backbutton = (Button) quanPingView.findViewById(R.id
					.fm_backbutton);
			backbutton.setOnClickListener(this);

            LinearLayout topViewRelativeLayout = (LinearLayout) quanPingView.findViewById(R.id
                    .top_view);
			RelativeLayout buttomRelativeLayout = (RelativeLayout) quanPingView.findViewById(R.id
					.fm_volumelayout);

			volumebar = (SeekBar) quanPingView.findViewById(R.id.fm_volumebar);
			progressBar = (SeekBar) quanPingView.findViewById(R.id
					.fm_progressBar);
			// Exact display widths of 1080, 720 or 800, and 540 or 640 get fixed margins, widths
			// and backgrounds for the controls; any other width keeps the layout file's values.
			if (getWindowManager().getDefaultDisplay().getWidth() == 1080) {
				ImageButton fm_play_progress_bg = (ImageButton) quanPingView.findViewById(R.id.fm_play_progress_bg);
				fm_play_progress_bg.setBackgroundResource(R.drawable.fm_loadplay_1280_720);

				LinearLayout.LayoutParams layoutParams_button = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams_button.leftMargin = 150;
				backbutton.setLayoutParams(layoutParams_button);

				LinearLayout.LayoutParams seekLinViewLayout = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				seekLinViewLayout.width = 1070;
				progressBar.setLayoutParams(seekLinViewLayout);

                RelativeLayout.LayoutParams topViewLayout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                topViewLayout.height = 150;
                topViewLayout.width = 1920;
                topViewRelativeLayout.setLayoutParams(topViewLayout);

				RelativeLayout.LayoutParams seekButtonViewLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				seekButtonViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				seekButtonViewLayout.topMargin = 20;
                RelativeLayout buttonPlayRelativeLayout = (RelativeLayout) quanPingView.findViewById(R.id
                        .fm_seek_layout);
				buttonPlayRelativeLayout.setLayoutParams(seekButtonViewLayout);

				RelativeLayout.LayoutParams seekViewLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				seekViewLayout.width = 780;
				seekViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				seekViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				volumebar.setLayoutParams(seekViewLayout);

				RelativeLayout.LayoutParams buttomViewLayout = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				buttomViewLayout.height = 200;
				buttomViewLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				buttomViewLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				buttomRelativeLayout.setLayoutParams(buttomViewLayout);
			}
			if (getWindowManager().getDefaultDisplay().getWidth() == 720 ||
					getWindowManager().getDefaultDisplay().getWidth() == 800) {
				ImageButton fm_play_progress_bg = (ImageButton) quanPingView.findViewById(R.id.fm_play_progress_bg);
				fm_play_progress_bg.setBackgroundResource(R.drawable.fm_loadplay_1280_720);

				LinearLayout.LayoutParams layoutParams_button = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams_button.leftMargin = 300;
				backbutton.setLayoutParams(layoutParams_button);
			}

			if (getWindowManager().getDefaultDisplay().getWidth() == 540 ||
					getWindowManager().getDefaultDisplay().getWidth() == 640) {
				LinearLayout.LayoutParams layoutParams_button = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams_button.leftMargin = 100;
				backbutton.setLayoutParams(layoutParams_button);
			}

			play_botton = (ToggleButton) quanPingView.findViewById(R.id
					.fm_play_botton);
			play_botton.setOnCheckedChangeListener(this);
			progressBar = (SeekBar) quanPingView.findViewById(R.id
					.fm_progressBar);
			progressBar.setOnSeekBarChangeListener(this);
			end_time = (TextView) quanPingView.findViewById(R.id
					.fm_end_time);
			current_time = (TextView) quanPingView.findViewById(R.id
					.fm_begin_time);
			// getVolume needs volumebar set, so the lookup must stay ahead of it.
			volumebar = (SeekBar) quanPingView.findViewById(R.id.fm_volumebar);

			getVolume();
			volumebar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					Log.d("tttt", progress + "=========123456");
					ApplicationDemo.this.setVolume(progress);
				}
			});
			// The control panel starts hidden; taps then toggle it through onTouchEvent.
			onSetFullScreen(false);
			volumebar.invalidate();
			mGLView.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(h, w);
			relativeLayout.setLayoutParams(fl);
			ctrlRelativeLayout.setLayoutParams(fl);
			loadingRelativeLayout.setLayoutParams(fl);
			layoutParams2 = new RelativeLayout.LayoutParams(h, w);
			layoutParams2.leftMargin = x;
			layoutParams2.topMargin = y;
			surfaceViewall.setLayoutParams(layoutParams2);
			surfaceViewall.setVisibility(FrameLayout.VISIBLE);
			// The holder buffer stays at 100x100 until onSetRealScreen sets it to the video or
			// screen size.
			surfaceViewall.getHolder().setFixedSize(100, 100);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			// Clearing the inline params makes cases 15 and 19 skip re-showing an inline surface;
			// full-screen resume uses case 22 instead.
			layoutParams2 = null;
			start(position);

		}

	}

	/**
	 * Syncs the volume bar with STREAM_MUSIC, taking both maximum and current level from
	 * AudioManager; it runs at start-up and on message 23 after volume keys.
	 */
	private void getVolume() {
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		maxVolume = mAudioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		volumebar.setMax(maxVolume);
		currentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		Log.d(TAG, currentVolume + "currentVolume");
		volumebar.setProgress(currentVolume);
	}

	/**
	 * Flag 0 changes the music volume without showing the system volume panel.
	 */
	private void setVolume(int currentVolume) {
		Log.d("tttt", String.valueOf(currentVolume));
		this.currentVolume = currentVolume;
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				currentVolume, 0);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * In full-screen mode each touch-down that reaches the activity flips the control panel
	 * between shown and hidden.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isPlayActivity && event.getAction() == MotionEvent.ACTION_DOWN) {
			onSetFullScreen(!isFullScreen);
		}
		return super.onTouchEvent(event);
	}

	private void onSetFullScreen(boolean full) {
		if (full) {
			Log.d("TMPLAYER_demo", "set FullScreen");
			hide(true);
			isFullScreen = true;
		} else {
			hide(false);
			isFullScreen = false;
		}
	}

	/**
	 * true sets the panel VISIBLE and false sets it GONE, so onSetFullScreen(true) shows the
	 * controls.
	 */
	private void hide(boolean ishide) {
		if (ishide) {
			this.ctrlRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			this.ctrlRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Updates the elapsed-time label and, unless the user is dragging, the seek bar, then queues
	 * the next tick in 250 ms; it does nothing once playback has stopped, which ends the loop.
	 */
	private void freshTime() {
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			int current = mMediaPlayer.getCurrentPosition();
			current_time.setText(formatTime(current));
			if (!isSeeking) {
				progressBar.setProgress(current);
			}
			timingHandler.sleep(250);
		}
	}

	/**
	 * Splits milliseconds into fields, pads minutes and seconds to two digits, and shows hours
	 * only when non-zero: 65000 gives "01:05", and 3725000 gives second 5, minute 2, hour 1, so
	 * "1:02:05".
	 */
	private StringBuffer formatTime(int t) {
		int second = t / 1000;
		int minute = second / 60;
		second = second % 60;
		int hour = minute / 60;
		minute %= 60;

		StringBuffer time = new StringBuffer();
		if (hour > 0)
			time.append(hour).append(':');

		if (minute < 10)
			time.append(0).append(minute);
		else
			time.append(minute);
		time.append(':');
		if (second < 10)
			time.append(0).append(second);
		else
			time.append(second);

		return time;
	}

	/**
	 * Sizes the surface to the video's own pixels, to 425x480 on a 480-wide display, or to the
	 * whole saved screen when full is true, then centres it. A 1280 screen width with a 640 video
	 * width gives a left margin of 320; a video larger than the screen gets negative margins.
	 */
	private void onSetRealScreen(boolean full) {
		RelativeLayout.LayoutParams params = null;
		int rawWidth = mMediaPlayer.getVideoWidth();
		int rawHeight = mMediaPlayer.getVideoHeight();
		if (getWindowManager().getDefaultDisplay().getWidth() == 480) {
			rawWidth = 425;
			rawHeight = 480;
		}

		Log.d(TAG, rawWidth + "rawWidth");
		Log.d(TAG, rawHeight + "rawHeight");

		if (full) {
			rawWidth = screenWidth;
			rawHeight = screenHeight;
		}
		params = new RelativeLayout.LayoutParams(rawWidth, rawHeight);

		Log.d(TAG, screenWidth+"==");
		Log.d(TAG, rawWidth+"===");


		params.leftMargin = (screenWidth - rawWidth) / 2;
		params.topMargin = (screenHeight - rawHeight) / 2;
		surfaceViewall.setLayoutParams(params);
		surfaceViewall.getHolder().setFixedSize(rawWidth, rawHeight);
		relativeLayout.updateViewLayout(surfaceViewall, params);

	}

	/**
	 * Message 14 hides the surface and releases the player without saving position, so a later
	 * continueVideo takes its position-is-0 branch unless a surface destroy saved one.
	 */
	public void pauseVideo() {
		Log.d(TAG, "pauseVideo");
		pauseVideo = true;
		Message msg = new Message();
		msg.what = 14;
		mHandler.sendMessage(msg);

	}

	/**
	 * With a saved position, 10 re-shows the surface and surfaceCreated resumes play at that
	 * offset. Otherwise a full-screen session only clears its flag, and inline mode sends 19 to
	 * re-show the surface unless the video already completed.
	 */
	public void continueVideo() {
		Log.d(TAG, "continueVideo");
		pauseVideo = false;
		if (position > 0) {
			Message msg = new Message();
			msg.what = 10;
			mHandler.sendMessage(msg);
		} else {
			if (isPlayActivity) {
				isPlayActivity = false;
			} else {
				Message msg1 = new Message();
				msg1.what = 19;
				mHandler.sendMessage(msg1);
			}
		}
	}

	/**
	 * Message 18 hides the surface and overlay but keeps the player object.
	 */
	public void stopVideo() {
		Log.d(TAG, "stopVideo");
		Message msg = new Message();
		msg.what = 18;
		mHandler.sendMessage(msg);
	}

	private boolean isPlay = false;

	/**
	 * Runs from the inline play button; it swaps the button for the spinner and starts at the
	 * saved position. imageButton and bar come from initVideoO, which must run first.
	 */
	public void playVideo() {
		isPlay = true;
		imageButton.setVisibility(imageButton.GONE);
		bar.setVisibility(bar.VISIBLE);
		Log.d(TAG, "playVideo");
		start(position);
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		// Scratch field reused by the cases that read a String payload.
		String con = "";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String[] str;
			int height = getWindowManager().getDefaultDisplay().getHeight();
			int width = getWindowManager().getDefaultDisplay().getWidth();
			Toast toast;
			switch (msg.what) {

			case 1:
				// 分享成功提示
				con = (String) msg.obj;
				Toast.makeText(ApplicationDemo.this, con, Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				// 分享失败提示
				con = (String) msg.obj;
				Toast.makeText(ApplicationDemo.this, con, Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				// 初始化报名表单
				mGLView.setVisibility(View.INVISIBLE);
				// The form is inflated afresh each time, so its fields are reloaded from
				// "joinData" below and earlier views are dropped.
				edit_msg = getLayoutInflater().inflate(R.layout.edit_msg,
						null);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				LinearLayout titleRelativeLayout = (LinearLayout) edit_msg
						.findViewById(R.id.rr_edit);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Displays 480 pixels wide or less put the title 3% of the screen height from the
				// top; wider ones use 6%.
				if (getWindowManager().getDefaultDisplay().getWidth() <= 480) {
					layoutParams.topMargin = (int) (dm.heightPixels * 0.03);
				} else {
					layoutParams.topMargin = (int) (dm.heightPixels * 0.06);
				}
				layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
				titleRelativeLayout.setLayoutParams(layoutParams);
				name = (EditText) edit_msg.findViewById(R.id.name);
				phone = (EditText) edit_msg.findViewById(R.id.phone);
				email = (EditText) edit_msg.findViewById(R.id.email);
				address = (EditText) edit_msg.findViewById(R.id.address);
				commit = (Button) edit_msg.findViewById(R.id.btn_commit);
				back = (ImageView) edit_msg.findViewById(R.id.back);
				back.setOnClickListener(ApplicationDemo.this);
				commit.setOnClickListener(ApplicationDemo.this);
				// Re-enables submit, which the commit handler disables while a request is in
				// flight.
				commit.setClickable(true);
				// 重新读取数据
				SharedPreferences preferences = getSharedPreferences(
						"joinData", Context.MODE_PRIVATE);
				name.setText(preferences.getString("name", ""));
				phone.setText(preferences.getString("phone", ""));
				email.setText(preferences.getString("emali", ""));
				address.setText(preferences.getString("address", ""));
				framelayout.addView(edit_msg);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 切换输入法键盘
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);

				break;
			case 4:
				// 报名结果提示
				final int result_ = msg.arg1;

				dialog = new Dialog(ApplicationDemo.this, R.style.dialog);
				join_msg = getLayoutInflater().inflate(R.layout.about, null);
				TextView tv = (TextView) join_msg.findViewById(R.id.text_tishi);
				Button bt = (Button) join_msg.findViewById(R.id.btn_back);
				bt.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						mGLView.setVisibility(View.VISIBLE);
						framelayout.removeView(edit_msg);

						// The native call returns the text shown in jifen_text; the view is read
						// from the field at click time, so it is the one inflated further down in
						// this case.
						j_jifen = inputTextFinish(1, result_);
						TextView t = (TextView) jifen_title
								.findViewById(R.id.jifen_text);
						t.setText(j_jifen);
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						framelayout.addView(jifen_title, params);

					}
				});

				if (width == 320) {
					bt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_back_320x480));
				} else if (width == 720) {
					bt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_back_1280x720));
				} else {
					bt.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.btn_back));
				}
				// In exchange mode a 200 reply starts polling 2 s later and every 2 s after, and
				// handler case 1 shows the outcome; otherwise the form is saved and the result
				// shown at once.
				if(isOnline == 2)
				{
					if (result_ == 200) {
						timer = new Timer();
						onLineTask = new MyOnlineTimerTask();
						nowTime = System.currentTimeMillis();
						timer.schedule(onLineTask, 2000, 2000);
					} else {
						tv.setText("报名失败");
						dialog.setContentView(join_msg);
						dialog.show();
					}
				}else{
					if (result_ == 200) {
						SharedPreferences preferences1 = getSharedPreferences(
								"joinData", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = preferences1.edit();
						editor.putString("name", name.getText().toString());
						editor.putString("phone", phone.getText().toString());
						editor.putString("emali", email.getText().toString());
						editor.putString("address", address.getText()
								.toString());
						editor.commit();
						tv.setText("报名成功");
						commonEventOne("EventRegistrationSuccess",activityid);
						dialog.setContentView(join_msg);
						dialog.show();
					} else {
						tv.setText("报名失败");
						dialog.setContentView(join_msg);
						dialog.show();
					}
				}

				// Inflated now but added to framelayout only when the dialog button is pressed;
				// case 5 removes it.
				jifen_title = getLayoutInflater().inflate(R.layout.jifen_title,
						null);
				View rl_view = jifen_title.findViewById(R.id
						.rl);
				RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) rl_view
						.getLayoutParams();

				ImageView iv = (ImageView) jifen_title.findViewById(R.id
						.jifen_title);
				int w = getWindowManager().getDefaultDisplay().getWidth();
				// Each supported width gets its own badge image and margins; widths not listed
				// keep the layout's defaults.
				if (w == 540) {
					iv.setImageResource(R.drawable.jifen_540);
				}
				if (w == 320) {
					layoutParams1.rightMargin = 20;
					layoutParams1.topMargin = 29;
					rl_view.setLayoutParams(layoutParams1);
				}
				if (w == 720 || w == 800) {
					layoutParams1.rightMargin = 23;
					layoutParams1.topMargin = 27;
					rl_view.setLayoutParams(layoutParams1);
					iv.setImageResource(R.drawable.jifen_720);
				}
				if (w == 1080) {
					layoutParams1.rightMargin = 23;
					layoutParams1.topMargin = 27;
					rl_view.setLayoutParams(layoutParams1);
					iv.setImageResource(R.drawable.jifen_1080);
				}

				break;
			case 5:
				// 移除积分标题
				framelayout.removeView(jifen_title);
				break;

			case 7:
				// 初始化Video
				con = (String) msg.obj;
				// Fields in order are url, controlstyle, x, y, w, h, as packed by initVideo.
				str = con.split(",");
				initVideoO(str[0], Integer.parseInt(str[1]),
						Integer.parseInt(str[2]), Integer.parseInt(str[3]),
						Integer.parseInt(str[4]), Integer.parseInt(str[5]));
				break;
			case 8:
				// 分享
				con = (String) msg.obj;
				str = con.split(",");
				shareInitO(str[0], Float.valueOf(str[1]),
						Float.valueOf(str[2]), Float.valueOf(str[3]),
						Float.valueOf(str[4]));

				break;

			case 30:
				// 设置edittext text内容
				con = (String) msg.obj;
				editText.setText(con);

				break;
			case 10:
				// 继续播放
				playrelativeLayoutView.setVisibility(View.VISIBLE);
				surfaceViewall.setLayoutParams(layoutParams2);
				surfaceViewall.setVisibility(FrameLayout.VISIBLE);
				mGLView.setVisibility(View.VISIBLE);
				mGLView.setZOrderMediaOverlay(true);
				surfaceViewall.setZOrderOnTop(true);
				bar.setVisibility(bar.VISIBLE);
				
				break;
			case 11:
				// 微博分享
				switch ((Integer) msg.obj) {
				case 1: // 新浪
					if (needsSinaAuth) {
						authSina();
					} else {
						Thread thread1 = new Thread(new Runnable() {
							@Override
							public void run() {
								share2SinaWeibo();
							}

						});
						thread1.start();
					}
					break;
				case 2: // 腾讯
					if (needsTencentAuth) {
						authTencent();
					} else {
						Thread thread2 = new Thread(new Runnable() {
							@Override
							public void run() {
								share2TencentWeibo();
							}
						});

						thread2.start();
					}
					break;
				case 3: // 人人
					if (isRenRenAuthed) {
						authRenren();
					} else {
						Thread thread3 = new Thread(new Runnable() {
							@Override
							public void run() {
								share2Renren();
							}
						});
						thread3.start();
					}

					break;
				case 4:// 开心
					if (isKaiXinAuthed) {
						authKaixin();
					} else {
						Thread thread4 = new Thread(new Runnable() {
							@Override
							public void run() {
								share2KaiXin();
							}
						});
						thread4.start();
					}

					break;
				case 5://搜狐
					if(isSoHuAuthed){
						authSoHu();
					}else{
						Thread thread5 = new Thread(new Runnable() {
							@Override
							public void run() {
								share2Sohu();
							}
						});
						thread5.start();
					}
					break;
				case 6://豆瓣
					if(isDoubanAuthed){
						authDouBan();
					}else{
						 Thread thread6 = new Thread(new Runnable() {
							@Override
							public void run() {
								share2Douban();
							}
						});
						thread6.start();
					}
					break;
				}
				break;
			case 13:
				// 移除分享编辑框
				framelayout.removeView(editShareView);
				break;

			case 14:
				// 暂停并释放播放器
				playrelativeLayoutView.setVisibility(View.GONE);
				surfaceViewall.setVisibility(FrameLayout.INVISIBLE);
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}

				break;

			case 15:
				if (!isCompletion && layoutParams2 != null) {
					playrelativeLayoutView.setVisibility(View.VISIBLE);
					surfaceViewall.setLayoutParams(layoutParams2);
					surfaceViewall.setVisibility(FrameLayout.VISIBLE);
					bar.setVisibility(bar.VISIBLE);
				}
				break;

			case 16:
				// Update progress is in bytes; 512 of 2048 gives 0.25 and so 25%. At full size the
				// package installer opens on the file named by "filename" in "data" preferences,
				// in the external storage root.
				download_progressbar.setProgress(msg.getData().getInt("size"));
				float num = (float) download_progressbar.getProgress()
						/ (float) download_progressbar.getMax();
				int result = (int) (num * 100); // 计算进度
				if ("1".equals(toStyleLayer)) {
					downAppSize(result,3);
				} else if ("2".equals(toStyleLayer)) {
					downAppSize(result,4);
				}
				resultView.setText(result+ "%");
				if (download_progressbar.getProgress() == download_progressbar
						.getMax()) {
					mGLView.setClickable(true);
					SharedPreferences settings = getSharedPreferences("data",
							Context.MODE_PRIVATE);
					String fileName = settings.getString("filename", "");

					if ("1".equals(toStyleLayer)) {
						dialogStop(3);
					} else if ("2".equals(toStyleLayer)) {
						dialogStop(4);
					}

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory(), fileName)),
							"application/vnd.android.package-archive");
					startActivity(intent);
					// The process ends right after the installer intent is sent, so nothing queued
					// after this message runs.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				break;
			case 17:
				// 更新app
				mGLView.setClickable(false);
				con = (String) msg.obj;
				// Payload is url&&filesize&&style. A filesize field of "1" opens the URL in a
				// browser; anything else fetches the real file address from that URL on a worker
				// thread and downloads it into external storage.
				str = con.split("&&");
				String s = str[1];
				toStyleLayer = str[2];
				if (s.equals("1")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(str[0]);
					intent.setData(content_url);
					startActivity(intent);
				} else {
					isAppDownload = true;
					final String[] update = str;
					// 取文件地址要联网，不能在主线程做
					new Thread(new Runnable() {
						@Override
						public void run() {
							String path = getFileName(update[0]);
							// download inflates and adds views, so it is posted back to this
							// handler instead of being run on the fetch thread.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									download(path, Environment.getExternalStorageDirectory(),
											Integer.parseInt(update[1]), isAppDownload,"",false);
								}
							});
						}
					}).start();
				}
				break;
			case 18:
				// 播放结束后隐藏
				playrelativeLayoutView.setVisibility(View.GONE);
				surfaceViewall.setVisibility(FrameLayout.INVISIBLE);

				break;
			case 19:
				if (!isCompletion && layoutParams2 != null) {
					playrelativeLayoutView.setVisibility(View.VISIBLE);
					surfaceViewall.setLayoutParams(layoutParams2);
					surfaceViewall.setVisibility(FrameLayout.VISIBLE);
				}
				break;
			case 20:
				surfaceViewall.setVisibility(FrameLayout.INVISIBLE);
				break;
			case 21:
				surfaceViewall.setVisibility(FrameLayout.INVISIBLE);

				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				break;
			case 22:
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(h,
						withs);
				relativeLayout.setLayoutParams(fl);
				layoutParams2 = new RelativeLayout.LayoutParams(h, withs);
				layoutParams2.leftMargin = x;
				layoutParams2.topMargin = y;
				surfaceViewall.setLayoutParams(layoutParams2);
				surfaceViewall.setVisibility(FrameLayout.VISIBLE);
				break;
			case 23:
				if (isPlayActivity) {
					getVolume();
					volumebar.invalidate();
				}
				break;

			case 24:
				str = ((String) msg.obj).split("&&");
				// The package is saved as Resources.zip; updateResouse set isAppDownload false, so
				// progress comes back as message 25.
				download(str[0], new File(resousePath + "/MovieGetTalent/download"), Integer.parseInt(str[1]),isAppDownload,"Resources.zip",false);
				break;
			case 25:
				download_progressbar.setProgress(msg.getData().getInt("size"));
				float numResouse = (float) download_progressbar.getProgress()
						/ (float) download_progressbar.getMax();
				int resultResouse = (int) (numResouse * 100); // 计算进度
				downAppSize(resultResouse,2);
				resultView.setText(resultResouse + "%");
				// Only the final report, where progress equals max, checks the MD5; a match unzips
				// into the versioned folder, then the database copy, hide, dialogStop(2) and
				// success code 1 follow. A mismatch reports 0.
				if (download_progressbar.getProgress() == download_progressbar
						.getMax()) {
					File sourceFile = new File(resousePath+ "/MovieGetTalent/download/Resources.zip");
					try {
						String md5Util = MD5Util.getFileMD5String(sourceFile);
						if(md5Util.equals(resouseBean.MD5)){
							// MD5一致，解压资源包
							try {
								CommonUtils.upZipFile(sourceFile, resousePath+"/MovieGetTalent/"+CommonUtils.getVersionName(ApplicationDemo.this)+"/");
							} catch (ZipException e) {
								callDownFinish(5);
								break;
							} catch (IOException e) {
								callDownFinish(6);
								break;
							}
							initPosition();
							downloadRelativeLayout.setVisibility(View.INVISIBLE);
							dialogStop(2);
							Log.d(TAG, "解码成功");
							callDownFinish(1);
							Log.d(TAG, "downFinish成功");
						}else{
							Log.d(TAG, "解压包MD5值不一致");
							callDownFinish(0);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case 26:
				Log.d(TAG, "26");
				str = ((String) msg.obj).split("&&");
				Log.d(TAG,resouseBean.toString());
				
				// First step of the resource chain: 26 downloads the XML, 27 checks it and starts
				// the zip, 24 downloads the zip, 25 verifies and unpacks it.
				xmlDownload(str[0], new File(resousePath+ "/MovieGetTalent/"+CommonUtils.getVersionName(ApplicationDemo.this) +"/xmlMD5"), Integer.parseInt(str[1]),isAppDownload,"resData.xml",false);
				break;
            case 27:
            	int xmlDownSize = msg.getData().getInt("size");
            	// Acts only when the reported size equals xmlSize exactly, so partial progress
            	// reports pass through without effect; a non-numeric xmlSize throws here.
            	if(xmlDownSize == Integer.parseInt(resouseBean.xmlSize)){
            		try {
						String md5Util = MD5Util.getFileMD5String(new File(resousePath+ "/MovieGetTalent/"+CommonUtils.getVersionName(ApplicationDemo.this) +"/xmlMD5/resData.xml"));
						if(md5Util.equals(resouseBean.xmlMD5)){
							Log.d(TAG, "md5Util");

							// After the XML checksum matches, the xmlMD5 folder is copied into the
							// app data directory and the zip download begins; a mismatch reports 3
							// instead.
							CommonUtils.copyFolder(resousePath+ "/MovieGetTalent/"+CommonUtils.getVersionName(ApplicationDemo.this) +"/xmlMD5", getFilesDir().getParentFile().getPath());
							downloadResouse(resouseBean);
						}else{
							callDownFinish(3);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
            	}
				break;
			case 28:
				toast = Toast.makeText(ApplicationDemo.this, "您的手机不能上网，请检查网络", Toast.LENGTH_LONG);
				// The toast sits at 70% of the screen height, e.g. 560 pixels down on an 800-high
				// display.
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, (int)(height*0.7));
				toast.show();
				break;
			case 29:
				callDownFinish(msg.getData().getInt("errorCount"));
				break;
			case 36:
				String url = msg.getData().getString("sizes");
				isAppDownload = true;
				// Downloads go to external storage when a card is present, else to the app's
				// private directory, which gets chmod 771 on its MovieGetTalent folder first.
				if(CommonUtils.ExistSDCard()){//SD存在
					sdPath =  Environment.getExternalStorageDirectory().getPath();
					resousePath = sdPath;
				} else {
					memPath = getFilesDir().getParentFile().getPath();
					resousePath = memPath;
					try {
						String command = "chmod 771 "+resousePath+"/MovieGetTalent" ;
						Runtime runtime = Runtime.getRuntime();
						runtime.exec(command);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// isapp true routes progress to case 37, and length 1 is passed as the expected
				// size.
				download(url, new File(resousePath + "/MovieGetTalent/appdownload"), 1,isAppDownload,"",true);
				break;
			case 37:
				download_progressbar.setProgress(msg.getData().getInt("appsize"));
				float numapp = (float) download_progressbar.getProgress()
						/ (float) download_progressbar.getMax();
				// Same percentage arithmetic as case 16; at completion the file in appdownload
				// gets chmod 075 when no card exists, then the package installer opens on it.
				int resultapp = (int) (numapp * 100); // 计算进度
				downAppSize(resultapp,1);
				resultView.setText(resultapp + "%");
				if (download_progressbar.getProgress() == download_progressbar
						.getMax()) {
					mGLView.setClickable(true);
					dialogStop(1);
					downLoadView.setVisibility(View.INVISIBLE);
					SharedPreferences settings = getSharedPreferences("data",Context.MODE_PRIVATE);
					String fileName = settings.getString("filename", "");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					if(!CommonUtils.ExistSDCard()){
						try {
							String command = "chmod 075 "+resousePath+"/MovieGetTalent/appdownload/"+fileName ;
							Runtime runtime = Runtime.getRuntime();
							runtime.exec(command);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					Log.d("tttt", resousePath+"/MovieGetTalent/appdownload/"+fileName);
					intent.setDataAndType(
							Uri.fromFile(new File(resousePath+"/MovieGetTalent/appdownload/"+fileName)),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
				break;
			}
		}

	};
	/**
	 * With download's isapp argument this picks the progress code: true and isapp give 37, true
	 * alone gives 16, false gives 25. updateResouse sets it false; cases 17 and 36 set it true.
	 */
	private boolean isAppDownload = true;

	/**
	 * Surface used as the video output. Its holder callbacks tie playback to surface lifetime:
	 * destroy saves the offset and drops the player, and create restarts from that offset.
	 */
	class MyView extends GLSurfaceView implements SurfaceHolder.Callback {

		SurfaceHolder holder = getHolder();

		@SuppressWarnings("deprecation")
		public MyView(Context context) {
			super(context);

			holder.addCallback(this);
			holder.setFixedSize(100, 100);
			holder.setKeepScreenOn(true);
			// Push-buffer surfaces are needed on older Android versions for MediaPlayer output;
			// the call is deprecated and ignored on newer releases.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			Log.d(TAG, "surfaceCreated");
			// start gives the offset to PreparedListener before position is reset to 0, so the
			// seek still happens after prepare.
			if (position > 0) {
				Log.d(TAG, "surfaceCreated"+position);

				start(position);
				position = 0;
			} else {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setDisplay(holder);
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			Log.d(TAG, "surfaceDestroyed");
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				Log.d(TAG, "surfaceDestroyed_start");
				position = mMediaPlayer.getCurrentPosition();
				Log.d(TAG, "surfaceDestroyed"+position);
				mMediaPlayer.stop();
				// One device model skips release; the reference is dropped either way, and the
				// next start creates a new player.
				if (!MobileInfoUtils.getMODEL().equals("HUAWEI C8860E")) {
					mMediaPlayer.release();
				}
				mMediaPlayer = null;
				Log.d(TAG, "surfaceDestroyed_end");
			}
		}
	}

	/**
	 * Completes a start: in full-screen mode it hides the loading panel, shows controls and
	 * schedules the 250 ms task, then starts playback and seeks to the saved offset when above 0.
	 */
	private final class PreparedListener implements MediaPlayer.OnPreparedListener {
		private int pos;

		public PreparedListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			Log.d(TAG, "onPrepared");

			if (isPlayActivity) {
				loadingRelativeLayout.setVisibility(View.GONE);
				ctrlRelativeLayout.setVisibility(View.VISIBLE);
				try {
					// Scheduling the same task twice throws IllegalStateException, which happens
					// when onCompletion replays after an error within one session.
					mTimer.schedule(mTimerTask, 0, 250);
				} catch (IllegalStateException e) {
					// 出错重播时任务已在计时
				}

			} else {
				bar.setVisibility(bar.GONE);
			}
			mp.start();
			Log.d(TAG, "onPrepared_end");
			if (pos > 0) {
				mp.seekTo(pos);
				pos = 0;
			}

		}

	}

	/**
	 * 微博分享接口
	 */

	public void doBlogShare(String text, String stype ,int type) {
		Log.d(TAG, "doBlogShare");
		shareText = text;
		Message msg = new Message();
		msg.what = 11;
		msg.obj = type;
		mHandler.sendMessage(msg);
	}

	private String shareText;

	/**
	 * On success the channel is recorded, the returned token and expiry are stored on the Weibo
	 * singleton with SnsConfigs.CONSUMER_SECRET, and the flag is cleared so the next request
	 * shares instead of binding.
	 */
	private void authSina() {
		CMSnsService.oauthSina(weibo,this, new WeiboDialogListener() {
			@Override
			public void onComplete(Bundle values) {

				if (!authedShareRoads.contains(CMSnsService.SHARE_TO.SINA
						.ordinal())) {
					authedShareRoads
							.add(CMSnsService.SHARE_TO.SINA.ordinal());
				}

				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				AccessToken accessToken = new AccessToken(token,
						SnsConfigs.CONSUMER_SECRET);
				accessToken.setExpiresIn(expires_in);
				Weibo.getInstance().setAccessToken(accessToken);
				needsSinaAuth = false;
				Toast.makeText(ApplicationDemo.this, "绑定成功，请点击分享",
						Toast.LENGTH_SHORT).show();
				commonEventOne("WeiBoBinding","1");
			}

			@Override
			public void onCancel() {
				Toast.makeText(getApplicationContext(),
						 "认证取消", Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(getApplicationContext(), "Auth exception : "
						+ e.getMessage(), Toast.LENGTH_LONG).show();
				Log.d(TAG, e.getMessage());
			}

			@Override
			public void onError(DialogError e) {
				Toast.makeText(getApplicationContext(),
						"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * Success records the channel, clears its flag and stores the nickname in "nick" preferences
	 * for later share reports; the other callbacks leave state unchanged, so binding can be
	 * retried.
	 */
	private void authTencent() {
		CMSnsService.oauthTenc(this, new WeiboDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				if (!authedShareRoads.contains(CMSnsService.SHARE_TO.TENC
						.ordinal())) {
					authedShareRoads
							.add(CMSnsService.SHARE_TO.TENC.ordinal());
				}
				needsTencentAuth = false;
				getTencentNick();
				Toast.makeText(ApplicationDemo.this, "绑定成功，请点击分享",
						Toast.LENGTH_SHORT).show();
				commonEventOne("WeiBoBinding","6");
			}

			@Override
			public void onWeiboException(WeiboException e) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Clearing isRenRenAuthed is what makes case 11 share on the next request instead of opening
	 * this dialog again.
	 */
	private void authRenren() {
		CMSnsService.oauthRenren(renren, this, new RenrenAuthListener() {
			@Override
			public void onComplete(Bundle values) {
				if (!authedShareRoads.contains(CMSnsService.SHARE_TO.RENR
						.ordinal())) {
					authedShareRoads
							.add(CMSnsService.SHARE_TO.RENR.ordinal());
				}
				isRenRenAuthed = false;
				getRenRenNick();
				Toast.makeText(ApplicationDemo.this, "绑定成功，请点击分享",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onRenrenAuthError(RenrenAuthError renrenAuthError) {

			}

			@Override
			public void onCancelLogin() {

			}

			@Override
			public void onCancelAuth(Bundle values) {
			}
		});
	}

	/**
	 * Like the Renren path; the nickname lookup writes the "kaixin" key read by share2KaiXin.
	 */
	private void authKaixin() {
		CMSnsService.oauthKaixin(kaixin, this, new KaixinAuthListener() {

			@Override
			public void onAuthComplete(Bundle bundle) {
				if (!authedShareRoads.contains(CMSnsService.SHARE_TO.KAIXIN
						.ordinal())) {
					authedShareRoads.add(CMSnsService.SHARE_TO.KAIXIN
							.ordinal());
				}
				isKaiXinAuthed = false;
				getKaiXinNick();
				Toast.makeText(ApplicationDemo.this, "绑定成功，请点击分享",
						Toast.LENGTH_SHORT).show();
				commonEventOne("WeiBoBinding","3");
			}

			@Override
			public void onAuthError(KaixinAuthError kaixinAuthError) {

			}

			@Override
			public void onAuthCancelLogin() {

			}

			@Override
			public void onAuthCancel(Bundle bundle) {
			}
		});
	}

	/**
	 * Success records the channel and clears isDoubanAuthed; no nickname is fetched, so
	 * share2Douban reads a "douban" value only if something else stored it.
	 */
	private void authDouBan() {
		CMSnsService.oauthDouBan(this, new WeiboDialogListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				
			}
			
			@Override
			public void onError(DialogError e) {
				
			}
			
			@Override
			public void onComplete(Bundle values) {
				if (!authedShareRoads.contains(CMSnsService.SHARE_TO.DOUBAN
						.ordinal())) {
					authedShareRoads.add(CMSnsService.SHARE_TO.DOUBAN
							.ordinal());
				}
				isDoubanAuthed = false;
				Toast.makeText(ApplicationDemo.this, "绑定成功，请点击分享",
						Toast.LENGTH_SHORT).show();
				commonEventOne("WeiBoBinding","8");
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	
	/**
	 * Success records the channel and clears isSoHuAuthed; unlike the other channels no click
	 * event is logged.
	 */
	private void authSoHu(){
		CMSnsService.oauthSohu(this, new WeiboDialogListener() {
			
			@Override
			public void onWeiboException(WeiboException e) {
				
			}
			
			@Override
			public void onError(DialogError e) {
				
			}
			
			@Override
			public void onComplete(Bundle values) {
				if (!authedShareRoads.contains(CMSnsService.SHARE_TO.SOUHU
						.ordinal())) {
					authedShareRoads.add(CMSnsService.SHARE_TO.SOUHU
							.ordinal());
				}
				isSoHuAuthed = false;
				Toast.makeText(ApplicationDemo.this, "绑定成功，请点击分享",
						Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onCancel() {
				
			}
		});
	}
	

	/**
	 * For all six flags, true means case 11 opens the channel's binding dialog and false means it
	 * shares; only successful auth callbacks set them false.
	 */
	private boolean needsSinaAuth = true;
	private boolean needsTencentAuth = true;
	private boolean isRenRenAuthed = true;
	private boolean isKaiXinAuthed = true;
	private boolean isSoHuAuthed = true;
	private boolean isDoubanAuthed = true;
	private Weibo weibo;
	/**
	 * Posts asynchronously; the listener methods run later with the outcome, and success reports
	 * to native with a timestamp from CommonUtils.getCDREventTs and the stored "sina" nickname.
	 */
	private void share2SinaWeibo() {
		try {
			CMSnsService.share2Sinaweibo(weibo, this, shareText, "",
					new AsyncWeiboRunner.RequestListener() {
						@Override
						public void onIOException(IOException e) {
							shareFailRoadIds
									.add(CMSnsService.SHARE_TO.SINA.ordinal());

						}
						@Override
						public void onError(WeiboException error) {
							error.printStackTrace();
							shareFailRoadIds
									.add(CMSnsService.SHARE_TO.SINA.ordinal());
							shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
						}
						@Override
						public void onComplete(String response) {//分享成功
							shareSuccessRoadIds
									.add(CMSnsService.SHARE_TO.SINA.ordinal());
							SharedPreferences sharedPreferences = getSharedPreferences("nick",Context.MODE_PRIVATE);
							blogShareFinish(true,"新浪",CommonUtils.getCDREventTs(String.valueOf(System.currentTimeMillis())),sharedPreferences.getString("sina",""));
							shareMessage("恭喜您分享成功，每天每个渠道最高可获得1个金币的奖励哦", SHARE_SUCCESS);
						}
					});
		} catch (WeiboException e) {
			shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
			e.printStackTrace();
		}

	}

	private void share2TencentWeibo() {
		boolean isSuccess = CMSnsService.share2TencentWeibo(this,shareText, "");
		// The share call has already run before this test, so identical text is still sent yet
		// reported as a failure; oldContent changes only when the text differs.
		if(oldContent.equals(shareText)){//两次分享内容一致
			shareFailRoadIds.add(CMSnsService.SHARE_TO.TENC.ordinal());
			shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
		}else{
			oldContent = shareText;
			if(isSuccess){
				shareSuccessRoadIds
						.add(CMSnsService.SHARE_TO.TENC.ordinal());
				SharedPreferences sharedPreferences = getSharedPreferences("nick",Context.MODE_PRIVATE);
				blogShareFinish(true,"腾讯",CommonUtils.getCDREventTs(String.valueOf(System.currentTimeMillis())),sharedPreferences.getString("tencent",""));
				shareMessage("恭喜您分享成功，每天每个渠道最高可获得1个金币的奖励哦", SHARE_SUCCESS);
				
			}else{
				shareFailRoadIds
						.add(CMSnsService.SHARE_TO.TENC.ordinal());
				shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
			}
		}
	}

	private void share2Renren() {
		try {
			// Posts with a fixed link and the share text; a WeiboException is only printed, so
			// neither list changes and no toast appears.
			boolean isSuccess = CMSnsService.shareNewMessage2Renren(renren, "http://rrurl.cn/7Spirn", shareText);
			if (isSuccess) {
				shareSuccessRoadIds.add(CMSnsService.SHARE_TO.RENR
						.ordinal());
				SharedPreferences sharedPreferences = getSharedPreferences("nick",Context.MODE_PRIVATE);
				blogShareFinish(true,"人人",CommonUtils.getCDREventTs(String.valueOf(System.currentTimeMillis())),sharedPreferences.getString("renren",""));
				shareMessage("恭喜您分享成功，每天每个渠道最高可获得1个金币的奖励哦", SHARE_SUCCESS);
			} else {
				shareFailRoadIds.add(CMSnsService.SHARE_TO.RENR
						.ordinal());
				shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
			}
		} catch (WeiboException e) {
			e.printStackTrace();
		}
	}

	private void share2KaiXin() {
		// Blocking call on the case 11 worker thread; its boolean alone decides success or
		// failure.
		boolean isSuccess = CMSnsService.share2kaixin(kaixin, this,shareText);
		if (isSuccess) {
			shareSuccessRoadIds
					.add(CMSnsService.SHARE_TO.KAIXIN.ordinal());
			SharedPreferences sharedPreferences = getSharedPreferences("nick",Context.MODE_PRIVATE);
			blogShareFinish(true,"开心",CommonUtils.getCDREventTs(String.valueOf(System.currentTimeMillis())),sharedPreferences.getString("kaixin",""));
			shareMessage("恭喜您分享成功，每天每个渠道最高可获得1个金币的奖励哦", SHARE_SUCCESS);
		} else {
			shareFailRoadIds.add(CMSnsService.SHARE_TO.KAIXIN
					.ordinal());
			shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
		}

	}

	private void share2Sohu() {
		boolean isSuccess = CMSnsService.share2Sohu(this, shareText, "");
		if(isSuccess){
			shareSuccessRoadIds
					.add(CMSnsService.SHARE_TO.SOUHU.ordinal());
			SharedPreferences sharedPreferences = getSharedPreferences("nick",Context.MODE_PRIVATE);
			// The nickname key here is "souho"; the value is whatever was stored under it, or
			// empty.
			blogShareFinish(true,"搜狐微博",CommonUtils.getCDREventTs(String.valueOf(System.currentTimeMillis())),sharedPreferences.getString("souho",""));
			shareMessage("恭喜您分享成功，每天每个渠道最高可获得1个金币的奖励哦", SHARE_SUCCESS);
		}else{
			shareFailRoadIds
					.add(CMSnsService.SHARE_TO.SOUHU.ordinal());
			shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
		}
	}
	
	private void share2Douban() {
		boolean isSuccess = CMSnsService.share2Douban(this, shareText, "");
		if(isSuccess){
			shareSuccessRoadIds
					.add(CMSnsService.SHARE_TO.DOUBAN.ordinal());
			SharedPreferences sharedPreferences = getSharedPreferences("nick",Context.MODE_PRIVATE);
			blogShareFinish(true,"豆瓣",CommonUtils.getCDREventTs(String.valueOf(System.currentTimeMillis())),sharedPreferences.getString("douban",""));
			shareMessage("恭喜您分享成功，每天每个渠道最高可获得1个金币的奖励哦", SHARE_SUCCESS);
		}else{
			shareFailRoadIds
					.add(CMSnsService.SHARE_TO.DOUBAN.ordinal());
			shareMessage("分享暂未成功，请稍后再试。每天每个渠道最高可获得1个金币的奖励哦", SHARE_FAILE);
		}
	}

	/**
	 * One ordinal is appended per share attempt, duplicates allowed; worker threads write these
	 * lists.
	 */
	ArrayList<Integer> shareSuccessRoadIds = new ArrayList<Integer>();
	ArrayList<Integer> shareFailRoadIds = new ArrayList<Integer>();

	/**
	 * what is SHARE_SUCCESS or SHARE_FAILE, which mHandler case 1 or 2 turns into a toast; posting
	 * keeps the toast on the main thread.
	 */
	private void shareMessage(String text, int what) {
		Message msg = new Message();
		msg.what = what;
		msg.obj = text;
		mHandler.sendMessage(msg);
	}

	private EditText name;
	private EditText phone;
	private EditText email;
	private EditText address;
	private Button commit;
	private ImageView back;
	private View edit_msg;
	private View join_msg;
	private View dialogView;
	private TextView errorView;

	/**
	 * Replaces the dialog field with a single-message dialog whose button only dismisses it.
	 */
	private void getDialog(String str) {
		dialog = new Dialog(this, R.style.dialog);
		dialogView = getLayoutInflater().inflate(R.layout.about, null);
		errorView = (TextView) dialogView.findViewById(R.id.text_tishi);
		errorView.setText(str);
		Button bt = (Button) dialogView.findViewById(R.id.btn_back);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(dialogView);
		dialog.show();
	}

	/**
	 * Message 5 removes the points badge added by the registration dialog.
	 */
	public void delJifenTitle() {
		mHandler.sendMessage(mHandler.obtainMessage(5));
	}

	/**
	 * Runs during the auth success callback; any failure is only printed, leaving the earlier
	 * "tencent" nickname in place.
	 */
	private void getTencentNick() {
		try {
			String str = CMSnsService.getTencentUserInfo(this);
			String nick = ResponseJsonParser.getQqWeiboMessage(str).data.nick;
			SharedPreferences.Editor editor = getSharedPreferences("nick", Context.MODE_PRIVATE).edit();
			editor.putString("tencent", nick);
			editor.commit();
			Log.d(TAG, nick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getRenRenNick() {
		try {
			String str = CMSnsService.getRenRenUserInfo(renren);
			String nick = ResponseJsonParser.getRenRenWeiboMessage(str).name;
			SharedPreferences.Editor editor = getSharedPreferences("nick", Context.MODE_PRIVATE).edit();
			editor.putString("renren", nick);
			editor.commit();
			Log.d(TAG, nick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getKaiXinNick() {
		try {
			String str = CMSnsService.getKaiXinUserInfo(kaixin, this);
			String nick = ResponseJsonParser.getKaiXinWeiboMessage(str).name;
			SharedPreferences.Editor editor = getSharedPreferences("nick", Context.MODE_PRIVATE).edit();
			editor.putString("kaixin", nick);
			editor.commit();
			Log.d(TAG, nick);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Shared click handler for the form buttons, the full-screen back button, the inline play
		// button and the fit toggle.
		switch (v.getId()) {

		case R.id.back:// 取消按钮
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// 隐藏软键盘
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
			mGLView.setVisibility(View.VISIBLE);
			framelayout.removeView(edit_msg);
			// Code 0 tells native code the form was abandoned; the submit path reports 1 with the
			// server flag instead.
			inputTextFinish(0, 0);
			break;

		case R.id.btn_commit:
			String str = null;
			dialog = new Dialog(this, R.style.dialog);
			join_msg = getLayoutInflater().inflate(R.layout.about, null);
			TextView tv = (TextView) join_msg.findViewById(R.id.text_tishi);
			Button bt = (Button) join_msg.findViewById(R.id.btn_back);
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			if (name.getText().toString().length() == 0) {
				str = "请输入姓名";
			} else if (phone.getText().toString().length() != 0
					&& !phone.getText().toString().matches("1[3,5,8]\\d{9}")) {
				str = "请输入正确的手机号";
			} else if (email.getText().toString().length() != 0
					&& !email.getText()
							.toString()
							.matches("[a-zA-Z0-9_]+@[A-Za-z0-9]{2,5}\\.[a-zA-Z]{2,4}")) {
				str = "请输入正确的邮箱";
			} else if (!phone.getText().toString().matches("1[3,5,8]\\d{9}")
					&& !email.getText().toString()
							.matches("[a-zA-Z0-9_]+@[A-Za-z0-9]{2,5}\\.[a-zA-Z]{2,4}")) {
				str = "请填写您的手机号和邮箱";
			} else if (phone.getText().toString().length() == 0) {
				str = "请填写您的手机号";
			}

			if (str != null) {
				tv.setText(str);
				dialog.setContentView(join_msg);
				dialog.show();
			} else {
				// Disabled until case 3 rebuilds the form, so a second tap cannot send a duplicate
				// request.
				commit.setClickable(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject js = new JSONObject();
							js.put("deviceId", dri_id);
							js.put("activityId", activityid);
							js.put("name", name.getText().toString());
							js.put("email", email.getText().toString());
							js.put("phoneNumber", phone.getText().toString());
							js.put("address", address.getText().toString());
							js.put("systemVersionId", getsystemversionid());
							js.put("channelNumber",MobileInfoUtils.getChannel_Number(ApplicationDemo.this));
							Log.d("tttt",activityurl+"========");
							
							if (isOnline == 2) {
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
							// Blocking HTTP post on this thread; the reply's flag is passed as
							// arg1 to mHandler case 4.
							String transHttp = transHttp(js.toString(),
									activityurl);
							JSONObject resultJson = new JSONObject(transHttp);
							int result = resultJson.getInt("flag");
							mHandler.sendMessage(mHandler.obtainMessage(4,result, 0));
						} catch (Exception e) {
							e.printStackTrace();
							// 服务器无应答或应答无法解析：提示报名失败
							mHandler.sendMessage(mHandler.obtainMessage(4, 0, 0));
						}
					}
				}).start();
			}
			break;

		case R.id.fm_backbutton:
			// Leaves full-screen mode: clears flags, restores the GL view and portrait, sends 20
			// to hide the surface, releases the player, rebuilds the timer and task, and reports
			// controlstyle to native. onCompletion and onKeyDown run the same steps.
			orPause = true;
			isPlayActivity = false;
			pauseVideo = true;
			if (ctrlRelativeLayout.getVisibility() == View.VISIBLE) {
				ctrlRelativeLayout.setVisibility(View.INVISIBLE);
			}
			if (loadingRelativeLayout.getVisibility() == View.VISIBLE) {
				loadingRelativeLayout.setVisibility(View.INVISIBLE);

			}
			mGLView.setVisibility(View.VISIBLE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Message msg = new Message();
			msg.what = 20;
			mHandler.sendMessage(msg);
			if (mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
			if (mTimer != null) {
				mTimer.cancel();
				mTimerTask = null;
				mTimer = null;
				mTimerTask = new TimerTask() {
					@Override
					public void run() {
						try {
							if (mMediaPlayer != null
									&& mMediaPlayer.isPlaying()) {
								if (!progressBar.isPressed()) {
									timingHandler.sendEmptyMessage(23); // 发送消息
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				mTimer = new Timer();

			}

			videoFinish(controlstyle);
			break;

		case R.id.playButton:
			playVideo();
			break;

		case R.id.fm_togglebutton:
			// Checked sizes the surface to the video itself, unchecked fills the saved screen
			// area.
			if (togglebutton.isChecked()) {
				onSetRealScreen(false);
			} else {
				onSetRealScreen(true);
			}
			break;
		}
	}

	/**
	 * App更新接口
	 */

	public void updateSoft(String url, String filesize,String toStyleLayer) {
		Log.d(TAG, url + "&&" + filesize);
		updateSoft = true;
		Message msg = new Message();
		msg.what = 17;
		msg.obj = url + "&&" + filesize + "&&" + toStyleLayer;
		mHandler.sendMessage(msg);

	}

	/**
	 * Blocking GET that returns the response body on status 200 and an empty string otherwise or
	 * on any exception; case 17 uses the body as the real download address.
	 */
	private String getFileName(String url) {
		String strResult = "";
		HttpGet httpRequest = new HttpGet(url);
		try {
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				strResult = EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strResult;
	}

	private View play_view;
	private RelativeLayout downloadRelativeLayout;

	/**
	 * Adds a fresh progress view at bottom-centre, 268 pixels wide on 320-wide screens and 400
	 * otherwise, then downloads on a worker thread. The target storage needs free space of at
	 * least three times the file size, so an 8 MB file needs 24 MB; otherwise error 7 (card) or 8
	 * (internal) goes out as message 29.
	 */
	private void download(String path, File saveDir, int length,boolean isAppDownload,String fileNames,boolean isapp) {
		Log.d(TAG, path + "&&" + length + "==");
		downLoadView = getLayoutInflater().inflate(R.layout.down_load, null);
		downloadRelativeLayout = (RelativeLayout) downLoadView.findViewById(R.id
				.download_relativelayout);
		downloadRelativeLayout.setVisibility(View.INVISIBLE);
		int x = 0;
		if (getWindowManager().getDefaultDisplay().getWidth() == 320) {
			x = 268;
		}else{
			x = 400;
		}
		FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(x,
				100);
		int height = getWindowManager().getDefaultDisplay().getHeight();
		layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
		if(updateSoft){
			layoutParams2.topMargin = (int)(height*0.74);
		}else{
			layoutParams2.topMargin = (int)(height*0.8);
		}
		framelayout.addView(downLoadView,layoutParams2);
		download_progressbar = (ProgressBar) downLoadView
				.findViewById(R.id.download_progressbar_null);
		download_progressbar.setVisibility(View.VISIBLE);

		resultView = (TextView) downLoadView.findViewById(R.id
				.result);
		// 把剩余的字体和百分号显示出来
		resultView.setVisibility(View.VISIBLE);

		// 正在下载的文字描述
		resultViewName = (TextView) downLoadView
				.findViewById(R.id.downloading);
		resultViewName.setVisibility(View.VISIBLE);

		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					FileDownloader loader = new FileDownloader(ApplicationDemo.this, path,
							saveDir, 1,length,isAppDownload,fileNames,isapp);
					final int filesize = loader.getFileSize();
					download_progressbar.setMax(filesize);
					if(CommonUtils.ExistSDCard()){//SD存在
						Log.d("tttt", ""+CommonUtils.getSDFreeSize());
						if(CommonUtils.getSDFreeSize() >= filesize*3){
							loader.download(new DownloadProgressListener() {
								@Override
								public void onDownloadSize(int size) {
									Log.d(TAG, size+"");
									if(isAppDownload){
										if(isapp){
											Message msg = new Message();
											msg.what = 37;
											msg.getData().putInt("appsize", size);
											mHandler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = 16;
											msg.getData().putInt("size", size);
											mHandler.sendMessage(msg);
										}
									}else{
										Message msg = new Message();
										msg.what = 25;
										msg.getData().putInt("size", size);
										mHandler.sendMessage(msg);
									}
								}
							});
						} else {
							Message msg = new Message();
							msg.what = 29;
							msg.getData().putInt("errorCount", 7);
							mHandler.sendMessage(msg);
						}
					} else {
						if(CommonUtils.getSystemFreeSize() >= filesize*3){
							loader.download(new DownloadProgressListener() {
								@Override
								public void onDownloadSize(int size) {
									Log.d(TAG, size+"");
									if(isAppDownload){
										if(isapp){
											Message msg = new Message();
											msg.what = 37;
											msg.getData().putInt("appsize", size);
											mHandler.sendMessage(msg);
										}else{
											Message msg = new Message();
											msg.what = 16;
											msg.getData().putInt("size", size);
											mHandler.sendMessage(msg);
										}
									}else{
										Message msg = new Message();
										msg.what = 25;
										msg.getData().putInt("size", size);
										mHandler.sendMessage(msg);
									}
								}
							});
						} else {
							Message msg = new Message();
							msg.what = 29;
							msg.getData().putInt("errorCount", 8);
							mHandler.sendMessage(msg);
						}
					}
						
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}).start();
	}

	/**
	 * 返回手机分辨率
	 */

	public String getPhoneResolution() {
		return MobileInfoUtils.getPhoneResolution(this);
	}

	/**
	 * 返回手机系统名称
	 */

	public String getsystemversionid() {
		// Joins model and release with the literal word android, so model "X1" with release "4.0"
		// gives "X1_android_4.0".
		return MobileInfoUtils.getMODEL() + "_" + "android" + "_"
				+ MobileInfoUtils.getVersionRELEASE();
	}

	/**
	 * Empty or null input, as StringUtil.isNull judges it, gives ""; text no longer than end is
	 * returned whole; longer text is cut to start..end and gets "...", so "abcdefgh" with 0 and 5
	 * gives "abcde...".
	 */
	public String splitStr(String str, int start, int end) {
		String returnStr = "";
		if (!StringUtil.isNull(str)) {
			if (str.length() <= end) {
				returnStr = str;
			} else {
				returnStr = str.substring(start, end) + "...";
			}
		}
		return returnStr;
	}

	/**
	 * Returns the last sl characters: "abcdef" with 2 gives "ef"; sl above the length makes
	 * substring throw.
	 */
	public String getLengthString(String str, int sl) {
		int strlength = str.length();
		int startp = strlength - sl;
		return str.substring(startp, strlength);
	}

	// 检查并更新资源包
	private String memPath;
	/**
	 * Blocking request for the current package description. A null result shows the no-network
	 * toast and calls downFail; otherwise setResPath checks space and starts the XML step. Parse
	 * exceptions are only printed.
	 */
	private void updateResouse(String deviceId) {
		Log.d(TAG,"updateResouse");
		isAppDownload = false;
		requestJSON = RequestJsonMaker.requestIsUpdateResouse(deviceId,MobileInfoUtils.getResolution(ApplicationDemo.this),CommonUtils.getVersionName(this));
		Log.d(TAG,requestJSON.toString());
		String responsejson = HTTPURLUtil.transHttp(requestJSON,"http://api.example:18282/filmMaster/resourceDownload");
		try {
			resouseBean = ResponseJsonParser.getResouseBean(responsejson);
			if(resouseBean != null){
				setResPath();
			}else{
				Message msg = new Message();
				msg.what = 28;
				mHandler.sendMessage(msg);
				downFail();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Packs address, size and checksum with && separators; case 24 uses only the first two fields
	 * and reads the checksum from resouseBean.
	 */
	private void downloadResouse(ResouseBean resouseBean){
		Message msg = new Message();
		msg.what = 24;
		msg.obj = resouseBean.netAddress+"&&"+resouseBean.fileSize+"&&"+resouseBean.MD5;
		Log.d(TAG, resouseBean.netAddress);
		mHandler.sendMessage(msg);
	}
	
	private void downloadXMLResouse(ResouseBean resouseBean){
		Message msg = new Message();
		msg.what = 26;
		msg.obj = resouseBean.xmlAddress+"&&"+resouseBean.xmlSize+"&&"+resouseBean.xmlMD5;
		Log.d(TAG, resouseBean.xmlAddress+"&&"+resouseBean.xmlSize+"&&"+resouseBean.xmlMD5);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Unlike download, no progress view and no free-space check; every size report goes to case
	 * 27, which acts once the full XML size is reached.
	 */
	private void xmlDownload(String path, File saveDir, int length,boolean isAppDownload,String fileNames,boolean isapp){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloader loader = new FileDownloader(ApplicationDemo.this, path,saveDir, 1,length,isAppDownload,fileNames,isapp);
					loader.download(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								Log.d(TAG, size+"");
								Message msg = new Message();
								msg.what = 27;
								msg.getData().putInt("size", size);
								mHandler.sendMessage(msg);
							}
					});	
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		}).start();
	}
	
	
	private ResouseBean resouseBean;
	/**
	 * Fills resouseBean with fixed values and sends it through setResPath, the same route as a
	 * server reply.
	 */
	private void testDownloadResouse(){
		isAppDownload = false;
		resouseBean = new ResouseBean();
		resouseBean.netAddress = "http://203.0.113.82:8080/ts/uploadFile/2_0_0_480x800.zip";
		resouseBean.fileSize = "8629572";
		resouseBean.MD5 = "f9ce56ea8ea5f5ed8df1ec094d3b6fed";
		resouseBean.xmlAddress = "http://203.0.113.82:8080/xqa/resourcDownloadFile/2_0_0_480x800.xml";
		resouseBean.xmlSize = "6276";
		resouseBean.xmlMD5 = "af14ecbd4e0c2154768189f8e578772e";
		setResPath();
		downloadXMLResouse(resouseBean);
	}
	

	/**
	 * A card with free space of at least three times fileSize stores the card root; without a card
	 * the app directory is used under the same rule. The path is saved, resousePath is reloaded
	 * through getSdcardPath, and the XML step starts. Too little space sends error 4 or 6.
	 */
	private void setResPath(){
		if(CommonUtils.ExistSDCard()){//SD存在
			Log.d("tttt", ""+CommonUtils.getSDFreeSize());
			Log.d("tttt", Integer.parseInt(resouseBean.fileSize)*3+"文件3倍");
			// fileSize must be numeric or parseInt throws here.
			if(CommonUtils.getSDFreeSize() >= Integer.parseInt(resouseBean.fileSize)*3){
				Log.d(TAG, "SD卡路径");
				sdPath = Environment.getExternalStorageDirectory().getPath();
				resousePath = sdPath;
				saveDownLoadPath(resousePath);
				getSdcardPath();
				downloadXMLResouse(resouseBean);
			} else {
				Message msg = new Message();
				msg.what = 29;
				msg.getData().putInt("errorCount", 4);
				mHandler.sendMessage(msg);
			}
		} else {
			if(CommonUtils.getSystemFreeSize() >= Integer.parseInt(resouseBean.fileSize)*3){
				Log.d(TAG, "系统文件路径");
				memPath = getFilesDir().getParentFile().getPath();
				resousePath = memPath;
				saveDownLoadPath(resousePath);
				getSdcardPath();
				downloadXMLResouse(resouseBean);
			} else {
				Message msg = new Message();
				msg.what = 29;
				msg.getData().putInt("errorCount", 6);
				mHandler.sendMessage(msg);
			}
		}
	}

	
	/**
	 * Copies the XML and the database only when their target files are missing, unlike
	 * initPosition, which decides by stored version; it then ensures ImageCache exists.
	 */
	public void copyFile() {
		Log.d(TAG, "copyFile");
		int height = getWindowManager().getDefaultDisplay().getHeight();
		boolean isSaveXMLfile = new File(getFilesDir().getParentFile().getPath() +"/resData.xml").exists();
		if(!isSaveXMLfile){
			//拷贝xML资源
			CommonUtils.copyFolder(resousePath+ "/MovieGetTalent/"+CommonUtils.getVersionName(this) +"/xmlMD5", getFilesDir().getParentFile().getPath());
		}
		boolean isSaveDBfile = new File(getFilesDir().getParentFile().getPath()+"/databases/FilmMaster.db").exists();
		if(!isSaveDBfile){
			//拷贝数据库资源
			CommonUtils.copyFolder(resousePath+"/MovieGetTalent/"+CommonUtils.getVersionName(this)+"/Data", getFilesDir().getParentFile().getPath()+"/databases");
		}	
		
		File image_cache = new File(getFilesDir().getParentFile(), "ImageCache");
		if (!image_cache.exists()) {
			image_cache.mkdirs();
		}
	}

	/**
	 * getSdcardPath reads this key, so each later package path follows the storage chosen here.
	 */
	private void saveDownLoadPath(String path){
		SharedPreferences.Editor sharedPreferences = getSharedPreferences("SaveDownPath",Context.MODE_PRIVATE).edit();
		sharedPreferences.putString("downPath", path);
		sharedPreferences.commit();
	}
	
	public void downImage(String dri) {
		updateResouse(dri);
		Log.d(TAG,dri+"getUA");
		Log.d(TAG,"downImage");
		
	}

	/**
	 * isload 0 opens the URL in a browser; any other value downloads it as an app through message
	 * 36.
	 */
	public void openURL(String url, int isload) {
		if (isload == 0) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			intent.setData(content_url);
			startActivity(intent);
		} else {
			Log.d(TAG,url+"getUA");
			Message msg = new Message();
			msg.what = 36;
			msg.getData().putString("sizes", url);
			mHandler.sendMessage(msg);
		}
	}

	public boolean updateSoft;
	/**
	 * Codes 1, 2 and 4 to 8 show a toast, while 0 and 3 (checksum mismatches) show none; every
	 * code then goes to downFinish, and the GL view is paused and resumed afterwards.
	 */
	public void callDownFinish(int result) {
		switch(result){
		case 1:
			Toast.makeText(getApplicationContext(), "加载资源包成功", Toast.LENGTH_SHORT).show();
			Log.d(TAG,"加载资源包成功");
			break;
		case 2:
			Toast.makeText(this, "资源包加载失败", Toast.LENGTH_LONG).show();
			break;
		case 4:
			Toast.makeText(this, "您的sd卡空间不足，请尝试清理一些空间后再加载资源包", Toast.LENGTH_LONG).show();
			break;
		case 5:
			Toast.makeText(this, "资源包解压失败", Toast.LENGTH_LONG).show();
			break;
		case 6:
			Toast.makeText(this, "您的系统空间不足，请尝试清理一些空间后再加载资源包", Toast.LENGTH_LONG).show();
			break;
		case 7:
			Toast.makeText(this, "您的sd卡空间不足，请尝试清理一些空间后再下载应用", Toast.LENGTH_LONG).show();
			break;
		case 8:
			Toast.makeText(this, "您的系统空间不足，请尝试清理一些空间后再下载应用", Toast.LENGTH_LONG).show();
			break;
		}
		downFinish(result);
		mGLView.onPause();
		mGLView.onResume();

	}


	/**
	 * Also keeps the string in the static field inttostring.
	 */
	public String intToChar(int i) {
		inttostring = String.valueOf(i);
		return inttostring;
	}

	private static String inttostring;

	/**
	 * Request code 1 launches the camera; onActivityResult saves the thumbnail without checking
	 * the request code.
	 */
	public void openPicker() {
		Intent camera  = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		this.startActivityForResult(camera, 1);
		
	}

	private LocationManager lm;

	/**
	 * Uses only the last known fix from the best enabled provider and requests no updates; no
	 * provider or no fix gives "", else "latitude:longitude", e.g. "31.2:121.5".
	 */
	public String initLocation() {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		String provider = lm.getBestProvider(criteria,true);
		if (provider == null)
			return "";
		Location location = lm.getLastKnownLocation(provider);
		if (location == null)
			return "";

		Log.d("tttt",location.getLatitude() + ":" + location.getLongitude());

		String add = location.getLatitude() + ":"+ location.getLongitude();
		Log.d("tttt", add);

		return add;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				String name;
				// The name uses hh, a 12-hour clock, so shots taken twelve hours apart within a
				// day get the same name and the later one overwrites the earlier.
				name = DateFormat.format("yyyyMMdd_hhmmss",Calendar.getInstance(Locale.CHINA))+ ".png";
				// The "data" extra holds only the small thumbnail Bitmap the camera returns when
				// no output file was requested.
				Bitmap bitmap = (Bitmap) data.getExtras().get("data");
				//保存bitmap对象
				FileOutputStream stream = null;

				String path = Environment.getExternalStorageDirectory().getPath()+ "/MovieGetTalent/";
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}
				String fileName = path + name;
				try {
					stream = new FileOutputStream(fileName);
					// 保存为png格式
					bitmap.compress(Bitmap.CompressFormat.PNG, 0, stream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.flush();
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				Log.i("TestFile", "SD card is not avaiable/writeable right now.");
			}
		}
	}

	/**
	 * This and the methods below forward native analytics calls to ZalsalinClickAgent with the
	 * same arguments.
	 */
	public void commonEventOne(String event_id, String label) {
		ZalsalinClickAgent.onEvent(this, event_id, label);
	}

	public void commonEvent(String event_id) {
		ZalsalinClickAgent.onEvent(this, event_id);
	}

	/**
	 * labelMore is a JSON object of string values turned into a map by getMap.
	 */
	public void commonEventMore(String event_id, String labelMore) {
		HashMap<String, String> map = getMap(labelMore);
		ZalsalinClickAgent.onEvent(this, event_id, map);
	}

	public void onEventBegin(String event_id) {
		ZalsalinClickAgent.onEventBegin(this, event_id);
	}

	public void onEventEnd(String event_id) {
		ZalsalinClickAgent.onEventEnd(this, event_id);

	}

	public void onOneEventBegin(String event_id, String label) {
		ZalsalinClickAgent.onEventBegin(this, event_id, label);
	}

	public void onOneEventEnd(String event_id, String label) {

		ZalsalinClickAgent.onEventEnd(this, event_id, label);

	}

	public void onOneEventTimeBegin(String event_id, String label) {
		ZalsalinClickAgent.onEvent(this, event_id, label);
	}

	public void onOneEventTimeEnd(String event_id, String label, String timeLang) {
		// timeLang must be a decimal integer string or parseInt throws before any event is sent.
		int time = Integer.parseInt(timeLang);
		ZalsalinClickAgent.onEventDuration(this, event_id, label, time);
	}

	public void onKVEventBegin(String event_id) {
		ZalsalinClickAgent.onKVEventBegin(this, event_id);

	}

	public void onKillProcess() {
		ZalsalinClickAgent.onKillProcess(this);
	}

	public void onKVEventEnd(String event_id, String label) {		
		HashMap<String, String> map = getMap(label);
		ZalsalinClickAgent.onKVEventEnd(this, event_id, map);
	}

	/**
	 * Reads a flat JSON object whose values are all strings; malformed JSON returns null, and a
	 * non-string value throws ClassCastException, which is not caught here.
	 */
	public static HashMap<String, String> getMap(String jsonString) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsonString);
			Iterator<String> keyIter = jsonObject.keys();
			HashMap<String, String> map = new HashMap<String, String>();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				String value = (String) jsonObject.get(key);
				map.put(key, value);
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion");
		if (error == 2) {
			// 出错后只重播一次
			error = 1;
			start(position);
		} else {
			if(isPlayActivity){
				isPlayActivity = false;
				pauseVideo = true;
				
				if (ctrlRelativeLayout.getVisibility() == View.VISIBLE) {
					ctrlRelativeLayout.setVisibility(View.INVISIBLE);
				}
				mGLView.setVisibility(View.VISIBLE);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				Message msg = new Message();
				msg.what = 20;
				mHandler.sendMessage(msg);
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
					mMediaPlayer.release();
					mMediaPlayer = null;
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimerTask = null;
					mTimer = null;
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							try {
								if (mMediaPlayer != null
										&& mMediaPlayer.isPlaying()) {
									if (!progressBar.isPressed()) {
										timingHandler.sendEmptyMessage(23); // 发送消息
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					mTimer = new Timer();

				}
				videoFinish(controlstyle);
			}else{
				Log.d(TAG, "videoFinish");
				// isCompletion stops cases 15 and 19 from re-showing a finished inline video on
				// resume or continue.
				isCompletion = true;
				videoFinish(controlstyle);
				Message msg1 = new Message();
				msg1.what = 18;
				mHandler.sendMessage(msg1);

				if (mMediaPlayer != null) {

					mMediaPlayer.stop();
					if (!MobileInfoUtils.getMODEL()
							.equals("HUAWEI C8860E")) {
						mMediaPlayer.release();
					}
					mMediaPlayer = null;
				}
			}


		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == play_botton) { // 暂停与播放
			if (isChecked) {
				play_botton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.fm_zt));
				play();
			} else {
				play_botton.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.fm_bf));
				pause();

			}
		}

	}

	private void play() {

		if (null != mMediaPlayer && !mMediaPlayer.isPlaying()) {
			try {
				mMediaPlayer.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void pause() {

		if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
			try {
				mMediaPlayer.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private int maxVideo;

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		Log.d(TAG, "onSeekComplete");
		if (isPlayActivity) {
			maxVideo = mMediaPlayer.getDuration();
			end_time.setText(formatTime(maxVideo));
			progressBar.setMax(maxVideo);
			isSeeking = false;
			freshTime();
			loadingRelativeLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (seekBar == progressBar && fromUser) {
			currentVideo = progress;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (seekBar == progressBar) {
			isSeeking = true;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		ZalsalinClickAgent.onStop(this);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (seekBar == progressBar && mMediaPlayer != null
				&& mMediaPlayer.isPlaying()) {
			try {
				mMediaPlayer.seekTo(currentVideo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Releases any previous player and builds a new one on the surface's holder with all
	 * listeners, then prepares the URL asynchronously; PreparedListener starts it. An exception is
	 * only printed and leaves the player unprepared.
	 */
	private void start(int pos) {
		Log.d(TAG, "start");
		try {
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = null;
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();// 重置多媒体
			mMediaPlayer.setDisplay(surfaceViewall.getHolder());
			Log.d(TAG, surfaceViewall.getHolder().toString());
			mMediaPlayer.setOnCompletionListener(ApplicationDemo.this);
			mMediaPlayer.setOnErrorListener(ApplicationDemo.this);
			mMediaPlayer.setOnSeekCompleteListener(ApplicationDemo.this);
			mMediaPlayer.setOnBufferingUpdateListener(ApplicationDemo.this);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.setOnPreparedListener(new PreparedListener(pos));
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setDataSource(urlPath);
			mMediaPlayer.prepareAsync();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private int error = 0;

	/**
	 * Tracks retries: 0 or 2 become 2 and 1 becomes 0. A first error replays once through
	 * onCompletion; an error during the replay (state 1) goes to 0, so the following completion
	 * ends playback.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onError");
		error = error == 1 ? 0 : 2;
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d(TAG, "onKeyDown");
			 if(isPlayActivity){
			 isPlayActivity = false;
				 pauseVideo = true;
				 mGLView.setVisibility(View.VISIBLE);
				 if (ctrlRelativeLayout.getVisibility() == View.VISIBLE) {
					ctrlRelativeLayout.setVisibility(View.INVISIBLE);
				 }
				 if (loadingRelativeLayout.getVisibility() == View.VISIBLE) {
					loadingRelativeLayout.setVisibility(View.INVISIBLE);
				 }
				 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				 Message msg = new Message();
				 msg.what = 20;
				 mHandler.sendMessage(msg);
				 if (mMediaPlayer != null) {
					 mMediaPlayer.stop();
					 mMediaPlayer.release();
					 mMediaPlayer = null;
				 }
				 if (mTimer != null) {
					mTimer.cancel();
					mTimerTask = null;
					mTimer = null;
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							try {
								if (mMediaPlayer != null
										&& mMediaPlayer.isPlaying()) {
									if (!progressBar.isPressed()) {
										timingHandler.sendEmptyMessage(23); // 发送消息
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
				 	};
				 	mTimer = new Timer();

				 }
				 videoFinish(controlstyle);
			 }
			// 返回键不交给父类处理
			return false;

		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			// Volume keys still go to the parent below; message 23 re-reads the level into the
			// volume bar.
			mHandler.sendEmptyMessage(23);
		} 
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Blocking form POST with the JSON in one UTF-8 encoded field named "requestapp"; returns the
	 * body on 200 and null on other statuses or exceptions. The connection manager is shut down in
	 * every case, so each call uses a new client.
	 */
	public String transHttp(String json, String url) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			Map<String, String> fields = new TreeMap<String, String>();
			fields.put("requestapp", json);
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			if (fields == null) {
				fields = new TreeMap<String, String>();
			}
			String mapKey;
			for (Iterator<String> it = fields.keySet().iterator(); it.hasNext();) {
				mapKey = it.next();
				formparams.add(new BasicNameValuePair(mapKey, fields
						.get(mapKey)));
			}

			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(formparams, "UTF-8");
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = httpclient.execute(post);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				return EntityUtils.toString(response.getEntity());
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}

	private boolean isCompletion = false;
	/**
	 * Stores the request context used by the commit thread and MyOnlineTimerTask, then builds the
	 * form on the main thread with message 3.
	 */
	public void initInputText(String url, String activityid, String dri_id,int isOnline) {
		Log.d("tttt",isOnline+"===============");
		this.isOnline = isOnline;
		isback = true;
		this.dri_id = dri_id;
		this.activityid = activityid;
		this.activityurl = url;
		mHandler.sendMessage(mHandler.obtainMessage(3));

	}

	private String activityid;
	private String activityurl;

	public void beginUmeng() {

	}

	public void endUmeng() {

	}

	private boolean orPause;
	/**
	 * Implemented in the loaded native library; the share paths call blogShareFinish from worker
	 * threads, and the other calls come from the main thread.
	 */
	public native void videoFinish(int code);

	public native void blogShareFinish(boolean isSuccess,String blogName,String time,String blogNickName);
	public native void intJniEnv();
	public native void downFinish(int result);
	public native void downFail();
	public native String inputTextFinish(int issuccee, int code);
	public native void sendCdr();
	public native void dialogStop(int issuccee);
	/**
	 * type is 1 for an app from openURL, 2 for the resource package, and 3 or 4 for an update, as
	 * chosen by toStyleLayer.
	 */
	public native void downAppSize(int size,int type);

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {  
		
        @Override
        public void onReceive(Context context, Intent intent) {  
        	 // Reads the active network after each connectivity change; the Wi-Fi branch takes no
        	 // action.
        	 if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                 Log.d("mark", "网络状态已经改变");
                 connectivityManager = (ConnectivityManager) ApplicationDemo.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                 info = connectivityManager.getActiveNetworkInfo();
                 if(info!=null&&info.isAvailable())
                 {
                     String name=info.getTypeName();
                     if (name.equals("WIFI")) {
						
					}
                 }
        	 }
        }  
   }; 

	/**
	 * Runs on the Timer thread every 2 s, posting device and activity id to the exchange-check
	 * endpoint. The reply, or null when the request failed, goes to handler case 1, which decides
	 * whether to stop.
	 */
	class MyOnlineTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			try {
				JSONObject js = new JSONObject();
				js.put("deviceId",dri_id);
				js.put("activityId",activityid);
				message.obj = transHttp(js.toString(), "http://api.example:18282/filmMaster/activity/checkExchangeInfo");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			handler.sendMessage(message);
		}
	}
	
}
