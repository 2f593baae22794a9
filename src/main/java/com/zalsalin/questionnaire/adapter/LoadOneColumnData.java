/*
 * Fetches one channel's album list on a background thread and reports the outcome to the Handler
 * passed as the first execute argument. doInBackground marks the Channel as fetching and posts the
 * column id, an empty device id and a limit (the second argument) to the given URL. It hands a 200
 * body to HTTPURLUtil.parseAlbums, which fills that Channel. On any exception it sends FAIL itself
 * and returns null. Otherwise it returns the Handler, and onPostExecute, on the main thread,
 * clears isFetching and sends SUCCESS with the channel id under "channelid".
 */
package com.zalsalin.questionnaire.adapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.http.HTTPURLUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class LoadOneColumnData extends AsyncTask<Object, Void, Handler>{
	/**
	 * What codes seen by the Handler: FAIL is sent from the worker thread, SUCCESS from
	 * onPostExecute.
	 */
	public static final int SUCCESS = 600;
	public static final int FAIL = 602;
	
	private String url;
	private Channel channel;
	public LoadOneColumnData(Channel channel, String url){
		this.channel = channel;
		this.url = url;
	}
	
	@Override
	protected Handler doInBackground(Object... params) {
		// Set before the request and cleared in onPostExecute, which runs after a failed fetch
		// too, because a failure returns null rather than cancelling the task.
		channel.isFetching = true;
		// 请求网络
		try {
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("columnid",channel.newchannelid));
			pairs.add(new BasicNameValuePair("deviceid", ""));
			// A missing or null second argument throws here and is caught, so it is reported as
			// FAIL like a network error.
			pairs.add(new BasicNameValuePair("limit", params[1].toString()));
			HttpResponse httpResponse = HTTPURLUtil.getHttpResponse(url, pairs);
			// A status other than 200 is a failure: the body is read off so the pooled connection
			// is freed, and FAIL is sent.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String value = EntityUtils.toString(httpResponse.getEntity());
				HTTPURLUtil.parseAlbums(value, channel);
			} else {
				if (httpResponse.getEntity() != null) {
					httpResponse.getEntity().consumeContent();
				}
				throw new IOException("status " + httpResponse.getStatusLine().getStatusCode());
			}
		} catch (Exception e) {
			Message msg = Message.obtain();
			msg.what = FAIL;
			((Handler)params[0]).sendMessage(msg);
			e.printStackTrace();
			// Returning null makes onPostExecute skip the SUCCESS message, so a failed fetch
			// produces only the FAIL message.
			return null;
		}
		return (Handler)params[0];
	}
	
	@Override
	protected void onPostExecute(Handler handler) {
		super.onPostExecute(handler);
		channel.isFetching = false;
		Message msg = Message.obtain();
		msg.what = SUCCESS;
		Bundle data = new Bundle();
		data.putString("channelid", channel.newchannelid);
		msg.setData(data);
		if(handler != null)
			handler.sendMessage(msg);
	}
	
}
