/*
 * Start screen with one button that opens WenDaActivity; it stays open underneath, and pause and
 * resume are reported to MobclickAgent.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * 一答到底的开始界面
 */
public class WenDaStartActivity extends BaseActivity {

	private Button star_wenda;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.star_wenda:
			startActivity(new Intent(WenDaStartActivity.this, WenDaActivity.class));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenda_start);
		// The button registers this activity as its listener, which compiles because BaseActivity
		// implements View.OnClickListener.
		star_wenda = (Button) findViewById(R.id.star_wenda);
		star_wenda.setOnClickListener(this);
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
