/*
 * Start screen for the trailer quiz; its one button opens TrailerAnswerMainActivity, and this
 * screen stays underneath in the back stack.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * 猜电影开始页：说明规则，开始答题进入 TrailerAnswerMainActivity
 */
public class TrailerStartAnswerActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		// Base click handling runs first; views other than the start button are left to it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start_answer:
			startActivity(new Intent(TrailerStartAnswerActivity.this,
					TrailerAnswerMainActivity.class));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trailer_madness_start_answer);

		Button startAnswer = (Button) findViewById(R.id.start_answer);
		startAnswer.setOnClickListener(this);
	}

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
