/*
 * Result screen for the trailer quiz. It reads the number of correct answers from the "right"
 * extra, shows that number and the coins earned, and records it through umdbdao. It then offers a
 * replay or a return to the main menu.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalsalin.questionnaire.bean.UserBean;

/**
 * 猜电影成绩页：显示答对题数和所得金币（每答对5题1个金币），并把金币记入积分
 */
public class TrailerAchievementActivity extends BaseActivity implements View.OnClickListener {

	TextView top;
	TextView gold_coin;
	Button re_start;
	Button main_menu;
	int right;

	private void initView() {
		top = (TextView) findViewById(R.id.top);
		gold_coin = (TextView) findViewById(R.id.gold_coin);
		re_start = (Button) findViewById(R.id.re_start);
		main_menu = (Button) findViewById(R.id.main_menu);

		top.setText(right + "");
		// Integer division drops the remainder: 12 correct answers give 2 coins, and 4 give 0.
		gold_coin.setText((right / 5) + "");

		// 与 WenDaEndActivity 相同：按答对题数记积分
		UserBean bean = new UserBean();
		bean.setUserId(1);
		bean.setActionId(3);
		bean.setActionType(3);
		// The amount recorded is the raw count of correct answers, not the coin count shown above.
		bean.setNum(right);
		umdbdao.updateIntegral(bean);

		re_start.setOnClickListener(this);
		main_menu.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.re_start:
			startActivity(new Intent(TrailerAchievementActivity.this,
					TrailerStartAnswerActivity.class));
			// Both buttons finish this screen, so Back does not return to an old result.
			finish();
			break;
		case R.id.main_menu:
			startActivity(new Intent(TrailerAchievementActivity.this,
					SelectActivity.class));
			finish();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trailer_achievement);
		right = getIntent().getIntExtra("right", 0);

		initView();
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
