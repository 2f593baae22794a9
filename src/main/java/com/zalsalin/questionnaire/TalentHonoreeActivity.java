/*
 * Award screen with a single button that opens LineAwardActivity; pause and resume are reported to
 * MobclickAgent.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * 达人领奖台：进入线上抽奖
 */
public class TalentHonoreeActivity extends BaseActivity implements View.OnClickListener {
	private Button line_choujiang;

	@Override
	public void onClick(View v) {
		// BaseActivity's click handling runs first for every view; only the draw button is handled
		// here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.line_choujiang:
			Intent intent = new Intent(TalentHonoreeActivity.this, LineAwardActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talenthonoree);
		initView();
	}

	private void initView() {
		line_choujiang = (Button) findViewById(R.id.line_choujiang);
		line_choujiang.setOnClickListener(this);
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
