/*
 * Pause and settings screen. It shows the coin count read from umdbdao and toggles the
 * background-music and key-sound flags kept on EduApplication. The main menu, help and shop
 * buttons each start another activity and finish this one. The "trailer" extra hides the shop
 * button and swaps the coin background. The "prevue" extra disables the music toggle. songService
 * is set by the ServiceConnection built at the end of onCreate, which also starts game music on
 * connect.
 */
package com.zalsalin.questionnaire;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class TrailerPauseActivity extends BaseActivity implements View.OnClickListener {

	private ImageView OpenMediaButton,OpenSoundButton;
	private ImageView backButton = null;
	private SoundPool pool;
	/**
	 * Read once in onCreate; it is not refreshed while the screen stays open.
	 */
	private int jifen;

	EduApplication app = null;
	private ImageView mainMenu = null;
	
	private ImageButton help,shop;
	

	int sourceid;
	
	String trailer;
	String prevue;
	
	private ImageView jinbiBack;
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.isOpenMediaButton:
			// When the "prevue" extra equals "prevue", this button changes nothing.
			if(!"prevue".equals(prevue)){
				// songService is used directly, so the service must already be connected; each
				// branch keeps the button image and the app flag in step.
				if (app.isOpenBgSong()) {
					songService.stopMusic();
					OpenMediaButton.setBackgroundResource(R.drawable.set_off);
					app.setBgSong(false);
				} else {
					OpenMediaButton.setBackgroundResource(R.drawable.set_on);
					app.setBgSong(true);
					
					songService.startGameMusic();
					
				}
			}
			break;

		case R.id.isOpenSoundButton:
			if (app.isOpenAnJian()) {
				app.setAnJian(false);
				OpenSoundButton.setBackgroundResource(R.drawable.set_off);
			} else {
				app.setAnJian(true);
				OpenSoundButton.setBackgroundResource(R.drawable.set_on);
			}
			break;
		case R.id.mainmenu:
			// 返回主菜单 
			sendBroadcast(new Intent("onplaycompleted"));
			startActivity(new Intent(TrailerPauseActivity.this,
					SelectActivity.class));
			finish();
			break;
			
		case R.id.help:
			startActivity(new Intent(TrailerPauseActivity.this,
					HelpActivity.class));
			finish();
			break;
			
		case R.id.shop:
			startActivity(new Intent(TrailerPauseActivity.this,
					ShopingActivity.class));
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_pause_setting);
		
		// Either extra may be absent; the comparisons below call equals on the literal, so a null
		// extra is tolerated.
		trailer = this.getIntent().getStringExtra("trailer");
		prevue = this.getIntent().getStringExtra("prevue");
		
		help = (ImageButton) findViewById(R.id.help);
		shop = (ImageButton) findViewById(R.id.shop);
		help.setOnClickListener(this);
		shop.setOnClickListener(this);
		
		jinbiBack = (ImageView) findViewById(R.id.jinbi_bg);
		if("trailer".equals(trailer)){
			shop.setVisibility(View.GONE);
			jinbiBack.setBackgroundResource(R.drawable.jifen);
		}
		// The count is shown as text through "" + jifen.
		jifen = umdbdao.getJinBi();
		((TextView) findViewById(R.id.jifencount)).setText(""+jifen);
		
		// app must be set before the flag checks below read it.
		app = (EduApplication) getApplication();
		backButton = (ImageView) findViewById(R.id.back);
		// R.id.back has no case in this class's onClick, so its clicks reach only super.onClick.
		backButton.setOnClickListener(this);
		OpenMediaButton = (ImageView) findViewById(R.id.isOpenMediaButton);
		OpenMediaButton.setOnClickListener(this);
		
		OpenSoundButton = (ImageView) findViewById(R.id.isOpenSoundButton);
		OpenSoundButton.setOnClickListener(this);
		
		
		mainMenu = (ImageView) findViewById(R.id.mainmenu);
		mainMenu.setOnClickListener(this);

		// The initial button images mirror the flags stored on the application.
		if (!app.isOpenBgSong()) {
			OpenMediaButton.setBackgroundResource(R.drawable.set_off);
		} else {
			OpenMediaButton.setBackgroundResource(R.drawable.set_on);
		}

		if (!app.isOpenAnJian()) {
			OpenSoundButton.setBackgroundResource(R.drawable.set_off);
		} else {
			OpenSoundButton.setBackgroundResource(R.drawable.set_on);
		}
		
		// Stored in an inherited field. On connect it caches the service and starts game music,
		// without checking isOpenBgSong.
		mServiceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
			@Override
			public void onServiceConnected(ComponentName name,IBinder binder) {
				songService = ((SongService.MyBinder) binder).getService();
				songService.startGameMusic();
			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
	}

}
