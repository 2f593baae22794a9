/*
 * Sign-up form for the application's current activity. A commit click checks the fields on the UI
 * thread and shows the first problem in a dialog; if all pass, a background thread builds a User,
 * posts it to the server and, on flag "200", records the gold amount through umdbdao and stores
 * the phone. The result text travels back through the shared str field and handler, which shows it
 * in the same dialog; its back button finishes the activity once finishOnDismiss is set.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.User;
import com.zalsalin.questionnaire.bean.UserBean;
import com.zalsalin.questionnaire.http.HTTPURLUtil;
import com.zalsalin.questionnaire.utils.MobileInfoUtils;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.json.RequestJsonMaker;
import com.zalsalin.questionnaire.utils.json.ResponseJsonParser;
import com.umeng.analytics.MobclickAgent;

public class JoinActivity extends BaseActivity implements View.OnClickListener {
	EditText name, phone, email, address;
	Button commit;
    /**
     * Carries the message shown in the dialog, from validation or from the worker thread to the
     * handler; null means validation found nothing.
     */
    String str=null;
    Dialog dialog;
    View view;
    boolean isb=true;
    TextView textView;
    /**
     * Set true once the server answers, whether success or failure, so closing the result dialog
     * leaves the screen.
     */
    private boolean finishOnDismiss = false;
    /**
     * Taken from the "jinbi" intent extra, 0 when absent, and recorded as the integral after a
     * successful sign-up.
     */
    int jinbi;
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_commit:
			
			// A fresh dialog and view are built per click, and the handler later shows whichever
			// ones the last click created.
			dialog = new Dialog(this, R.style.dialog);
			 view=mInflater.inflate(R.layout.about, null);
		    textView=(TextView) view.findViewById(R.id.text_tishi);
		    Button btn_back=(Button) view.findViewById(R.id.btn_back);
		    btn_back.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					MyLog.i("abc",textView.getText().toString()+"---");
					if(finishOnDismiss){
						finish();
						
					}
				}
			});
		    if(name.getText().toString().length()==0){
		    	str="请输入姓名";
		    }else if(phone.getText().toString().length()!=0&&!phone.getText().toString().matches("1[358]\\d{9}")){
		    	str="请输入正确的手机号";
		    }else if (email.getText().toString().length() != 0
					&& !email.getText().toString().matches("[a-zA-Z0-9_]+@[A-Za-z0-9]{2,5}\\.[a-zA-Z]{2,4}")) {
		    	str="请输入正确的邮箱";
		    }else if(!phone.getText().toString().matches("1[358]\\d{9}")&&!email.getText().toString().matches("[a-zA-Z0-9_]+@[A-Za-z0-9]{2,5}\\.[a-zA-Z]{2,4}")){
		    	str="邮箱和手机号至少填一项。";
		    	
		    }
		    if(str!=null){
		    	textView.setText(str);
				dialog.setContentView(view);
				dialog.show();
				// Cleared so the next click starts without an old message; the break skips the
				// submission.
				str=null;
				break;
		    }
		   beginIndicator();
			new Thread(new Runnable() {

				@Override
				public void run() {
					User user = new User();
					user.setDeviceId(MobileInfoUtils.getIMEI(JoinActivity.this));
					user.setActivityId(app.getDoing().getId());
					user.setAddress(address.getText().toString());
					user.setName(name.getText().toString());
					user.setPhoneNumber(phone.getText().toString());
					user.setEmail(email.getText().toString());
					try {
						// Only a response flag of exactly "200" counts as success; any thrown
						// error falls to the catch and reports failure.
						if (ResponseJsonParser.getUpLoadInfo(HTTPURLUtil.transHttp(
								RequestJsonMaker.requestUser(user),
								"http://api.example:18282/filmMaster/activity/submit")).getFlag().equals("200")) {
							str = "报名成功";
							 finishOnDismiss = true;
								UserBean beans = new UserBean();
				    			beans.setUserId(1);
				    			beans.setActionType(2);
				    			beans.setIntegral(jinbi);
				    			umdbdao.updateIntegral(beans);
				    			savephone(phone.getText().toString());
						} else {
							str = "报名失敗";
							 finishOnDismiss = true;
						}
						// Moves the result to the UI thread; the handler ignores the message code.
						handler.sendMessage(handler.obtainMessage(0));
					} catch (Exception e) {
						e.printStackTrace();
						str = "报名失敗";
						finishOnDismiss = true;
						handler.sendMessage(handler.obtainMessage(0));
					}
				}
			}).start();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.joindoing);
		setTitle(R.drawable.tibaobiaoti, ((EduApplication) getApplication()).getDoing().getName());
		jinbi=getIntent().getIntExtra("jinbi", 0);
		initView();
		initData();
	}

	private void initData() {

	}

	private void initView() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		email = (EditText) findViewById(R.id.postcode);
		address = (EditText) findViewById(R.id.address);
		commit = (Button) findViewById(R.id.btn_commit);
		commit.setOnClickListener(this);

	}

	/**
	 * Runs on the main thread, stops the indicator and shows str in the dialog and view built by
	 * the last commit click.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			endIndicator();
			textView.setText(str);
			dialog.setContentView(view);
			dialog.show();

		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
