/*
 * Loads images over HTTP on background threads and keeps them in a map of soft references keyed by
 * image URL. loadDrawable answers from the map when it can. Otherwise it returns null at once and
 * later hands the result, or null, to the callback on the main thread. Passing the same map to
 * several loaders lets them share one cache.
 */
package com.zalsalin.questionnaire.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载网络图片，按图片地址缓存（软引用）
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the system clear images when memory is low; a cleared entry is treated
	 * as a miss and downloaded again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache;

	/**
	 * 请求图片时加在地址后面的参数，例如 "?dpi=480X270"
	 */
	private String urlSuffix = "";

	public AsyncImageLoader() {
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	public AsyncImageLoader(HashMap<String, SoftReference<Drawable>> imageCache) {
		this.imageCache = imageCache;
	}

	public AsyncImageLoader(HashMap<String, SoftReference<Drawable>> imageCache, String urlSuffix) {
		this.imageCache = imageCache;
		this.urlSuffix = urlSuffix;
	}

	/**
	 * 缓存中有就直接返回；没有则返回 null，在后台下载，下载完后在主线程回调（失败时回调 null）
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> softReference = imageCache.get(imageUrl);
		if (softReference != null && softReference.get() != null) {
			return softReference.get();
		}
		// The Handler is bound to the main looper, so the callback runs on the UI thread whichever
		// thread made the call.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The suffix is added only for the download, and the cache key is the bare URL:
				// "a.jpg" with the suffix "?dpi=480X270" is fetched as "a.jpg?dpi=480X270" and
				// stored under "a.jpg".
				final Drawable drawable = loadImageFromUrl(imageUrl + urlSuffix);
				// Failed downloads are not cached, so the next call for that URL tries again.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A server that takes over 5 seconds to connect, or over 10 seconds between reads,
			// makes the load fail and return null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream is = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				return bitmap == null ? null : new BitmapDrawable(bitmap);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
