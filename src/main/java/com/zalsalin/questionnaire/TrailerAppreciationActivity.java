/*
 * Shows a grid of trailers read from the shared AppConstants.prevuecache and prevueColumns, with
 * five buttons that switch between a combined view of the first four columns and single columns.
 * onResume calls getTrailerData. If the columns are already cached it posts 20000 at once;
 * otherwise it starts LoadOneLevelDataTask with the handler and shows a spinner dialog. Message
 * 20000 picks the first four columns and starts a thread that downloads the thumbnails of their
 * videos into the shared bitmaps map, posting 15 after each one, then posts 10 to build the
 * adapter. Scrolling near the end of the grid calls fetchNextPage, whose pages come back as
 * LoadOneColumnData.SUCCESS and are appended only for the current column.
 */
package com.zalsalin.questionnaire;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;

import com.zalsalin.questionnaire.adapter.LoadOneColumnData;
import com.zalsalin.questionnaire.adapter.TrailerAppreciationAdapter;
import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.bean.video.ContentDomain;
import com.zalsalin.questionnaire.http.LoadOneLevelDataTask;
import com.zalsalin.questionnaire.utils.AppConstants;
import com.zalsalin.questionnaire.utils.NetworkHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TrailerAppreciationActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener{
	
	/**
	 * Dialog id shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int LOADING_PREVUE = 1;

	private TrailerAppreciationAdapter adapter;
	
	private GridView gridView;
	
	private ProgressDialog progressDialog;
	
	/**
	 * Column whose id drives the adapter, paging and image cache; it is set to null and then
	 * picked again on every category button.
	 */
	private ColumnEntity currentColumn;
	
	/**
	 * The next three columns are set only in case 20000 and passed to the four-column adapter;
	 * category buttons leave them unchanged.
	 */
	private ColumnEntity currentColumn1;
	
	private ColumnEntity currentColumn2;
	
	private ColumnEntity currentColumn3;

	private Button all, oumei, neidi, gangtai, rihan;

	private LoadOneLevelDataTask loadOneLevelDataTask;
	
	private LoadOneColumnData loadOneColumnData;

	// Filled by the thumbnail threads while the grid reads it on the main thread.
	private Map<String, Bitmap> bitmaps = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	
	/**
	 * Runs on the main thread, so every adapter and view change is funnelled through here, whether
	 * the message comes from this class's thread or from the loader tasks.
	 */
	private Handler handler = new Handler() {

		// Reassigned by the thumbnail thread once per column; it only holds the list being walked
		// at that moment.
		ArrayList<ContentDomain> videoList;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// build the adapter over all four columns
			case 10:
				adapter = new TrailerAppreciationAdapter(
						TrailerAppreciationActivity.this,gridView,
						AppConstants.prevuecache,currentColumn.id,
						AppConstants.prevuecache.get(currentColumn.id).imageCache, currentColumn, currentColumn1, currentColumn2, currentColumn3, bitmaps);
				gridView.setAdapter(adapter);
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			// columns are available: fetch thumbnails in the background
			case 20000:
				// The currentColumn null check makes later onResume calls skip reloading. Indices
				// 1 to 3 are read, so prevueColumns must hold at least four entries.
				if (currentColumn == null && AppConstants.prevueColumns.size() > 0) {
					currentColumn = AppConstants.prevueColumns.get(0);
					currentColumn1 = AppConstants.prevueColumns.get(1);
					currentColumn2 = AppConstants.prevueColumns.get(2);
					currentColumn3 = AppConstants.prevueColumns.get(3);
					// Walks the four columns in order, posting 15 after each bitmap so the grid
					// redraws as images arrive instead of waiting for all of them.
					new Thread(new Runnable() {
			
						@Override
						public void run() {
							videoList = AppConstants.prevuecache.get(currentColumn.id).videoList;
							for (int i = 0; i < videoList.size(); i++) {
								String key = videoList.get(i).getImage_url();
								Bitmap temp = NetworkHandler.getBitmapTrailer(key);
								bitmaps.put(key, temp);
								handler.sendEmptyMessage(15);
							}
							
							videoList = AppConstants.prevuecache.get(currentColumn1.id).videoList;
							for (int i = 0; i < videoList.size(); i++) {
								String key = videoList.get(i).getImage_url();
								Bitmap temp = NetworkHandler.getBitmapTrailer(key);
								bitmaps.put(key, temp);
								handler.sendEmptyMessage(15);
							}
							
							videoList = AppConstants.prevuecache.get(currentColumn2.id).videoList;
							for (int i = 0; i < videoList.size(); i++) {
								String key = videoList.get(i).getImage_url();
								Bitmap temp = NetworkHandler.getBitmapTrailer(key);
								bitmaps.put(key, temp);
								handler.sendEmptyMessage(15);
							}
							
							videoList = AppConstants.prevuecache.get(currentColumn3.id).videoList;
							for (int i = 0; i < videoList.size(); i++) {
								String key = videoList.get(i).getImage_url();
								Bitmap temp = NetworkHandler.getBitmapTrailer(key);
								bitmaps.put(key, temp);
								handler.sendEmptyMessage(15);
							}
						}
					}).start();
					// Posted after starting the thread, so building the adapter is not held up by
					// the downloads.
					handler.sendEmptyMessage(10);
				}
				break;
				
			// another page of a column has been loaded
			case LoadOneColumnData.SUCCESS:
				// The check drops pages for a column the user has since switched away from.
				String channelid = msg.getData().getString("channelid");
				if(channelid.equals(currentColumn.id)){
					adapter.addColumnDataToList();
					adapter.notifyDataSetChanged();
				}
				break;
				
			// refresh the grid
			case 15:
				adapter.notifyDataSetChanged();
				break;
			// category switched
			case 20001:
				// This runs after the onClick that posted it has returned, so currentColumn and
				// adapter already point at the newly chosen column.
				adapter.updateCurrentChannelId(currentColumn.id,currentColumn.id,
						AppConstants.prevuecache.get(currentColumn.id).imageCache);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	};
	
	
	private void fetchNextPage(){
		Channel channel;
		// Passes when there is no task, or the task is not RUNNING (FINISHED or PENDING), so only
		// one page request runs at a time.
		if(loadOneColumnData == null 
				|| loadOneColumnData.getStatus() == AsyncTask.Status.FINISHED 
				|| loadOneColumnData.getStatus() != AsyncTask.Status.RUNNING){
			channel = AppConstants.prevuecache.get(currentColumn.id);
			// A totalVideo of -1 means the total is not known yet, so a fetch is always allowed.
			// Otherwise fetching stops once the column holds totalVideo items.
			if(!channel.isFetching && 
						(channel.totalVideo == -1 || channel.videoList.size() < channel.totalVideo)){
				loadOneColumnData = new LoadOneColumnData(channel, 
						"http://" + AppConstants.TRAILER_SERVER + "/ts/api/trailer/playlist.jsp?flag=0");
				Log.d("loadOneColumnData",channel.videoList.size()+"," + 20);
				// The range is "count,20". For example, with 40 of the column's items loaded it asks
				// for "40,20", a page of 20 starting after them.
				loadOneColumnData.execute(handler, channel.videoList.size()+"," + 20);
			}
		}
	}
	
	private void getTrailerData() {
		// Both the column list and the cache must be non-empty to skip the network load.
		if (AppConstants.prevueColumns.size() > 0 && AppConstants.prevuecache.size() > 0) {
			handler.sendEmptyMessage(20000);
		} else {
			// The task gets the shared cache, the column list and the handler. The spinner shown
			// below is dismissed in case 10 once the adapter exists.
			loadOneLevelDataTask = new LoadOneLevelDataTask(
					AppConstants.prevuecache, AppConstants.prevueColumns, "http://" + AppConstants.TRAILER_SERVER + "/ts/api/trailer/home.jsp?flag=0");
			loadOneLevelDataTask.execute(handler, this);
			// The first call builds the ProgressDialog in onCreateDialog; onPrepareDialog then
			// attaches its dismiss listener.
			showDialog(LOADING_PREVUE);
		}
	}

	/**
	 * Must run after setContentView, since it looks up views in the inflated layout.
	 */
	private void init() {
		gridView = (GridView) findViewById(R.id.grid);
		gridView.setOnScrollListener(this);
		all = (Button) findViewById(R.id.all);
		oumei = (Button) findViewById(R.id.oumei);
		neidi = (Button) findViewById(R.id.neidi);
		gangtai = (Button) findViewById(R.id.gangtai);
		rihan = (Button) findViewById(R.id.rihan);
		all.setOnClickListener(this);
		oumei.setOnClickListener(this);
		neidi.setOnClickListener(this);
		gangtai.setOnClickListener(this);
		rihan.setOnClickListener(this);
	}
	
	/**
	 * Uses the single-column adapter constructor, so only currentColumn is shown.
	 */
	private void setAdapter(){
		adapter = new TrailerAppreciationAdapter(this, gridView, AppConstants.prevuecache,
				currentColumn.id,AppConstants.prevuecache.get(currentColumn.id).imageCache, 
				currentColumn, bitmaps);
		gridView.setAdapter(adapter);
	}

	/**
	 * Cancels any page request and clears isFetching on the column being left, so fetchNextPage
	 * can request pages for it again later. The parameter hides the field and must be non-null.
	 */
	private void stopAsyncTask(ColumnEntity currentColumn){
		if(loadOneColumnData != null){
			loadOneColumnData.cancel(true);
			loadOneColumnData = null;
		}
		AppConstants.prevuecache.get(currentColumn.id).isFetching = false;
	}
	
	@Override
	public void onClick(View v) {
		
		super.onClick(v);
		switch (v.getId()) {
		case R.id.all:
			// The outer guard passes if either collection is non-empty; the inner check on
			// prevueColumns guards the index reads.
			if (AppConstants.prevueColumns.size() > 0 || AppConstants.prevuecache.size() > 0) {
				// Each button case gives its own button the "2" drawable and the other four the
				// "1" drawable.
				all.setBackgroundResource(R.drawable.qb2); 
				oumei.setBackgroundResource(R.drawable.om1);
				neidi.setBackgroundResource(R.drawable.nd1);
				gangtai.setBackgroundResource(R.drawable.gt1);
				rihan.setBackgroundResource(R.drawable.rh1);
				stopAsyncTask(currentColumn);
				currentColumn = null;
				if (currentColumn == null && AppConstants.prevueColumns.size() > 0) {
					currentColumn = AppConstants.prevueColumns.get(0);
					ColumnEntity column1 = AppConstants.prevueColumns.get(1);
					ColumnEntity column2 = AppConstants.prevueColumns.get(2);
					ColumnEntity column3 = AppConstants.prevueColumns.get(3);
					
					adapter = new TrailerAppreciationAdapter(TrailerAppreciationActivity.this,gridView,
							AppConstants.prevuecache,currentColumn.id,
							AppConstants.prevuecache.get(currentColumn.id).imageCache, 
							currentColumn, column1, column2, column3, bitmaps);
					gridView.setAdapter(adapter);
				}
			}
			break;
		case R.id.oumei:
			if (AppConstants.prevueColumns.size() > 0 || AppConstants.prevuecache.size() > 0) {
				all.setBackgroundResource(R.drawable.qb1);
				oumei.setBackgroundResource(R.drawable.om2);
				neidi.setBackgroundResource(R.drawable.nd1);
				gangtai.setBackgroundResource(R.drawable.gt1);
				rihan.setBackgroundResource(R.drawable.rh1);
				stopAsyncTask(currentColumn);
				// Posts 20001 only when a column was already selected; it is handled after this
				// method sets the new column and adapter.
				if(currentColumn != null) handler.sendEmptyMessage(20001);
				currentColumn = null;
				if (currentColumn == null && AppConstants.prevueColumns.size() > 0) {
					// The buttons map to column indices oumei 0, neidi 1, rihan 2 and gangtai 3.
					currentColumn = AppConstants.prevueColumns.get(0);
				}
				setAdapter();
			}
			break;
		case R.id.neidi:
			if (AppConstants.prevueColumns.size() > 0 || AppConstants.prevuecache.size() > 0) {
				all.setBackgroundResource(R.drawable.qb1);
				oumei.setBackgroundResource(R.drawable.om1);
				neidi.setBackgroundResource(R.drawable.nd2);
				gangtai.setBackgroundResource(R.drawable.gt1);
				rihan.setBackgroundResource(R.drawable.rh1);
				stopAsyncTask(currentColumn);
				if(currentColumn != null) handler.sendEmptyMessage(20001);
				currentColumn = null;
				if (currentColumn == null && AppConstants.prevueColumns.size() > 0) {
					currentColumn = AppConstants.prevueColumns.get(1);
				}
				setAdapter();
			}
			break;
		case R.id.gangtai:
			if (AppConstants.prevueColumns.size() > 0 || AppConstants.prevuecache.size() > 0) {
				all.setBackgroundResource(R.drawable.qb1);
				oumei.setBackgroundResource(R.drawable.om1);
				neidi.setBackgroundResource(R.drawable.nd1);
				gangtai.setBackgroundResource(R.drawable.gt2);
				rihan.setBackgroundResource(R.drawable.rh1);
				stopAsyncTask(currentColumn);
				if(currentColumn != null) handler.sendEmptyMessage(20001);
				currentColumn = null;
				if (currentColumn == null && AppConstants.prevueColumns.size() > 0) {
					currentColumn = AppConstants.prevueColumns.get(3);
				}
				setAdapter();
			}
			break;
		case R.id.rihan:
			if (AppConstants.prevueColumns.size() > 0 || AppConstants.prevuecache.size() > 0) {
				all.setBackgroundResource(R.drawable.qb1);
				oumei.setBackgroundResource(R.drawable.om1);
				neidi.setBackgroundResource(R.drawable.nd1);
				gangtai.setBackgroundResource(R.drawable.gt1);
				rihan.setBackgroundResource(R.drawable.rh2);
				stopAsyncTask(currentColumn);
				if(currentColumn != null) handler.sendEmptyMessage(20001);
				currentColumn = null;
				if (currentColumn == null && AppConstants.prevueColumns.size() > 0) {
					currentColumn = AppConstants.prevueColumns.get(2);
				}
				setAdapter();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init looks up its views.
		setContentView(R.layout.trailer_apprecation);
		init();
		setTitle(R.drawable.yugaopianxinshang);

	}

	/**
	 * Keeps the dialog in progressDialog so case 10 can dismiss it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;

		switch (id) {
		case LOADING_PREVUE:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.fm_film_load));
			progressDialog.setIndeterminate(true);
			result = progressDialog;
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case LOADING_PREVUE:
			// Removing the dialog on dismiss makes the next showDialog build a fresh one through
			// onCreateDialog. Clearing the field stops case 10 from dismissing a stale dialog.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface di) {
					TrailerAppreciationActivity.this.removeDialog(LOADING_PREVUE);
					if (progressDialog != null) {
						progressDialog = null;
					}
				}
			});
			break;
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called on every resume. With cached data it posts 20000, which does nothing once
		// currentColumn is set.
		getTrailerData();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Checked only when the scroll state changes. Example: the first visible position is 30
		// with 12 children, so lastItem is 42; with 48 items, 6 remain, and that is within the
		// limit, so the next page is fetched.
		int lastItem= view.getFirstVisiblePosition()+view.getChildCount();
		int totalItem=view.getCount();
		if (totalItem - lastItem <= 6) {
			fetchNextPage();
		}
	}

}
