/*
 * Top-level subject list. It loads the subjects that umdbHandler returns for id "0" and shows only
 * their names in a ListView. Tapping a row plays the button sound, saves a click event as a
 * CDREventBean through UMDBDAO.saveCdr, and opens ClassifyTiBaoActivity with the row's id and
 * name; that screen then calls getSubject with the id to list the row's subjects.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.CDREventBean;
import com.zalsalin.questionnaire.bean.Subject;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.List;

public class DianYingTiStartActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	List<Subject> subject ;
	

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * Loads the list once in onCreate, unlike ClassifyTiBaoActivity, which reloads its list in
	 * onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dianyingbaike);
		setTitle(R.drawable.dianyingbaike);

		try {
			subject = umdbHandler.getSubject("0");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		initView();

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
		 * Each row shows only the subject name, inflated from tibao_item.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.tibao_item, null);
			}
			TextView subjectName = (TextView) convertView
					.findViewById(R.id.tibao_subject);
			subjectName.setText(subject.get(position).getSubjectName());

			return convertView;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if(app.isOpenAnJian())
			pool.play(sound_btn, 1, 1, 0, 0, 1);
		
		String id1 = subject.get(position).getId();
		
		// 埋点，用户点击条目的统计
		CDREventBean bean = new CDREventBean();
		bean.setAppType("109");
		bean.setEventType("01");
		bean.setEventTS("" + System.currentTimeMillis());
		bean.setSiteId("7");
		bean.setQid(id1);

		// A failure to save the event is only logged, and navigation goes ahead anyway.
		try {
			UMDBDAO.getInstance(this).saveCdr(bean);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		Intent in = new Intent(DianYingTiStartActivity.this , ClassifyTiBaoActivity.class);
		in.putExtra("id", id1);
		in.putExtra("subject", subject.get(position).getSubjectName());
		startActivity(in);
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
