/*
 * Shows the description passed in the intent and shares the text in its text view to Sina or
 * Tencent weibo, rewarding the first share of the current doing each day with coins. Each platform
 * button first runs that platform's authorization, and a completed callback clears the matching
 * needs-auth flag, so only later clicks share. Sharing runs on a worker thread that records the
 * outcome in the success and fail lists. The worker then hands the result to the main-thread
 * handler, which shows the reward dialog or a failure toast.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalin.questionnaire.bean.CDREventBean;
import com.zalsalin.questionnaire.bean.UserBean;
import com.zalsalin.questionnaire.utils.MobileInfoUtils;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.sns.SnsConfigs;
import com.zalsalin.sns.api.CMSnsService;
import com.zalsalin.sns.api.CMSnsService.SHARE_TO;
import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessToken;
import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.DialogError;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

public class ShareActivity extends BaseActivity {
	private Button shareSina, shareTeng;
	private Weibo weibo;
	String des;
	
	private TextView shareEditText;
	
	/**
	 * Ordinals of platforms whose authorization completed; the contains check keeps each ordinal
	 * once. The same list object is handed to the application in onCreate, so entries the
	 * callbacks add later appear there too.
	 */
	ArrayList<Integer> authedShareRoads = new ArrayList<Integer>();
	
	/**
	 * Both flags start true and are cleared only by a completed authorization and never saved, so
	 * each new instance of this screen asks for authorization again before its first share on each
	 * platform.
	 */
	private boolean needsSinaAuth = true;
	private boolean needsTencentAuth = true;
	
	Dialog dialog;
	/**
	 * Result dialog content, set only by the award runnable on the main thread and read by the
	 * handler; null means no award ran.
	 */
	View view = null;
	/**
	 * This handler is created on the main thread. After a share the worker posts the award (which
	 * sets view) only when the network took the text, then message 0. When view is null, the share
	 * failed: the indicator is ended and the failure told.
	 */
	Handler handler = new Handler(){
   	 public void handleMessage(Message msg) {
   		 super.handleMessage(msg);
   		 endIndicator();
   		 if(view==null){
   			 Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
   		 }else{
   			 // Back closes the dialog and the whole screen, so a completed share ends this
   			 // activity.
   			 view.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					finish();
				}
			});
			// The one reused dialog gets the newest result view as its content each time.
			dialog.setContentView(view);
			dialog.show();
   		 }
   	 }
	};

	/**
	 * Id of the application's current doing, read once in onCreate; it keys the share record, the
	 * share rows and the event log entry.
	 */
	private Integer doingId;
	private EduApplication snsApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		des = getIntent().getStringExtra("des");
		setContentView(R.layout.share);
		setTitle(R.drawable.fenxiang);
		doingId = ((EduApplication) getApplication()).getDoing().getId();
		// 微博认证
		snsApplication = EduApplication.getInstance();
		snsApplication.setAuthedShareRoads(authedShareRoads);
		weibo = snsApplication.getSinaWeibo();
		dialog = new Dialog(this, R.style.dialog);
		initView();
	}
	
	/**
	 * Runs the Sina authorization dialog. On completion it records the Sina ordinal, builds an
	 * access token from the returned access_token and the configured consumer secret, sets its
	 * expiry from expires_in and installs it on the Weibo singleton before enabling sharing.
	 */
	private void authSina() {
		CMSnsService.oauthSina(weibo, this, new WeiboDialogListener() {

			public void onCancel() {
				Toast.makeText(getApplicationContext(), "认证取消",
						Toast.LENGTH_LONG).show();
			}

			public void onComplete(Bundle values) {
				if (!authedShareRoads.contains(SHARE_TO.SINA.ordinal()))
					authedShareRoads.add(SHARE_TO.SINA.ordinal());
				String token = values.getString("access_token");
				String expires_in = values.getString("expires_in");
				AccessToken accessToken = new AccessToken(token,
						SnsConfigs.CONSUMER_SECRET);
				accessToken.setExpiresIn(expires_in);
				Weibo.getInstance().setAccessToken(accessToken);
				// Cancel and error callbacks leave the flag true, so the next Sina click starts
				// authorization again rather than sharing.
				needsSinaAuth = false;
				Toast.makeText(ShareActivity.this,
						"绑定成功，请点击分享", Toast.LENGTH_SHORT).show();
			}

			public void onError(DialogError e) {
				Toast.makeText(getApplicationContext(),
						"Auth error : " + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}

			public void onWeiboException(WeiboException e) {
				Toast.makeText(getApplicationContext(),
						"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}

		});
	}

	/**
	 * Same as authSina for Tencent, but no token is handled here and cancel or error are silent;
	 * the flag then stays true and the next click retries authorization.
	 */
	private void authTencent() {
		CMSnsService.oauthTenc(this, new WeiboDialogListener() {
			public void onCancel() {

			}

			public void onComplete(Bundle values) {
				if (!authedShareRoads.contains(SHARE_TO.TENC.ordinal()))
					authedShareRoads.add(SHARE_TO.TENC.ordinal());
				needsTencentAuth = false;
				Toast.makeText(ShareActivity.this,
						"绑定成功，请点击分享", Toast.LENGTH_SHORT).show();

			}

			public void onError(DialogError e) {
			}

			public void onWeiboException(WeiboException e) {
			}

		});
	}

	private void initView() {
		shareSina = (Button) findViewById(R.id.share_sina);
		shareTeng = (Button) findViewById(R.id.share_tengxv);
		
		shareEditText = (TextView) findViewById(R.id.textView);
		shareEditText.setText(des);
		
		shareSina.setOnClickListener(this);
		shareTeng.setOnClickListener(this);
	}
	
	
	/**
	 * Filled by the share methods on the worker thread; the worker removes a platform's success
	 * entry straight after sharing to decide whether to award.
	 */
	ArrayList<Integer> shareSuccessRoadIds = new ArrayList<Integer>();
	ArrayList<Integer> shareFailRoadIds = new ArrayList<Integer>();
	/**
	 * Sends the current text with an empty second argument; the listener adds the Sina ordinal to
	 * the success or the fail list. The worker looks for that entry as soon as this returns, so
	 * only a callback that has already run by then leads to an award.
	 */
	private void share2SinaWeibo() {
		try {
			CMSnsService.share2Sinaweibo(weibo, this,
					shareEditText.getText().toString(), "",
					new AsyncWeiboRunner.RequestListener() {

						@Override
						public void onComplete(String response) {
							/**
							 * 请求成功之后的回调，之后在 这里做信息保存或者显示
							 */
							MyLog.i("share", shareEditText.getText().toString());
							shareSuccessRoadIds.add(SHARE_TO.SINA.ordinal());
						}

						@Override
						public void onError(WeiboException e) {
							/**
							 * 请求失败之后的回调，之后在 这里做信息保存或者显示
							 */
							e.printStackTrace();
							shareFailRoadIds.add(SHARE_TO.SINA.ordinal());
						}

						@Override
						public void onIOException(IOException e) {
							/**
							 * 请求IO异常之后的回调，之后在 这里做信息保存或者显示
							 */
							MyLog.i("share", "onIOException");
							shareFailRoadIds.add(SHARE_TO.SINA.ordinal());
						}
					});
		} catch (WeiboException e) {
			// A thrown exception adds to neither list, so no award is posted, view stays null and
			// the handler shows the failure toast.
			e.printStackTrace();
		}
	}

	private void share2TencentWeibo() {
		// The Tencent call reports its outcome as a return value, so the list entry exists before
		// the worker checks it.
		boolean isOk = CMSnsService.share2TencentWeibo(this,
				shareEditText.getText().toString(), "");
		if (isOk) {
			shareSuccessRoadIds.add(SHARE_TO.TENC.ordinal());
		} else {
			shareFailRoadIds.add(SHARE_TO.TENC.ordinal());
		}
	}
	
	/**
	 * Grants the Sina reward and builds its dialog: an integral update for user 1 with amount 5, a
	 * share row for the current doing flagged 1 with today's day of year, then an event log entry.
	 * A failing event save is only printed, so the coins and the dialog still stand.
	 */
	private View rewardSinaShare() {
		UserBean userBean = new UserBean();
		userBean.setUserId(1);
		userBean.setActionId(2);//金币增加
		userBean.setActionType(3);//金币增加
		userBean.setNum(5);//5个金币
		umdbdao.updateIntegral(userBean);
		// 插入数据
		umdbdao.insertSinaShare(this.doingId, 1, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		View view = mInflater.inflate(R.layout.share_succeetosina,null);
		CDREventBean cdrEventBean = new CDREventBean();
		cdrEventBean.setAppType("106");
		cdrEventBean.setEventType("05");
		// Timestamp in milliseconds, written as a decimal string.
		cdrEventBean.setEventTS(""+System.currentTimeMillis());
		cdrEventBean.setSiteId("7");
		cdrEventBean.setGps(MobileInfoUtils.getLongitude(ShareActivity.this));
		cdrEventBean.setActiveId(String.valueOf(doingId));
		cdrEventBean.setSharrType("1");
		cdrEventBean.setSnsType("1");
		try {
			UMDBDAO.getInstance(ShareActivity.this).saveCdr(cdrEventBean);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return view;
	}
	
	/**
	 * Same steps as rewardSinaShare for Tencent: the Tencent flag (1) through insertTencentShare, sns type
	 * "2", and the Tencent layout.
	 */
	private View rewardTencentShare() {
		UserBean userBean = new UserBean();
		userBean.setUserId(1);
		userBean.setActionId(2);//金币增加
		userBean.setActionType(3);//金币增加
		userBean.setNum(5);//5个金币
		umdbdao.updateIntegral(userBean);
		// 插入数据
		umdbdao.insertTencentShare(this.doingId, 1, Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
		View view = mInflater.inflate(R.layout.share_succeetoteng,null);
		CDREventBean cdrEventBean = new CDREventBean();
		cdrEventBean.setAppType("106");
		cdrEventBean.setEventType("05");
		cdrEventBean.setEventTS(""+System.currentTimeMillis());
		cdrEventBean.setSiteId("7");
		cdrEventBean.setGps(MobileInfoUtils.getLongitude(ShareActivity.this));
		cdrEventBean.setActiveId(String.valueOf(doingId));
		cdrEventBean.setSharrType("1");
		cdrEventBean.setSnsType("2");
		try {
			UMDBDAO.getInstance(ShareActivity.this).saveCdr(cdrEventBean);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for any view; the switch then acts only on the two share
		// buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share_sina:
			if (needsSinaAuth) {
				authSina();
			} else {
				// The share call runs on a worker thread. Only when Sina took the text does it post
				// the award below, which builds the dialog; message 0 then tells the handler to hide
				// the indicator and show it.
				beginIndicator();
				// Cleared before every share so a failed attempt cannot show the dialog left from
				// an earlier success.
				view = null;
				final Runnable award = new Runnable() {
					public void run() {
						// The record is read as comma-separated fields: doing id, Sina flag,
						// Tencent flag, day of year. With doingId 12 on day 45, "12,1,0,45" shows
						// the thank-you text without coins, while "12,1,0,44" or a record for
						// another id grants the reward.
						String[] shareRecord = umdbdao.getShare(""+doingId).split(",");
						if(shareRecord[0].equals(""+doingId)){
							if(shareRecord[1].equals("1")){
								String dateString = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)+"";
								if(shareRecord[3].equals(dateString)){
									view = mInflater.inflate(R.layout.share_succeetosina,null);
									TextView textView_msg = (TextView)view.findViewById(R.id.textView_msg);
									textView_msg.setText("感谢你用新浪微博分享了该活动。每个活动每天在一个平台上只能分享一次哦。");
								}else{
									view = rewardSinaShare();
								}
							}else{
								view = rewardSinaShare();
							}
						}else{
							view = rewardSinaShare();
						}
					}
				};
				new Thread(){
					public void run() {
						share2SinaWeibo();
						// remove gets an Integer object, so it removes that value rather than an
						// index and returns true only if the entry was there; removing it also
						// stops a later click from reusing this success.
						if (shareSuccessRoadIds.remove(Integer.valueOf(SHARE_TO.SINA.ordinal())))
							handler.post(award);
						// The message is queued after the award on the same main-thread queue, so
						// the award has set view before the handler reads it.
						handler.sendMessage(handler.obtainMessage(0));
					}
				}.start();

			}
			break;
		case R.id.share_tengxv:
			if (needsTencentAuth) {
				authTencent();
			} else {
				beginIndicator();
				view = null;
				final Runnable award = new Runnable() {
					public void run() {
						String[] shareRecord = umdbdao.getShare(""+doingId).split(",");
						if(shareRecord[0].equals(""+doingId)){
							// Same checks as the Sina branch, but the third field holds the
							// Tencent flag.
							if(shareRecord[2].equals("1")){
								String dateString = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)+"";
								if(shareRecord[3].equals(dateString)){
									view = mInflater.inflate(R.layout.share_succeetoteng,null);
									TextView textView_msg = (TextView)view.findViewById(R.id.textView_msg);
									textView_msg.setText("感谢你用腾讯微博分享了该活动。每个活动每天在一个平台上只能分享一次哦。");
								}else{
									view = rewardTencentShare();
								}
							}else{
								view = rewardTencentShare();
							}
						}else{
							view = rewardTencentShare();
						}
					}
				};
				new Thread(){
					public void run() {
						share2TencentWeibo();
						if (shareSuccessRoadIds.remove(Integer.valueOf(SHARE_TO.TENC.ordinal())))
							handler.post(award);
						handler.sendMessage(handler.obtainMessage(0));
					}
				}.start();

			}
			break;
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume so the analytics library can time this screen's session.
		MobclickAgent.onPause(this);
	   }
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
