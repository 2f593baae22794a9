/*
 * Menu screen whose three buttons open the stage grid, the endless quiz start screen and the film
 * quiz start screen. It relies on BaseActivity being a View.OnClickListener: the buttons register
 * this activity, and onClick extends the base handler.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.umeng.analytics.MobclickAgent;

/**
 * 电影达人秀：电影大冲关、一答到底、电影百科三种玩法的入口
 */
public class TalentShowActivity extends BaseActivity {

	private Button btn_dydcg, btn_yddd, btn_dybk;

	private void initView() {
		btn_dydcg = (Button) findViewById(R.id.btn_dydcg);
		btn_yddd = (Button) findViewById(R.id.btn_yddd);
		btn_dybk = (Button) findViewById(R.id.btn_dybk);
		btn_dydcg.setOnClickListener(this);
		btn_yddd.setOnClickListener(this);
		btn_dybk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Starting a game does not finish this screen, so Back returns to the menu.
		switch (v.getId()) {
		// 电影大冲关
		case R.id.btn_dydcg:
			startActivity(new Intent(TalentShowActivity.this, StuLoadActivity.class));
			break;
		// 一答到底
		case R.id.btn_yddd:
			startActivity(new Intent(TalentShowActivity.this, WenDaStartActivity.class));
			break;
		// 电影百科
		case R.id.btn_dybk:
			startActivity(new Intent(TalentShowActivity.this, DianYingTiStartActivity.class));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talentshow);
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
