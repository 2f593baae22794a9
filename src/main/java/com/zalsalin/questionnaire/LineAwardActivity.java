/*
 * Lists the online activities fetched from the server, each with poster, name, gold cost, intro,
 * participant count and a status badge. initData queries on a background thread and sends message
 * 1, which creates the adapter; a second thread then downloads each poster into bitmaps keyed by
 * activity id and sends message 2 after each so rows refresh as images arrive, while any failure
 * in the query sends message 3 for an error toast. Tapping a row stores that activity in the
 * application, saves a CDR event and opens DoingActivity with the description, gold cost and
 * whether the status is "2".
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsalin.questionnaire.bean.CDREventBean;
import com.zalsalin.questionnaire.bean.Doing;
import com.zalsalin.questionnaire.http.HTTPURLUtil;
import com.zalsalin.questionnaire.utils.MobileInfoUtils;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.NetworkHandler;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;
import com.zalsalin.questionnaire.utils.json.RequestJsonMaker;
import com.zalsalin.questionnaire.utils.json.ResponseJsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineAwardActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	ListView listView;
	 /**
	  * Synchronized because the poster thread writes it while getView reads it on the main thread;
	  * keys are activity ids, not row positions.
	  */
	 Map<Integer, Bitmap> bitmaps=Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
	 Myadapter adapter;
	 /**
	  * Assigned by the worker thread before message 1 is sent, so the adapter created by that
	  * message already sees the list.
	  */
	 List<Doing> activities;
	 @Override
	public void onClick(View v) {
		super.onClick(v);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lineaward);
		setTitle(R.drawable.xianshangchoujiang);
		// initView runs first so listView exists when message 1 arrives.
		initView();
		initData();
	}

	private void initData() {
		beginIndicator();
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				try {
					String s=HTTPURLUtil.transHttp(RequestJsonMaker.requestParts(MobileInfoUtils.getIMEI(LineAwardActivity.this)), "http://api.example:18282/filmMaster/activity/query");
					activities=ResponseJsonParser.getDoing(s).getActivities();
					Message msg=handler.obtainMessage();
					msg.what=1;
					handler.sendMessage(msg);
					// load the posters one by one and refresh the list after each
					new Thread(new Runnable() {

						@Override
						public void run() {
							for (int i = 0; i < activities.size(); i++) {
								Doing doing = activities.get(i);
								MyLog.i("doing", activities.size()+"---"+doing.getName() + "---" + doing.getUrl() + "---" + doing.getIntro() + "---"
										+ doing.getConsumptionGoldNum() + "---" + doing.getPeopleNum() + "---" + doing.getStatus());
								bitmaps.put(doing.getId(), NetworkHandler.getBitmap(doing.getUrl()));
								handler.sendMessage(handler.obtainMessage(0x2));
								
							}
						}
					}).start();
				} catch (Exception e) {
					e.printStackTrace();
					// A failed query or parse sends message 3 and the poster thread is never
					// started.
					handler.sendMessage(handler.obtainMessage(0x3));
				}
			}
		}).start();
		

	}

	private void initView() {
		listView=(ListView) findViewById(R.id.listView);
		listView.setDivider(null);
		listView.setDividerHeight(20);
	}
	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			return activities.size();
		}

		@Override
		public Object getItem(int position) {
			return activities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused, and each text field and the badge are set again below
			// for the new position.
			View view=convertView;
			if(view==null){
				view=mInflater.inflate(R.layout.lineaward_item, null);
			}
			ImageView img_haibao=(ImageView) view.findViewById(R.id.img_haibao);
			TextView title=(TextView) view.findViewById(R.id.title);
			TextView jinbishu=(TextView) view.findViewById(R.id.jinbishu);
			TextView describe=(TextView) view.findViewById(R.id.describe);
			TextView peopleNum=(TextView) view.findViewById(R.id.peopleNum);
			ImageView state=(ImageView) view.findViewById(R.id.state);
			String name=activities.get(position).getName();
			// Names longer than 8 characters are cut to the first 8 plus "..."; a 10-character
			// name shows 8 characters and the dots.
			if(name.length()>8){
				String substring = name.substring(0,8);
				title.setText(substring+"...");
			}else{
				title.setText(name);
			}
			jinbishu.setText(activities.get(position).getConsumptionGoldNum());
			String intro = activities.get(position).getIntro();
			// Same shortening for intros, at 15 characters.
			if(intro.length()>15){
				String substrings = intro.substring(0, 15);
				describe.setText(substrings+"...");
			}else{
				describe.setText(intro);
			}
			peopleNum.setText(activities.get(position).getPeopleNum());
			// Status "2" gets one badge drawable, every other status the other.
			if(activities.get(position).getStatus().equals("2")){
				state.setImageResource(R.drawable.jingxing);
			}else{
				state.setImageResource(R.drawable.jieshu);
			}
			MyLog.i("bitmap", bitmaps.get(position)+"---");
			try {
				// The poster is set only once its download has landed in bitmaps.
				if (bitmaps.get(activities.get(position).getId()) != null) {
					img_haibao.setImageBitmap(bitmaps.get(activities.get(position).getId()));
				}
			} catch (Exception e) {
				
			}
			return view;
		}

	}
	/**
	 * Message 1 builds the adapter and enables row clicks, 2 refreshes rows after each poster, 3
	 * reports a connection error; both 1 and 3 end the indicator.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x1:
				endIndicator();
				adapter = new Myadapter();
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(LineAwardActivity.this);
				break;
			case 0x2:
				adapter.notifyDataSetChanged();
				break;
			case 0x3:
				endIndicator();
				Toast.makeText(LineAwardActivity.this, R.string.service_connection_error, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		((EduApplication) getApplication()).setDoing(activities.get(position));
		// The event is stamped with the current time and the activity id; a failure in saveCdr is
		// only printed, so navigation still happens.
		CDREventBean cdreventBean = new CDREventBean();
		cdreventBean.setAppType("100");
		cdreventBean.setEventType("00");
		cdreventBean.setEventTS(System.currentTimeMillis()+"");
		cdreventBean.setSiteId("7");
		cdreventBean.setActiveId(String.valueOf(activities.get(position).getId()));
		try {
			UMDBDAO.getInstance(LineAwardActivity.this).saveCdr(cdreventBean);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent=new Intent(this,DoingActivity.class);
		intent.putExtra("des", activities.get(position).getIntro());
		intent.putExtra("jinbi", activities.get(position).getConsumptionGoldNum());
		// Passes the same status "2" test that picks the row badge.
		intent.putExtra("doingState", activities.get(position).getStatus().equals("2"));
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
