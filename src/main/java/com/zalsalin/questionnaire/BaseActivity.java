/*
 * Shared base for the app's screens. On creation it copies a bundled database from the assets into
 * the app's databases directory if no copy exists yet. It also records the activity in a static
 * list, loads three sounds into a SoundPool, and creates the static UMDBDAO and UMDBHandler on
 * first use so that subclasses can query them. Subclasses call setTitle after setContentView so
 * that the title Button and the back ImageView can be found; the back view routes to onClick,
 * which plays the button sound when the application's isOpenAnJian is true and then finishes.
 * Small getters and setters keep scores, a day counter and a phone number in the private "data"
 * preferences file.
 */
package com.zalsalin.questionnaire;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.questionnaire.utils.data.UMDBHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity implements View.OnClickListener {

	protected EduApplication app = null;
	protected SoundPool pool;
	/**
	 * The sound IDs are filled in by onCreate from pool.load. Because they are static, they hold
	 * the IDs returned to the most recently created activity, while each activity plays them
	 * through its own pool.
	 */
	protected static  int sound_btn;
	protected static int sound_right;
	protected static int sound_error;
	protected LayoutInflater mInflater;

	protected Button title;
	protected ImageView back;
	protected int h;
	protected int w;
	/**
	 * Each activity adds itself in onCreate and removes itself in onDestroy, so the list holds the
	 * activities that have been created and not yet destroyed.
	 */
	public static List<Activity> activitys = new ArrayList<Activity>();
	String DBNAME = "FilmMaster.db"; // 保存的数据库文件名
	/**
	 * Set in onCreate to the database path whether or not the copy succeeded, so the file it names
	 * may not exist.
	 */
	public static  File dbFile ;
	/**
	 * 加载 Dialog
	 */
	public ProgressDialog mpDialog;
	public static SongService songService;
	public ServiceConnection mServiceConnection;
	
    public static UMDBDAO umdbdao;
    public static UMDBHandler umdbHandler;
	
	/**
	 * Shows a spinner dialog that the user can cancel. Calling it twice replaces mpDialog, so
	 * endIndicator then dismisses only the latest dialog.
	 */
	public void beginIndicator() {
		try {
			mpDialog = new ProgressDialog(this);
			mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mpDialog.setTitle("加载中");
			mpDialog.setMessage("正在加载...请稍后");
			mpDialog.setIndeterminate(true);
			mpDialog.setCancelable(true);
			mpDialog.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears mpDialog after dismissing it, so a second call finds null and does nothing.
	 */
	public void endIndicator() {
		try {
			if (mpDialog != null) {
				mpDialog.dismiss();
				mpDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Streams the asset named DBNAME in 1 KB chunks into a databases folder beside filesDir,
	 * creating the folder when it is missing; an existing file there is overwritten. Any I/O error
	 * reaches the caller; onCreate catches it and deletes the partial file.
	 */
	public void copyDB() throws Exception {

		File dir = new File(getFilesDir().getParentFile(), "databases");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File outFile = new File(dir, DBNAME);

		FileOutputStream out = new FileOutputStream(outFile);
		InputStream in = getAssets().open(DBNAME);
		byte[] b = new byte[1024];
		int readbyte;
		// read returns -1 at end of stream, and only the readbyte bytes actually read are written,
		// so a short last chunk carries no stale bytes from the buffer.
		while ((readbyte = in.read(b)) != -1) {
			out.write(b, 0, readbyte);
		}
		out.close();
		in.close();

	}

	/**
	 * Checks only that the file at getDatabasePath exists, not what it contains.
	 */
	public boolean isDBExist() {
		boolean isExist = false;
		File dir = getDatabasePath(DBNAME);
		if (dir.exists()) {
			isExist = true;
		}
		return isExist;
	}
	
	/**
	 * Stores the score under the caller's key. getFenShu returns 0 for a key that was never saved,
	 * and commit writes synchronously before returning.
	 */
	public void saveFenShu(String biaoti, int fenshu) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt(biaoti, fenshu);
		edit.commit();
	}
	
	public int getFenShu(String biaoti) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		int fenShu = sp.getInt(biaoti, 0);
		return fenShu;
	}
	
	public void saveDay(int day) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putInt("day", day);
		edit.commit();
	}
	
	/**
	 * Returns 0 until saveDay has been called.
	 */
	public int getDay() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		int day = sp.getInt("day", 0);
		return day;
	}
	
	public void savephone(String phone) {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("phone", phone);
		edit.commit();
	}
	
	/**
	 * Returns "0" when no phone has been saved; DoingActivity sends this value in its isJoined
	 * request.
	 */
	public String getphone() {
		SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
		String phone = sp.getString("phone", "0");
		return phone;
	}

	/**
	 * Must run after setContentView with a layout that contains R.id.title and R.id.back;
	 * otherwise findViewById returns null and the calls throw. An id of 0 keeps the current
	 * background.
	 */
	public void setTitle(int id, String title1) {
		title = (Button) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		if (id != 0)
			title.setBackgroundResource(id);
		title.setText(title1);
	}

	/**
	 * Overrides the platform setTitle(int), but only looks up the views and sets the title
	 * background, never any title text.
	 */
	@Override
	public void setTitle(int id) {
		title = (Button) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		if (id != 0)
			title.setBackgroundResource(id);
	}

	/**
	 * Removes this activity from activitys and releases the SoundPool, which is created only in
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		activitys.remove(this);
		pool.release();
	}

	/**
	 * Subclasses call super.onClick first, so the button sound plays and the back view finishes
	 * the screen before their own handling runs.
	 */
	@Override
	public void onClick(View v) {
		if (app.isOpenAnJian())
			pool.play(sound_btn, 1, 1, 0, 0, 1);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; subclasses call setContentView only after
		// super.onCreate returns, which keeps this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		Display dis = this.getWindowManager().getDefaultDisplay();
		w = dis.getWidth();
		h = dis.getHeight();
		
		MyLog.i("Window", w + "---" + h);
		
		// Copies only when the file is missing. On failure it deletes the partial file, so the
		// next launch tries the copy again.
		if (!isDBExist()) {
			try {
				copyDB();
			} catch (Exception e) {
				e.printStackTrace();
				getDatabasePath(DBNAME).delete();
			}
		}
		activitys.add(this);
		dbFile = getDatabasePath(DBNAME);
		// Allows at most 4 sounds to play at once on the music stream.
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		sound_btn = pool.load(this, R.raw.button, 0);
		sound_right = pool.load(this, R.raw.right, 0);
		sound_error = pool.load(this, R.raw.wrong2, 0);

		app = (EduApplication) getApplication();
		mInflater = this.getLayoutInflater();
		
		// Created by the first activity and then shared by every later one through the static
		// fields.
		if (umdbdao == null) {
			umdbdao = UMDBDAO.getInstance(this);
		}
		if(umdbHandler == null) {
			umdbHandler = new UMDBHandler(this);
		}
		
		// umeng 设置session过期间隔
        MobclickAgent.setSessionContinueMillis(1000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Volume keys change the volume through AudioManager and return true, so the default handling
	 * is skipped; all other keys go to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER,
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			back = true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE,
					mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;
	}

}
