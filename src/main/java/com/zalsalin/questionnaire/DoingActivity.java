/*
 * Shows one activity, the Doing held by EduApplication, with its description, required jinbi and a
 * poster carousel. onCreate reads des, jinbi and doingState from the intent. A background thread
 * then downloads every poster and posts GETHAIBAO to the handler, which adds the posters to the
 * ViewFlipper and starts a thread that sends GLIDE every 3 seconds to advance them. onStart shows
 * buttons according to doingState and asks the server on another thread whether this phone and
 * IMEI already joined, which sets canJoin. The join button then checks canJoin and the local jinbi
 * total before opening JoinActivity.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalsalin.questionnaire.bean.Doing;
import com.zalsalin.questionnaire.bean.Post;
import com.zalsalin.questionnaire.bean.ResponseJsonHeader;
import com.zalsalin.questionnaire.http.HTTPURLUtil;
import com.zalsalin.questionnaire.utils.MobileInfoUtils;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.NetworkHandler;
import com.zalsalin.questionnaire.utils.json.RequestJsonMaker;
import com.zalsalin.questionnaire.utils.json.ResponseJsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DoingActivity extends BaseActivity implements View.OnClickListener {

	String des;
	TextView des_text;
	Button btn_cjhd;
	Button btn_fx;
	Button btn_alreadyDoing;
	ViewFlipper haibao;
	ImageView back;
	List<Bitmap> posterBitmaps = new ArrayList<Bitmap>();

	private static final int GETHAIBAO = 1;

	private static final int GLIDE = 2;

	Doing doing;
	List<Post> posts;
	String doingId;
	int jinbi;
	boolean doingstate;
	LinearLayout doingAlready;
	LinearLayout fx_ll;
	LinearLayout cj_doing;
	TextView text_jinbi ;
	TextView jinbi_text;
	boolean canJoin;
	private ImageView state;
	
	/**
	 * Built while the activity is being constructed on the main thread, so the no-argument Handler
	 * binds to the main Looper. Background threads therefore change views only by sending it
	 * messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every poster view is given a fixed 409 by 175 pixel size.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			409, 175);
			switch (msg.what) {
			case GETHAIBAO:

				for (int k = 0; k < posterBitmaps.size(); k++) {
					MyLog.i("image", posterBitmaps.get(k) + "---");
					ImageView iv = new ImageView(getApplicationContext());
					
					iv.setImageBitmap(posterBitmaps.get(k));
					iv.setScaleType(ImageView.ScaleType.FIT_XY);
					haibao.addView(iv, layoutParams);
				}

				// 每 3 秒切换一张海报
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Checks isDestroyed before each message, so the 3-second ticks stop once
						// the activity is destroyed. The Integer.MAX_VALUE bound on its own would
						// allow years of ticks.
						for (int i = 0; i < Integer.MAX_VALUE && !isDestroyed(); i++) {
							handler.sendMessage(handler.obtainMessage(GLIDE));

							try {
								Thread.sleep(3000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();

				break;
			case GLIDE:
				Animation inanim = AnimationUtils.loadAnimation(
						DoingActivity.this, R.anim.in_righttoleft);
				Animation outanim = AnimationUtils.loadAnimation(
						DoingActivity.this, R.anim.out_righttoleft);
				haibao.setInAnimation(inanim);
				haibao.setOutAnimation(outanim);

				// showNext wraps from the last poster back to the first, so the carousel cycles
				// through them.
				haibao.showNext();
				break;
			}
		}
	};


	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * Runs from onStart, which comes after onCreate's initView, so the views touched here have
	 * already been looked up.
	 */
	private void initData() {
		
		// An ongoing activity shows the share and join controls; an ended one shows only the award
		// button.
		if(doingstate) {
			fx_ll.setVisibility(View.VISIBLE);
			cj_doing.setVisibility(View.VISIBLE);
			doingAlready.setVisibility(View.GONE);
		} else {
			fx_ll.setVisibility(View.GONE);
			cj_doing.setVisibility(View.GONE);
			doingAlready.setVisibility(View.VISIBLE);
		}
		
		// canJoin
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String phone = getphone();
				// Builds the request from the stored phone (which defaults to "0"), the device
				// IMEI and the doing id.
				String send = RequestJsonMaker.requestIsPart(phone, MobileInfoUtils.getIMEI(DoingActivity.this), String.valueOf(doing.getId()));
				ResponseJsonHeader responseHeader;
				try {
					responseHeader = ResponseJsonParser.getUpLoadInfo(HTTPURLUtil.transHttp(send, "http://quiz.example:18282/filmMaster/activity/isJoined"));
					
					// An isJoined of "0" sets canJoin to false, and any other value sets it to
					// true. If the request or parsing throws, canJoin keeps its previous value,
					// which is false on a first start.
					if(responseHeader.getIsJoined().equals("0")) {
						canJoin = false;
					} else {
						canJoin = true;
					}
					
					MyLog.i("isDoing", responseHeader.getIsJoined() + "---" + doing.getId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		// Reads the local jinbi total synchronously, on the main thread.
		jinbi_text.setText(umdbdao.getJinBi() + "");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		haibao = (ViewFlipper) findViewById(R.id.img_haibao);
		btn_cjhd = (Button) findViewById(R.id.btn_cjhd);
		btn_fx = (Button) findViewById(R.id.btn_fx);
		doingAlready = (LinearLayout) findViewById(R.id.already_doing);
		btn_alreadyDoing = (Button) findViewById(R.id.btn_alreadyDoing);
		
		fx_ll = (LinearLayout) findViewById(R.id.fx_ll);
		
		cj_doing = (LinearLayout) findViewById(R.id.cj_doing);
		
		des_text = (TextView) findViewById(R.id.des);
		
		text_jinbi = (TextView) findViewById(R.id.textView_jinbi);
		
		jinbi_text = (TextView) findViewById(R.id.jinbi_text);
		
		state = (ImageView) findViewById(R.id.doingState);

		back.setOnClickListener(this);
		btn_cjhd.setOnClickListener(this);
		btn_fx.setOnClickListener(this);
		btn_alreadyDoing.setOnClickListener(this);
		
		des_text.setText(des);
		
		text_jinbi.setText(jinbi + "");
		
		if(doingstate) {
			state.setImageResource(R.drawable.jingxing);
		} else {
			state.setImageResource(R.drawable.jieshu);
		}
	}

	@Override
	public void onClick(View v) {
		// super.onClick plays the button sound and already finishes the screen for R.id.back.
		super.onClick(v);
		switch (v.getId()) {

		case R.id.back:
			finish();
			break;

		case R.id.btn_cjhd:
			// 金币判断
			if(canJoin) {
				// Requires the local total to be at least the cost: with a jinbi cost of 50, a
				// total of 40 shows the toast and a total of 50 opens JoinActivity.
				if (umdbdao.getJinBi() >= jinbi) {
					Intent in = new Intent(DoingActivity.this,
							JoinActivity.class);
					in.putExtra("jinbi", jinbi);
					startActivity(in);
				} else {
					Toast.makeText(DoingActivity.this, "金币不足", Toast.LENGTH_LONG).show();
				}
				
			} else {
				Dialog dialog = new Dialog(DoingActivity.this,R.style.dialog);
				
				View rexiu_ll = mInflater.inflate(R.layout.about, null);
				
				Button btn_queding = (Button) rexiu_ll.findViewById(R.id.btn_back);
				btn_queding.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView text_tishi = (TextView) rexiu_ll.findViewById(R.id.text_tishi);
				text_tishi.setText("你已经参加过该活动，不能重复参加，请关注其它活动。");
				dialog.setContentView(rexiu_ll);
				dialog.show();
				
			}
			break;
		case R.id.btn_alreadyDoing:
			// 领取奖励
			Intent in = new Intent(DoingActivity.this, GetAwardListActivity.class);
			startActivity(in);
			break;
			
		// Passes the displayed description to ShareActivity and closes this screen.
		case R.id.btn_fx:
			// 分享
			Intent in1 = new Intent(DoingActivity.this, ShareActivity.class);
			in1.putExtra("des", des_text.getText().toString());
			startActivity(in1);
			finish();
			break;

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.doing);
		des = getIntent().getStringExtra("des");
		
		// The jinbi extra arrives as a String and is parsed here; a missing or non-numeric value
		// throws NumberFormatException.
		jinbi = Integer.valueOf(getIntent().getStringExtra("jinbi"));
		
		// Defaults to true, the ongoing state, when the intent has no doingState.
		doingstate = getIntent().getBooleanExtra("doingState", true);
		
		EduApplication application = (EduApplication) getApplication();
		// The Doing comes from EduApplication, not from the intent, so it must be set there before
		// this screen starts.
		doing = application.getDoing();
		posts = doing.getPosters();

		initView();
		
		// Downloads each poster's getPosterUrl through NetworkHandler in poster order, then sends
		// GETHAIBAO once, only after all the downloads have returned.
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < posts.size(); i++) {
					Bitmap bitmap;
					String url = "http://quiz.example:18282/filmMaster/activity/loadPic?img="
							+ String.valueOf(posts.get(i));

					MyLog.i("posts", url);
					bitmap = NetworkHandler.getBitmap(posts.get(i).getPosterUrl());
					posterBitmaps.add(bitmap);
				}
				handler.sendMessage(handler.obtainMessage(GETHAIBAO));

			}
		}).start();

		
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
}
