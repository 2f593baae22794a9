/*
 * Shows the result of a quiz run. It reads the right-answer count from the "rightNum" extra (0 if
 * absent), shows it and a coin count of one fifth of it, and stores it through
 * umdbdao.updateIntegral with fixed user and action ids. Its two buttons lead to
 * WenDaStartActivity or SelectActivity and close this screen.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.UserBean;
import com.umeng.analytics.MobclickAgent;

public class WenDaEndActivity extends BaseActivity implements View.OnClickListener {

	TextView right_number;
	TextView dejinbi;
	Button againStart;
	Button mainMenu;
	int rightNumber;

	private void initView() {
		right_number = (TextView) findViewById(R.id.right_number);
		dejinbi = (TextView) findViewById(R.id.dejinbi);
		againStart = (Button) findViewById(R.id.btn_again_start);
		mainMenu  =  (Button) findViewById(R.id.btn_mainMenu);
		
		right_number.setText(rightNumber + "");
		// Integer division: 14 right gives 2, and 4 right gives 0.
		dejinbi.setText((rightNumber / 5) + "");
		
		UserBean bean = new UserBean();
		bean.setUserId(1);
		bean.setActionId(3);
		bean.setActionType(3);
		bean.setNum(rightNumber);
		// Runs from onCreate, so each time this activity is created the count is recorded again.
		umdbdao.updateIntegral(bean);
		
		againStart.setOnClickListener(this);
		mainMenu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.btn_again_start:
			
			startActivity(new Intent(WenDaEndActivity.this,
					WenDaStartActivity.class));
			finish();
			break;
		case R.id.btn_mainMenu:
			
			startActivity(new Intent(WenDaEndActivity.this,
					SelectActivity.class));
			finish();
			break;
		}
		
		// Every click finishes the screen, including ids not matched above.
		finish();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yddd);
		// Read before initView, which displays and records this value.
		rightNumber = getIntent().getIntExtra("rightNum", 0);

		initView();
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
