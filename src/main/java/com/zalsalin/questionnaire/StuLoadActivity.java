/*
 * Shows a grid of nine quiz stages with each stage's best score, and opens the map screen for the
 * tapped stage. The adapter builds each cell from its position alone and reads scores through
 * BaseActivity's getFenShu. onResume makes the grid redraw those scores.
 */
package com.zalsalin.questionnaire;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 电影大冲关选关：九个关卡及各关的最高分（ResultActivity以关卡号"1".."9"存在data中）
 */
public class StuLoadActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView grid;
	private Myadapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stu_load);
		grid = (GridView) findViewById(R.id.grid);
		adapter = new Myadapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	private class Myadapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count is fixed: positions run from 0 to 8 and are shown as stages 1 to 9.
			return 9;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells are reused, and both texts are always set again, so no stale
				// score shows.
				convertView = mInflater.inflate(R.layout.grid_item, null);
			}
			TextView item = (TextView) convertView.findViewById(R.id.item);
			TextView maxSroce = (TextView) convertView.findViewById(R.id.maxSroce);
			item.setText("第" + (position + 1) + "关");
			// Scores are looked up by the 1-based stage number as text, so position 0 reads key
			// "1".
			maxSroce.setText("最高分 " + getFenShu((position + 1) + ""));
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The button sound plays only when the key-sound switch in the application is on.
		if (app.isOpenAnJian())
			pool.play(sound_btn, 1, 1, 0, 0, 1);
		// MyMapView的关卡从0开始
		Intent intent = new Intent(StuLoadActivity.this, MyMapView.class);
		intent.putExtra("cate", position);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从答题返回时刷新最高分
		adapter.notifyDataSetChanged();
		MobclickAgent.onResume(this);
	}
}
