/*
 * Lists the subjects under one category. onStart reads the category id and name from the intent,
 * uses the name as the title, loads the subjects through the shared umdbHandler and binds them to
 * a ListView through an inner adapter. Each row shows the current and highest score, with one of
 * two images chosen by whether the current score is zero. Tapping a row opens TiBaoAnswerActivity
 * with the subject id, the category id and name, both scores, and a flag that tells whether the
 * current score equals the highest.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.Subject;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.List;

public class ClassifyTiBaoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	String id;
	List<Subject> subject ;
	String subName;

	/**
	 * Runs in onStart rather than onCreate, so the layout is rebuilt and the subjects are read
	 * again from umdbHandler every time the screen becomes visible.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		setContentView(R.layout.classifytibao);
		id = getIntent().getStringExtra("id");
		subName = getIntent().getStringExtra("subject");
		setTitle(R.drawable.tibaobiaoti, subName);

		try {
			subject = umdbHandler.getSubject(id);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		initView();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	private void initView() {
		// 初始化
		listView = (ListView) findViewById(R.id.listView);
		// 定义内部类
		Myadapter myadapter = new Myadapter();
		// 设置适配器
		listView.setAdapter(myadapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(this);
	}

	// 定义内部类
	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return subject.size();
		}

		@Override
		public Object getItem(int position) {
			return subject.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list passes one in, but looks up the child views again on
		 * every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.classifytibao_item,
						null);
			}
			
			ImageView ban = (ImageView) convertView
					.findViewById(R.id.image_jinbi1);
			
			ImageView full = (ImageView) convertView
					.findViewById(R.id.image_jinbi2);
			
			TextView text = (TextView) convertView.findViewById(R.id.text_jinbi);
			
			int nowIntegeral = subject.get(position).getNowIntegeral();
			// A current score of 0 shows image_jinbi1; any other value shows image_jinbi2. For
			// example, "0 / 10" shows the first image and "3 / 10" the second.
			if(nowIntegeral == 0) {
				ban.setVisibility(View.VISIBLE);
				full.setVisibility(View.GONE);
			} else {
				ban.setVisibility(View.GONE);
				full.setVisibility(View.VISIBLE);
			}
			
			text.setText(nowIntegeral + " / " + subject.get(position).getHightIntegeral());
			
			
			TextView subjectName = (TextView) convertView
					.findViewById(R.id.tibao_subject);
			subjectName.setText(subject.get(position).getSubjectName());

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		boolean state = false;
		if (app.isOpenAnJian())
			pool.play(sound_btn, 1, 1, 0, 0, 1);

		// The category id is passed on as "id", taken from this.id because the method's own id
		// parameter is the row id.
		String subid = subject.get(position).getId();
		Intent in = new Intent(ClassifyTiBaoActivity.this,
				TiBaoAnswerActivity.class);
		in.putExtra("subid", subid);
		in.putExtra("subName", subName);
		in.putExtra("id", this.id);
		// getHightIntegeral returns a String that is parsed here, so a non-numeric value throws
		// NumberFormatException. Comparing an int with an Integer unboxes it, so the values are
		// compared: a current score of 10 and a highest of "10" set flag to true.
		if(subject.get(position).getNowIntegeral() == Integer.valueOf(subject.get(position).getHightIntegeral())) {
			state = true;
		}
		in.putExtra("flag", state);
		in.putExtra("NowIntegeral", subject.get(position).getNowIntegeral());
		in.putExtra("HightIntegeral", Integer.valueOf(subject.get(position).getHightIntegeral()));
		startActivity(in);
	}

	/**
	 * The MobclickAgent onPause and onResume calls are made in pairs with the activity's own
	 * lifecycle calls.
	 */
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
