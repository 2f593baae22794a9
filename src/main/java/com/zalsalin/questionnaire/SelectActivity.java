/*
 * Main menu. It binds the menu entries and three prop counters, opens the other screens on click,
 * and shows about, no-network, daily-reward and exit dialogs. onCreate starts the song service
 * when app.isOpenBgSong() is true and saves a launch event through UMDBDAO; when the stored day
 * differs from today's day of the month, it adds coins through updateIntegral. onDestroy stops the
 * song service. onStart refreshes the coin total and prop counts whenever the screen becomes
 * visible. Confirming exit saves a quit event, starts InitService, finishes every activity in
 * activitys and clears the shared result list.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.CDREventBean;
import com.zalsalin.questionnaire.bean.Prop;
import com.zalsalin.questionnaire.bean.UserBean;
import com.zalsalin.questionnaire.service.InitService;
import com.zalsalin.questionnaire.utils.CommonUtils;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.NetworkHandler;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SelectActivity extends BaseActivity {

	private static Boolean isExit = false;
	private static Boolean hasTask = false;
	Timer tExit = new Timer();
	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			isExit = false;
			hasTask = true;
		}
	};

	private ImageView talentShow;
	private ImageView talentHonoree;
	private ImageView prevue;
	private Button about, setting, help, shop;
	private TextView jinbi_number;
	/**
	 * Shared by the about dialog and the daily dialog; the btn_back case in onClick dismisses
	 * whichever of them was stored last.
	 */
	Dialog dialog;
	/**
	 * Filled from umdbHandler.getProps(); initData reads entries 0 to 2, so the list must hold at
	 * least three.
	 */
	List<Prop> props;
	ImageView daojuimg_1;
	TextView daojutext_1;

	ImageView daojuimg_2;
	TextView daojutext_2;

	ImageView daojuimg_3;
	TextView daojutext_3;

	private void initView() {
		talentShow = (ImageView) findViewById(R.id.talentShow);
		talentHonoree = (ImageView) findViewById(R.id.talentHonoree);
		prevue = (ImageView) findViewById(R.id.prevue);
		about = (Button) findViewById(R.id.about);
		setting = (Button) findViewById(R.id.setting);
		help = (Button) findViewById(R.id.help);
		shop = (Button) findViewById(R.id.shop);

		daojuimg_1 = (ImageView) findViewById(R.id.daoju_img1);
		daojuimg_2 = (ImageView) findViewById(R.id.daoju_img2);
		daojuimg_3 = (ImageView) findViewById(R.id.daoju_img3);

		daojutext_1 = (TextView) findViewById(R.id.daoju_text1);
		daojutext_2 = (TextView) findViewById(R.id.daoju_text2);
		daojutext_3 = (TextView) findViewById(R.id.daoju_text3);

		jinbi_number = (TextView) findViewById(R.id.jinbi_number);
		talentShow.setOnClickListener(this);
		talentHonoree.setOnClickListener(this);
		prevue.setOnClickListener(this);
		about.setOnClickListener(this);
		setting.setOnClickListener(this);
		help.setOnClickListener(this);
		shop.setOnClickListener(this);
	}

	/**
	 * Each counter with a count of 0 is hidden with GONE and takes no space; any other count shows
	 * as "x n", so 3 shows "x 3". A ParseException is caught and printed, and views not yet
	 * updated keep their earlier state.
	 */
	private void initData() {
		try {
			props = umdbHandler.getProps();
			jinbi_number.setText("" + umdbdao.getJinBi());

			int daoju1 = props.get(0).getPropCount();
			if (daoju1 == 0) {
				daojuimg_1.setVisibility(View.GONE);
				daojutext_1.setVisibility(View.GONE);
			} else {
				daojuimg_1.setVisibility(View.VISIBLE);
				daojutext_1.setVisibility(View.VISIBLE);
				daojutext_1.setText("x " + daoju1);
			}

			int daoju2 = props.get(1).getPropCount();
			if (daoju2 == 0) {
				daojuimg_2.setVisibility(View.GONE);
				daojutext_2.setVisibility(View.GONE);
			} else {
				daojuimg_2.setVisibility(View.VISIBLE);
				daojutext_2.setVisibility(View.VISIBLE);
				daojutext_2.setText("x " + daoju2);
			}

			int daoju3 = props.get(2).getPropCount();
			if (daoju3 == 0) {
				daojuimg_3.setVisibility(View.GONE);
				daojutext_3.setVisibility(View.GONE);
			} else {
				daojuimg_3.setVisibility(View.VISIBLE);
				daojutext_3.setVisibility(View.VISIBLE);
				daojutext_3.setText("x " + daoju3);
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// talentShow
		case R.id.talentShow:
			Intent intent = new Intent(SelectActivity.this,
					TalentShowActivity.class);
			startActivity(intent);
			break;

		// talentHonoree
		case R.id.talentHonoree:
			// This entry checks the network with NetworkHandler.checkNet, while the prevue entry
			// uses CommonUtils.checkNetISAvailable.
			if (NetworkHandler.checkNet(this)) {
				Intent intent1 = new Intent(SelectActivity.this,
						TalentHonoreeActivity.class);
				startActivity(intent1);
			} else {
				final Dialog dialog = new Dialog(SelectActivity.this,
						R.style.dialog);
				View view = mInflater.inflate(R.layout.notnetwork, null);
				Button back = (Button) view.findViewById(R.id.back);
				back.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});
				dialog.setContentView(view);
				dialog.show();
			}
			break;

		// prevue
		case R.id.prevue:

			if (CommonUtils.checkNetISAvailable(SelectActivity.this)) {
				// The event is saved only when the network check passes. A failed save is printed,
				// and the screen still opens.
				CDREventBean cdr = new CDREventBean();
				cdr.setAppType("110");
				cdr.setEventType("10");
				cdr.setEventTS("" + System.currentTimeMillis());
				cdr.setSiteId("7");
				try {
					UMDBDAO.getInstance(SelectActivity.this).saveCdr(cdr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent preview = new Intent(SelectActivity.this,
						PrevueActivity.class);
				startActivity(preview);
			} else {
				final Dialog dialog = new Dialog(SelectActivity.this,
						R.style.dialog);
				View view = mInflater.inflate(R.layout.notnetwork, null);
				Button back = (Button) view.findViewById(R.id.back);
				back.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.setContentView(view);
				dialog.show();
			}
			break;

		// about
		case R.id.about:
			// Kept in the field because this dialog's back button is wired to this activity, and
			// the btn_back case below dismisses it.
			dialog = new Dialog(SelectActivity.this, R.style.dialog);
			View view = mInflater.inflate(R.layout.about, null);
			Button back = (Button) view.findViewById(R.id.btn_back);
			back.setOnClickListener(this);
			dialog.setContentView(view);
			dialog.show();

			break;

		// setting
		case R.id.setting:
			Intent set = new Intent(SelectActivity.this, SettingActivity.class);
			startActivity(set);
			break;

		// help
		case R.id.help:
			Intent help = new Intent(SelectActivity.this, HelpActivity.class);
			startActivity(help);
			break;

		// shop
		case R.id.shop:
			Intent shop = new Intent(SelectActivity.this, ShopingActivity.class);
			startActivity(shop);
			break;

		// Reached from the about dialog's back button; this relies on the field having been set by
		// the about case or by the daily dialog in onCreate.
		case R.id.btn_back:
			dialog.dismiss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_menu);
		// app is set from getApplication() before isOpenBgSong is read.
		app=(EduApplication)getApplication();
		if(app.isOpenBgSong()){
			Intent intent = new Intent(SelectActivity.this, SongService.class) ;
			startService(intent);
		}
		initView();

		CDREventBean cdr = new CDREventBean();
		cdr.setAppType("105");
		cdr.setEventType("20");
		cdr.setEventTS(System.currentTimeMillis()+"");
		cdr.setSiteId("7");
		// The start time comes from the data preferences and is an empty string when starttime was
		// never written.
		cdr.setStarttimeMilli(getSharedPreferences("data", MODE_PRIVATE).getString("starttime", ""));
		cdr.setHomepagetimeMilli(String.valueOf(System.currentTimeMillis()));
		try {
			UMDBDAO.getInstance(SelectActivity.this).saveCdr(cdr);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		
		// 获取系统日期
		Calendar calendar = Calendar.getInstance();
		// Only the day of the month is compared. For example, a stored 5 and a current date on the
		// 5th of a later month skip the reward.
		int day = calendar.get(Calendar.DATE);
		// 如果每日登录
		if (getDay() != day) {
			UserBean userBean = new UserBean();
			userBean.setActionId(2);
			userBean.setActionType(3);
			userBean.setUserId(1);
			// Daily login grants 5: action id 2 gives one coin each, type 3.
			userBean.setNum(5);
			// 增加用户金币
			umdbdao.updateIntegral(userBean);

			dialog = new Dialog(SelectActivity.this, R.style.dialog);
			View view = mInflater.inflate(R.layout.dayjinbi, null);
			Button back = (Button) view.findViewById(R.id.btn_back);
			// The second setOnClickListener replaces this one, so this back button only dismisses
			// the dialog and never reaches onClick.
			back.setOnClickListener(this);
			back.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
			dialog.setContentView(view);
			dialog.show();

		}
		// Saved on every creation, with or without a reward, so recreating the screen on the same
		// day grants nothing more.
		saveDay(day);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyLog.i("activity", "selectactivity");
		// Stops the song service whether or not onCreate started it.
		Intent intent = new Intent(SelectActivity.this, SongService.class) ;
		stopService(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back only opens the exit dialog; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A new local dialog on each Back press; it hides the field, so the btn_back case in
			// onClick never touches it.
			final Dialog dialog = new Dialog(SelectActivity.this, R.style.dialog);
			View view = mInflater.inflate(R.layout.exit_game, null);
			Button back = (Button) view.findViewById(R.id.btn_back);
			back.setOnClickListener(new Button.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button confirm = (Button) view.findViewById(R.id.btn_confirm);
			confirm.setOnClickListener(new Button.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					CDREventBean cdr = new CDREventBean();
					cdr.setAppType("111");
					cdr.setEventType("17");
					cdr.setEventTS("" + System.currentTimeMillis());
					cdr.setSiteId("7");
					SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
					// Uses the same starttime value as the launch event; the quit time is taken at
					// confirmation.
					String quit = pref.getString("starttime", "");
					cdr.setStarttimeMilli(quit);
					cdr.setQuittimeMilli(String.valueOf(System.currentTimeMillis()));
					try {
						umdbdao.saveCdr(cdr);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					
					// 启动initservice
					Intent intent = new Intent(SelectActivity.this, InitService.class);
					startService(intent);
					// Finishes each tracked activity, then dismisses the dialog and finishes this
					// one.
					for (int i = 0; i < activitys.size(); i++) {
						activitys.get(i).finish();
						MyLog.i("activity", activitys.get(i).getComponentName() +"");

					}
					dialog.dismiss();
					app.getListResult().clear();
					SelectActivity.this.finish();
				}
			});
			dialog.setContentView(view);
			dialog.show();
			// Returning true consumes Back, so the default handling does not finish the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
	protected void onStart() {
		super.onStart();
		// Refreshed on every start, not only on creation, so counts changed on other screens show
		// on return.
		initData();
	}
}
