/*
 * Backs a GridView with album posters and names taken from channels in a caller-owned map keyed by
 * channel id. The four-column constructor joins four channels' video lists and shuffles them. The
 * one-column constructor and updateCurrentChannelId copy a single channel's list. getView binds
 * each item as an AlbumDomain and loads its poster through a shared URL-to-bitmap map. A tap on a
 * poster opens TrailerDetailsActivity with that album and the first column passed in.
 */
package com.zalsalin.questionnaire.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsalin.questionnaire.R;
import com.zalsalin.questionnaire.TrailerDetailsActivity;
import com.zalsalin.questionnaire.bean.video.AlbumDomain;
import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.bean.video.ContentDomain;
import com.zalsalin.questionnaire.utils.AsyncImageLoader;
import com.zalsalin.questionnaire.utils.NetworkHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 栏目适配器--图片
 **/
public class TrailerAppreciationAdapter extends BaseAdapter {
	@Deprecated
	private int currentChannelid;
	/**
	 * Channel id whose list addColumnDataToList copies; it is also the first of the four lists in
	 * addAllColumnDataToList.
	 */
	private String newcurrentChannelid;
	/**
	 * These three ids are read only by addAllColumnDataToList.
	 */
	private String newcurrentChannelid1;
	private String newcurrentChannelid2;
	private String newcurrentChannelid3;
	private String lastpage;
	private ColumnEntity currentColumn;
	/**
	 * Shared with the caller; every id used here must map to a Channel in it, or the lookups throw
	 * a NullPointerException.
	 */
	private HashMap<String, Channel> channels;
	private GridView listView;
	/**
	 * Caller-supplied cache keyed by image URL, written by the fetch threads started in getView
	 * and read on the main thread.
	 */
	private Map<String, Bitmap> bitmaps;
	/**
	 * 当前栏目数据
	 */
	private ArrayList<ContentDomain> currentColumnDatas = new ArrayList<ContentDomain>();

	/**
	 * 异步加载图片对象
	 */
	private AsyncImageLoader asyncImageLoader;

	private Context context;

	private LayoutInflater mInflater;

	/**
	 * Shows the items of all four columns in one shuffled list. Each column, and its Channel in
	 * channels, must exist because their ids and video lists are read right away. Only the first
	 * column is kept for the details screen.
	 */
	public TrailerAppreciationAdapter(Context context, final GridView listView,
			HashMap<String, Channel> channels, String lastpage,
			HashMap<String, SoftReference<Drawable>> cacheds,
			ColumnEntity column, ColumnEntity column1,
			ColumnEntity column2, ColumnEntity column3,Map<String, Bitmap> bitmaps) {
		mInflater = LayoutInflater.from(context);
		this.context = context;

		asyncImageLoader = new AsyncImageLoader(cacheds, "?dpi=480X270");
		this.channels = channels;
		this.listView = listView;
		this.lastpage = lastpage;
		this.currentColumn = column;
		newcurrentChannelid = column.id;
		newcurrentChannelid1 = column1.id;
		newcurrentChannelid2 = column2.id;
		newcurrentChannelid3 = column3.id;
		this.bitmaps = bitmaps;
		addAllColumnDataToList();
	}
	/**
	 * Shows only the given column's items, in their list order.
	 */
	public TrailerAppreciationAdapter(Context context, final GridView listView,
			HashMap<String, Channel> channels, String lastpage,
			HashMap<String, SoftReference<Drawable>> cacheds,
			ColumnEntity column,Map<String, Bitmap> bitmaps) {
		mInflater = LayoutInflater.from(context);
		this.context = context;

		asyncImageLoader = new AsyncImageLoader(cacheds , "?dpi=480X270");
		this.channels = channels;
		this.listView = listView;
		this.lastpage = lastpage;
		this.currentColumn = column;
		newcurrentChannelid = column.id;
		this.bitmaps = bitmaps;
		addColumnDataToList();
	}

	/**
	 * Appends the four channels' lists in argument order, then shuffles the combined list in
	 * place. Calling it again appends another copy of every item, because currentColumnDatas is
	 * not cleared first.
	 */
	public void addAllColumnDataToList() {
		// 当前栏目数据进行添加
		for (int i = 0; i < channels.get(newcurrentChannelid).videoList.size(); i++) {
			currentColumnDatas.add(channels.get(newcurrentChannelid).videoList
					.get(i));
		}
		for (int i = 0; i < channels.get(newcurrentChannelid1).videoList.size(); i++) {
			currentColumnDatas.add(channels.get(newcurrentChannelid1).videoList
					.get(i));
		}
		for (int i = 0; i < channels.get(newcurrentChannelid2).videoList.size(); i++) {
			currentColumnDatas.add(channels.get(newcurrentChannelid2).videoList
					.get(i));
		}
		for (int i = 0; i < channels.get(newcurrentChannelid3).videoList.size(); i++) {
			currentColumnDatas.add(channels.get(newcurrentChannelid3).videoList
					.get(i));
		}
		Collections.shuffle(currentColumnDatas);

	}

