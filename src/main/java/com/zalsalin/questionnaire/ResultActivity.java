/*
 * Shows a score table for a finished set of questions: ten subject rows taken from a copy of the
 * application's shared result list, plus a total row. A pass stamp appears when the summed score
 * is at least 60, and a reject stamp appears otherwise. The right, wrong and score totals are
 * summed again from the copy each time they are needed. On pause the screen may add points, saves
 * a higher total for the category given by the intent extra cate, and clears the shared list. The
 * continue button opens StuLoadActivity and closes this screen.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.Result;
import com.zalsalin.questionnaire.bean.UserBean;
import com.zalsalin.questionnaire.utils.MyLog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ResultActivity extends BaseActivity {

	/**
	 * Row i of the table, from 0 to 9, reads entry i; the totals sum every entry.
	 */
	List<Result> listResult;
	ListView listView;
	ImageView chapter_pass;
	ImageView chapter_reject;
	Button continue_game;
	/**
	 * Key for the stored best total; getStringExtra gives null when the intent has no cate extra.
	 */
	String cate;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.continue_game:
			Intent intent = new Intent(ResultActivity.this, StuLoadActivity.class);
			startActivity(intent);
			// finish() closes this screen, so going back from StuLoadActivity skips it; it also
			// leads to onPause, which saves and clears.
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Sums getRightNum over every entry of the copy, so the totals include entries past the tenth;
	 * an empty list gives 0.
	 */
	private int calRight() {
		int rightNum = 0;
		for (int i = 0; i < listResult.size(); i++) {
			MyLog.i("right",listResult.size()+"---"+listResult.get(i).getRightNum()+"---");
			rightNum = rightNum + listResult.get(i).getRightNum();
		}
		return rightNum;
	}

	private int calWrong() {
		int wrongNum = 0;
		for (int i = 0; i < listResult.size(); i++) {
			MyLog.i("error",listResult.size()+"---"+listResult.get(i).getWrongNum()+"---");
			wrongNum = wrongNum + listResult.get(i).getWrongNum();
		}
		return wrongNum;
	}

	/**
	 * Same summing for scores. For example, ten subjects scoring 6 each give 60, which counts as a
	 * pass both here and in onPause.
	 */
	private int calScore() {
		int score = 0;
		for (int i = 0; i < listResult.size(); i++) {
			MyLog.i("score",listResult.size()+"---"+listResult.get(i).getScore()+"---");
			score = score + listResult.get(i).getScore();
		}

		return score;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		
		Intent intent = getIntent();
		cate = intent.getStringExtra("cate");
		
		// Read once here, as a copy: onPause clears app.getListResult(), and the rows are bound
		// again when the screen comes back. The results must be filled in before it opens.
		listResult = new ArrayList<Result>(app.getListResult());
		MyLog.i("abc",listResult.size()+"---");
		listView = (ListView) findViewById(R.id.result_listView);
		chapter_pass = (ImageView) findViewById(R.id.chapter_pass);
		chapter_reject = (ImageView) findViewById(R.id.chapter_reject);
		// The adapter reads listResult, so it must be set only after the copy above is taken.
		Myadapter mAdapter = new Myadapter();
		listView.setAdapter(mAdapter);
		listView.setDivider(null);
		continue_game = (Button) findViewById(R.id.continue_game);
		continue_game.setOnClickListener(this);
	}

	private class Myadapter extends BaseAdapter {

		/**
		 * The count is fixed at eleven rows. Positions 0 to 9 read listResult directly, so the
		 * copy needs at least ten entries, and position 10 is the total row.
		 */
		@Override
		public int getCount() {
			return 11;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new result_item row. Its four text views hold the subject,
			// right count, wrong count and score.
			View view = mInflater.inflate(R.layout.result_item, null);
			TextView t1 = (TextView) view.findViewById(R.id.text1);
			TextView t2 = (TextView) view.findViewById(R.id.text2);
			TextView t3 = (TextView) view.findViewById(R.id.text3);
			TextView t4 = (TextView) view.findViewById(R.id.text4);
			// 最后一行为合计，边距按屏幕宽度区分
			if(w==320)
			{
				// Binding the total row also chooses the stamp: pass when the summed score is 60
				// or more, reject otherwise.
				if (position == 10) {
					t1.setText("合计");
					t2.setText(calRight() + "");
					t3.setText(calWrong() + "");
					// New layout params replace those of the three number columns. When w equals
					// 320 their left margins are 40, 37 and 55.
					LinearLayout.LayoutParams t2_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					t2_params.leftMargin = 40;
					
					LinearLayout.LayoutParams t3_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					t3_params.leftMargin = 37;
					
					LinearLayout.LayoutParams t4_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					t4_params.leftMargin = 55;
					
					t2.setLayoutParams(t2_params);
					t3.setLayoutParams(t3_params);
					
					t4.setText(calScore() + "");
					t4.setLayoutParams(t4_params);
					if (calScore() >= 60)
						chapter_pass.setVisibility(View.VISIBLE);
					else
						chapter_reject.setVisibility(View.VISIBLE);
				} else {
					t1.setText(listResult.get(position).getSubject());
					t2.setText(listResult.get(position).getRightNum() + "");
					t3.setText(listResult.get(position).getWrongNum() + "");
					t4.setText(listResult.get(position).getScore() + "");
				}
			}
			else
			{
				// Same total row, with left margins of 60, 67 and 90 when w is not 320.
				if (position == 10) {
					t1.setText("合计");
					t2.setText(calRight() + "");
					t3.setText(calWrong() + "");
					LinearLayout.LayoutParams t2_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					t2_params.leftMargin = 60;
					
					LinearLayout.LayoutParams t3_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					t3_params.leftMargin = 67;
					
					LinearLayout.LayoutParams t4_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
					t4_params.leftMargin = 90;
					
					t2.setLayoutParams(t2_params);
					t3.setLayoutParams(t3_params);
					
					t4.setText(calScore() + "");
					t4.setLayoutParams(t4_params);
					if (calScore() >= 60)
						chapter_pass.setVisibility(View.VISIBLE);
					else
						chapter_reject.setVisibility(View.VISIBLE);
				} else {
					t1.setText(listResult.get(position).getSubject());
					t2.setText(listResult.get(position).getRightNum() + "");
					t3.setText(listResult.get(position).getWrongNum() + "");
					t4.setText(listResult.get(position).getScore() + "");
				}
			}
			

			return view;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// The stored value is read before any save below, so the points check compares against the
		// previous best, not this total.
		int fenShu = getFenShu(cate);
		// Points are added only when this total reaches 60 and the stored value for cate is at
		// most 60. A stored 60 still qualifies. Stored 50 with a total of 70 adds points; stored
		// 70 adds none. Only the first pause adds them, while the shared results are not cleared.
		if(calScore() >= 60 && fenShu <= 60 && !app.getListResult().isEmpty())
		{
			// 增加用户积分
			UserBean userBean = new UserBean();
			userBean.setUserId(1);
			userBean.setActionId(1);
			userBean.setActionType(1);
			umdbdao.updateIntegral(userBean);
		}
		
		// Only a strictly higher total is saved. For example, with a stored 70 and a total of 70,
		// nothing is written.
		if(getFenShu(cate) < calScore())// 保存最高分数
		{
			saveFenShu(cate, calScore());
		}
		
		// The clear comes after both checks. On later pauses the save above still runs, because
		// calScore reads the copy, not this list.
		app.getListResult().clear();
		
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
