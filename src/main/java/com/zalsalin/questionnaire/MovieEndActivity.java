/*
 * Shows the result screen after a 25-question round: onCreate copies the round's values from the
 * launching intent into fields, and initView then displays right and wrong counts and a dejinbi
 * value, and records the result through umdbdao. The continue button returns to
 * ClassifyTiBaoActivity with the same id and subject, then closes this screen.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.UserBean;
import com.umeng.analytics.MobclickAgent;

public class MovieEndActivity extends BaseActivity {

	int rightNumber;
	TextView right_number, error_number, dejinbi;
	Button continueGame;
	String id, sub, subid;
	boolean flag;
	int nowIntegeral, hightIntegeral;
	
	private void initView() {
		right_number = (TextView) findViewById(R.id.right_number);
		error_number = (TextView) findViewById(R.id.error_number);
		dejinbi = (TextView) findViewById(R.id.dejinbi);
		continueGame = (Button) findViewById(R.id.btn_continue_game);
		
		right_number.setText(rightNumber + "");
		// Wrong answers are whatever is left of a fixed 25, so 18 right shows 7 wrong.
		error_number.setText((25-rightNumber) + "");
		if(flag) {
			dejinbi.setText(0 + "");
		} else {
			// dejinbi is the smaller of rightNumber/5 and the gap between the two integral values:
			// 17 right gives 3, but with a gap of 2 it shows 2. With flag set it is always 0.
			int dejin = hightIntegeral-nowIntegeral;
			if(rightNumber/5 <= dejin) {
				dejin = rightNumber/5;
			}
			dejinbi.setText(dejin + "");
		}
		
		continueGame.setOnClickListener(this);
		
		UserBean userBean = new UserBean();
		userBean.setUserId(1);
		// subid must be a decimal string; a missing or non-numeric extra makes Integer.valueOf
		// throw NumberFormatException.
		userBean.setSubjectId(Integer.valueOf(subid));
		userBean.setActionId(3);
		userBean.setActionType(4);
		userBean.setNum(rightNumber);
		umdbdao.updateIntegral(userBean);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = new Intent(MovieEndActivity.this, ClassifyTiBaoActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("subject", sub);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dydt_end);
		
		rightNumber = getIntent().getIntExtra("right", 0);
		id = getIntent().getStringExtra("id");
		sub = getIntent().getStringExtra("subName");
		subid = getIntent().getStringExtra("subid");
		flag = getIntent().getBooleanExtra("flag", false);
		nowIntegeral = getIntent().getIntExtra("NowIntegeral", 0);
		hightIntegeral = getIntent().getIntExtra("HightIntegeral", 0);
		
		// Must run after the extras are read, because initView uses those fields.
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