	/**
	 * Appends only the channel's items past the count already held, so a later call after the
	 * channel's list grew adds just the new tail. Example: with 20 items held and a list of 30,
	 * indices 20 to 29 are added. It assumes the held items are that list's head.
	 */
	public void addColumnDataToList() {
		int size = currentColumnDatas.size();
		for (int i = size; i < channels.get(newcurrentChannelid).videoList
				.size(); i++) {
			currentColumnDatas.add(channels.get(newcurrentChannelid).videoList
					.get(i));
		}
	}

	@Override
	public int getCount() {
		return currentColumnDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return currentColumnDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes when the list is cleared or reshuffled.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so layout parameters on the row's root in the XML are
			// not applied.
			convertView = mInflater.inflate(R.layout.trailer_apprecation_adapter, null);
			holder = new ViewHolder();
			holder.videoImage = (ImageView) convertView
					.findViewById(R.id.video_image);
			holder.videoName = (TextView) convertView
					.findViewById(R.id.video_name);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every item is cast to AlbumDomain, so a ContentDomain of any other type throws here.
		AlbumDomain albumDomain = (AlbumDomain) currentColumnDatas.get(position);
		final String imageUrl = albumDomain.getImage_url();
		// The URL tag is what the fetch callback compares against, so a recycled row that now
		// shows another item keeps its own picture.
		holder.videoImage.setTag(imageUrl);
		// Bitmaps are cached by URL. On a miss, a thread fetches the bitmap into the map and the
		// placeholder is shown. The picture replaces it when the fetch ends if the row still shows
		// that URL, and each bind before that starts another fetch.
		if (bitmaps.get(imageUrl) != null) {
			holder.videoImage.setImageBitmap(bitmaps.get(imageUrl));
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					final Bitmap bitmap = NetworkHandler.getBitmapTrailer(imageUrl);
					bitmaps.put(imageUrl, bitmap);
					// Posted to the GridView so that the ImageView is changed only on the main
					// thread.
					listView.post(new Runnable() {

						@Override
						public void run() {
							if (bitmap != null && imageUrl.equals(holder.videoImage.getTag())) {
								holder.videoImage.setImageBitmap(bitmap);
							}
						}
					});
				}
			}).start();
			// This runs on the main thread before the posted callback can, so the placeholder
			// never overwrites a picture that has just loaded.
			holder.videoImage.setImageResource(R.drawable.yugaopian_moren);
		}

		// Names of 8 or more characters show their first 8 plus "..". For example, a 10-character
		// name becomes 8 characters and "..", and a name of exactly 8 characters also gets "..".
		if (albumDomain.getName().length() >= 8) {
			holder.videoName.setText(albumDomain.getName().substring(0, 8) + "..");
		} else {
			holder.videoName.setText(albumDomain.getName());
		}
		// A new listener is made on each bind so a click carries the item the row shows now, not
		// the one it showed before recycling.
		holder.videoImage.setOnClickListener(new ImageClickEvent(albumDomain, holder));
		
		return convertView;
	}

	/**
	 * Child views of one row, stored as the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {

		public ImageView videoImage;
		public TextView videoName;
		// 布局对应
	}

	// 按钮点击
	public class ImageClickEvent implements View.OnClickListener {

		private AlbumDomain albumDomain;
		private ViewHolder holder;

		public ImageClickEvent(AlbumDomain albumDomain, ViewHolder holder) {
			this.albumDomain = albumDomain;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// Only a view with id video_image reacts, which is the only view this listener is
			// attached to.
			switch (v.getId()) {
			case R.id.video_image:
				Intent intent = new Intent(context, TrailerDetailsActivity.class);
				
				// Both values travel as Intent extras, so AlbumDomain and ColumnEntity must be
				// types putExtra accepts, that is Serializable or Parcelable.
				intent.putExtra("albumDomain", albumDomain);
				intent.putExtra("current_column", currentColumn);
				context.startActivity(intent);
				break;
			}
		}

	}

	/**
	 * 更新
	 * 
	 * @param newcurrentChannelid
	 *            新栏目ID
	 */
	public void updateCurrentChannelId(String newcurrentChannelid,
			String lastpage, HashMap<String, SoftReference<Drawable>> cacheds) {
		// Clearing first makes addColumnDataToList start from index 0 and copy the new channel's
		// whole list. The grid shows the change only after notifyDataSetChanged is called, which
		// this method does not do.
		currentColumnDatas.clear();
		this.newcurrentChannelid = newcurrentChannelid;
		this.lastpage = lastpage;
		asyncImageLoader = new AsyncImageLoader(cacheds);
		addColumnDataToList();

	}

}
