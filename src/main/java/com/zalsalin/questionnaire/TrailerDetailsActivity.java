/*
 * Shows one trailer passed in the intent: its name, its description, a thumbnail scaled to 164x132
 * and a play button. The play button starts the first definition URL of the first video. The image
 * loader uses the column's imageCache from prevuecache, except for the column id "-11111", which
 * gets the no-argument AsyncImageLoader. onResume shows the drawable that loadDrawable returned
 * synchronously, or a default drawable when it returned null.
 */
package com.zalsalin.questionnaire;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalsalin.questionnaire.bean.video.AlbumDomain;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.utils.AppConstants;
import com.zalsalin.questionnaire.utils.AsyncImageLoader;
import com.zalsalin.questionnaire.utils.PowerTools;
import com.umeng.analytics.MobclickAgent;

public class TrailerDetailsActivity extends BaseActivity implements View.OnClickListener {

	private AlbumDomain albumDomain ;
	
	private ColumnEntity  currentColumn;
	
	private Drawable cachedImage;
	
	private AsyncImageLoader asyncImageLoader;
	
	private ImageButton trailer_image;
	
	private String newcurrentChannelid;
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Reads index 0 of both singleVideoInfos and definitions, so each list must be non-empty.
		case R.id.item_playbutton:
			PowerTools.startPlayVideo(this,
					albumDomain.singleVideoInfos.get(0)
							.definitions.get(0).definitionUrl,
					String.valueOf(albumDomain.getId()), currentColumn);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trailer_details);
		setTitle(R.drawable.yugaopianxiangqing);
	
		// Both extras must be present; currentColumn.id is read straight away.
		albumDomain = (AlbumDomain) getIntent().getSerializableExtra("albumDomain");
		currentColumn = (ColumnEntity) getIntent().getSerializableExtra("current_column");
		newcurrentChannelid = currentColumn.id;
		((TextView) findViewById(R.id.trailer_name)).setText(albumDomain.getName());
		((TextView) findViewById(R.id.trailer_synopsis)).setText(albumDomain.getDescription());
		trailer_image = (ImageButton) findViewById(R.id.trailer_image);
		((ImageButton) findViewById(R.id.item_playbutton)).setOnClickListener(this);
		// The special id "-11111" skips the prevuecache lookup.
		if(!TextUtils.isEmpty(newcurrentChannelid) && newcurrentChannelid.equals("-11111")){
			asyncImageLoader = new AsyncImageLoader(); 
		}else{
			// Passes the column's shared imageCache and a query suffix to the loader.
			asyncImageLoader = new AsyncImageLoader(PowerTools.getColumnChannel(newcurrentChannelid, AppConstants.prevuecache).imageCache, "?dpi=480X270"); 
		}
		String cachedImageUrl = albumDomain.getImage_url();
		// The return value is kept for onResume; the callback sets the button image later and
		// ignores a null drawable.
		cachedImage = asyncImageLoader.loadDrawable(cachedImageUrl,	new AsyncImageLoader.ImageCallback() {
									@Override
									public void imageLoaded(final Drawable imageDrawable, String imageUrl) {
										if (trailer_image != null && imageDrawable != null) {
											trailer_image.setImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable)imageDrawable).getBitmap(), 164, 132, false));
											
										}
									}
								});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate, so either the cached image or the default appears first, and the
		// callback may replace it. Both branches require a BitmapDrawable for the cast.
		if (cachedImage != null) {
			trailer_image.setImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable)cachedImage).getBitmap(), 164, 132, false));
		} else {
		 trailer_image.setImageBitmap(Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.yugaopian_moren)).getBitmap(), 164, 132, false));
		}
		MobclickAgent.onResume(this);

	}

}
