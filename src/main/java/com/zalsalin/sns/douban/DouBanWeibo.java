/*
 * Posts a note to the Douban notes API with an OAuth2 bearer token kept in the Douban shared
 * preferences. authorize completes at once when isSessionValid accepts the stored token, or else
 * opens the authorization dialog. shareCast builds the URL and calls transHttp, which sends the
 * POST, stores the first author's name under nick/douban and returns the status; only 201 counts
 * as success.
 */
package com.zalsalin.sns.douban;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.zalsalin.questionnaire.utils.json.ResponseJsonParser;
import com.zalsalin.sns.SnsConfigs;
import com.zalsalin.sns.douban.dialog.DouBanWeiboDialog;
import com.tencent.weibo.beans.OAuth;
import com.tencent.weibo.utils.OAuthClient;
import com.weibo.net.WeiboDialogListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class DouBanWeibo {

	private static final String DOUBAN_NOTES_URL = "https://api.douban.com/v2/notes";
	private static final String DOUBAN_AUTHORIZE_URL = "https://www.douban.com/service/auth2/auth";
	public static OAuthClient auth;
	public static OAuth oauth;

  
	public static void authorize(Activity activity, WeiboDialogListener listener) {

		String para = "?client_id="+SnsConfigs.DOUBAN_WEIBO_OAUTH_CONSUMER_KEY+"&redirect_uri="+SnsConfigs.DOUBAN_CALLBACK_URL+"&response_type=code";
		
		try {
			// A valid session skips the dialog and completes with an empty Bundle, so the listener
			// receives no token values.
			if (isSessionValid(activity)) {
				listener.onComplete(new Bundle());
			} else {
				new DouBanWeiboDialog(activity, DOUBAN_AUTHORIZE_URL+para, listener).show();
			}
		} catch (Exception e) {								
			e.printStackTrace();
		}
	}
	
	//分享到豆瓣
	public static boolean shareCast(final Activity activity,final String shareContent){
		
		final SharedPreferences preferences = activity.getSharedPreferences("Douban", Context.MODE_PRIVATE);
		String accString = preferences.getString("access_token", "");
		
		String url = null;
		
		// The SDK level decides the route: below Android 4, parameters go in the POST body,
		// otherwise in the query.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			url = DOUBAN_NOTES_URL;
		}else{
			url = DOUBAN_NOTES_URL+"?access_token="+accString+"&source="+SnsConfigs.DOUBAN_WEIBO_OAUTH_CONSUMER_KEY+"&title="+
					getCode("电影达人秀")+"&privacy=public&can_reply=true&content="+getCode(shareContent)+"&layout_pid="+getCode("C");
		}
		
		
		int code = 0;
		try {
			// Any exception, such as a network failure or an unparsable reply, leaves code at 0,
			// so shareCast returns false.
			code = transHttp(url,accString,activity,shareContent);
		} catch (Exception e) {
			Log.d("tttt",e.toString());
			e.printStackTrace();
		}
		
		return code==201?true:false;
	}
	
	public static int transHttp(String url,String accString,Activity activity,String shareContent) throws Exception{
		URL path = new URL(url);
		HttpURLConnection conn = (HttpURLConnection) path.openConnection();
		// The token is sent both in a bearer header and as an access_token parameter, which goes
		// in the body or the query depending on the SDK level.
		conn.setRequestProperty("Authorization", "Bearer "+accString);
		// 设置请求方式为POST
		conn.setRequestMethod("POST");
		// 自定义失败时间
		conn.setConnectTimeout(5000);
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// Output must be enabled before getOutputStream; the body uses the platform default
			// charset, and its privacy value also carries the can_reply pair.
			conn.setDoOutput(true);
			
			StringBuffer params = new StringBuffer();
			params.append("access_token").append("=").append(accString).append("&")
			.append("source").append("=").append(SnsConfigs.DOUBAN_WEIBO_OAUTH_CONSUMER_KEY).append("&")
			.append("title").append("=").append(getCode("电影达人秀")).append("&")
			.append("privacy").append("=").append("public&can_reply=true").append("&")
			.append("content").append("=").append(getCode(shareContent)).append("&")
			.append("layout_pid").append("=").append(getCode("C"));
			
			byte[] bytes = params.toString().getBytes();
			conn.getOutputStream().write(bytes);
		}
		
		// getInputStream throws for status 400 and above, so an error reply reaches shareCast as
		// an exception instead of a returned code.
		String response = readData(conn.getInputStream(),"UTF-8");
		
		Log.d("tttt",response);
		
		String nick = ResponseJsonParser.getDouBanWeiboMessage(response).author.get(0).name; 
		
		Editor editor = activity.getSharedPreferences("nick",Activity.MODE_PRIVATE).edit();
		editor.putString("douban",nick);
		editor.commit();
		
		Log.d("tttt",nick);
		return conn.getResponseCode();
	}

	/**
	 * 读取数据
	 * @param inStream
	 * @return 字符串
	 * @throws Exception
	 */
	public static String readData(InputStream inStream,String charsetName) throws Exception{
		// Copies the stream in 1024-byte chunks until read returns -1, then decodes all bytes at
		// once so multibyte characters split across chunks stay intact; both streams are closed
		// afterwards.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while( (len = inStream.read(buffer))!=-1 ){
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return new String(data,charsetName);
		}
	
	/**
	 * Returns the UTF-8 URL-encoded form, e.g. "a b" becomes "a+b", or an empty string if the
	 * encoding is unsupported.
	 */
	private static String getCode(String name){
		String str = "";
		try {
			str = URLEncoder.encode(name,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * expires_in is compared with the current time in epoch milliseconds, and 0 means no expiry; a
	 * stored 1000 is already past. A missing token or expiry fails at once, but a non-numeric
	 * expiry throws NumberFormatException.
	 */
	public static boolean isSessionValid(Activity activity) {
		SharedPreferences sharedPreferences = activity.getSharedPreferences("Douban", Context.MODE_PRIVATE);
		String token = sharedPreferences.getString("access_token", "");
		String expiresIn = sharedPreferences.getString("expires_in", "");
		return !"".equals(token) && !"".equals(expiresIn)
				&& (Long.parseLong(expiresIn) == 0 || (System.currentTimeMillis() < Long.parseLong(expiresIn)));

	}

}
