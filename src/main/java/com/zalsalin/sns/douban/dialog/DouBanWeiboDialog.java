/*
 * Shows a Douban sign-in page inside a WebView dialog, watches for the callback address, trades
 * the returned code for an access token and saves that token. onCreate builds the spinner and the
 * sized layout, and setUpWebView then starts loading mUrl. WeiboWebViewClient shows and hides the
 * spinner, reports load errors to mListener and closes the dialog. When a load targets
 * SnsConfigs.DOUBAN_CALLBACK_URL, handleRedirectUrl pulls out the code and runs transHttp on a
 * worker thread. parseJson then stores the token fields, and mListener.onComplete is posted to the
 * main thread. From Ice Cream Sandwich on, the token parameters travel in the query string; on
 * older versions they travel in the POST body.
 */
package com.zalsalin.sns.douban.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalsalin.sns.SnsConfigs;
import com.weibo.net.DialogError;
import com.weibo.net.WeiboDialogListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class DouBanWeiboDialog extends Dialog {

	/**
	 * Dialog size as width, height in density-independent units; onCreate picks one pair by screen
	 * orientation.
	 */
	static final float[] DIMENSIONS_LANDSCAPE = {460, 300};
	static final float[] DIMENSIONS_PORTRAIT = {300, 460};
	static final FrameLayout.LayoutParams FILL = 
		new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.FILL_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	private static final String TAG = "DouBanWeiboDialog";
	private String mUrl;
	private Context mContext;
	
	private WeiboDialogListener mListener;
	private ProgressDialog mSpinner;
	private WebView mWebView;
	private LinearLayout mContent;
	private static final String DOUBAN_ACCESS_TOKEN_URL = "https://www.douban.com/service/auth2/token";

	/**
	 * Keeps the context for shared preferences later, plus the start address and listener; nothing
	 * loads until onCreate runs.
	 */
	public DouBanWeiboDialog( Context context,String url, WeiboDialogListener listener) {
		super(context);
		Log.d("tttt", url);
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The spinner must exist before the page callbacks call show and dismiss on it.
		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("加载中...");
		// Android requires window features to be requested before any content is added, so this
		// stays ahead of addContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL);
		setUpWebView();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		final float scale = getContext().getResources().getDisplayMetrics().density;
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		// Adding 0.5 before the int cast rounds to the nearest pixel: portrait at density 1.5
		// gives 300*1.5+0.5 = 450.5 → 450 and 460*1.5+0.5 = 690.5 → 690.
		addContentView(mContent, new FrameLayout.LayoutParams((int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1] * scale + 0.5f)));
	}
	
	private void setUpWebView() {
		mWebView = new WebView(getContext());
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WeiboWebViewClient());
		// Loading starts before the view is attached; mContent receives it on the next line.
		mWebView.loadUrl(mUrl);
		mWebView.setLayoutParams(FILL);
		mContent.addView(mWebView);		
	}

	/**
	 * Drives the dialog from WebView events: spinner on page start and finish, callback detection,
	 * error reporting and closing.
	 */
	private class WeiboWebViewClient extends WebViewClient {
        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirect URL: " + url);
            Log.i(TAG,"-------in WeiboWebViewClient.shouldOverrideUrlLoading, url is:"+url);
            // check if it's the callback url
            if (url.startsWith(SnsConfigs.DOUBAN_CALLBACK_URL)) {
            	
            	// Below Ice Cream Sandwich the code is not exchanged on this path; the dialog only
            	// closes, and onPageStarted also catches the callback address.
            	int version = Build.VERSION.SDK_INT;
            	if(version >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            		handleRedirectUrl(view, url);	
            	}
                DouBanWeiboDialog.this.dismiss();
                return true;
            } else {            	
            	// Every other address is loaded in this same WebView, and returning true keeps the
            	// WebView from loading it a second time on its own.
            	view.loadUrl(url);
            }
            return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) { 
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error ends the flow: the listener gets the description, error code and
			// failing address, then the dialog closes.
			mListener.onError(new DialogError(description, errorCode, failingUrl));
			DouBanWeiboDialog.this.dismiss();
		}

		@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		Log.d(TAG, "onPageStarted URL: " + url);
    		if (url.startsWith(SnsConfigs.DOUBAN_CALLBACK_URL)) {
    			// The callback is reached as a page load, so the code is exchanged, loading stops
    			// so the callback address itself is not fetched, and the dialog closes.
    			handleRedirectUrl(view, url);
    			// stop loading the webview
    			view.stopLoading();        		
                DouBanWeiboDialog.this.dismiss();
    		} else {
	            super.onPageStarted(view, url, favicon);
	            // The spinner is shown for each ordinary page start; onPageFinished dismisses it.
	            mSpinner.show();
    		}
    	}

        @Override
        public void onPageFinished(WebView view, String url) {
        	Log.d(TAG, "onPageFinished URL: " + url);
            super.onPageFinished(view, url);
            mSpinner.dismiss();    
            /* 
             * Once webview is fully loaded, set the mContent background to be transparent
             * and make the webview visible. 
             */
            mContent.setBackgroundColor(Color.TRANSPARENT);
            mWebView.setVisibility(View.VISIBLE);
        }

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of going on.
			handler.cancel();
		}
        
    }
		
	/**
	 * Exchanges the authorization code in the callback url for an access token
	 * and notifies mListener when a token was obtained.
	 * 
	 * @param url The callback url containing the authorization code
	 */
	private void handleRedirectUrl(WebView view,String url) {
		// Without a code parameter this returns quietly, and the listener is never called.
		if(!url.contains("code=")){
			return;
		}
		// Takes the text after the first '=', so "…?code=abc" gives "abc".
		String code = url.split("=")[1];
		String posturl  ;
		int version = Build.VERSION.SDK_INT;
		Log.d("tttt",  version+"==");
		if(version < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			// The bare address goes with transHttp writing the same parameters into the body on
			// these versions, so both version checks must stay in step.
			posturl = DOUBAN_ACCESS_TOKEN_URL  ;
		}else{
			posturl = DOUBAN_ACCESS_TOKEN_URL  + "?client_id="
				+ SnsConfigs.DOUBAN_WEIBO_OAUTH_CONSUMER_KEY + "&client_secret=" 
				+ SnsConfigs.DOUBAN_WEIBO_OAUTH_CONSUMER_SECRET + "&redirect_uri=" +
				SnsConfigs.DOUBAN_CALLBACK_URL + "&grant_type=authorization_code&code=" + code ;
		}
		// The exchange runs on a worker thread, as Android refuses network calls on the main
		// thread; the listener hears of the token on the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					// transHttp returns "" on a non-200 reply; new JSONObject("") then throws a
					// JSONException, caught below, and the listener is not called.
					String json = transHttp(posturl,code);
					String access_token = "";
					
					if(json != null){
						JSONObject jsonObject = new JSONObject(json);
						access_token = parseJson(jsonObject);
						// The listener hears only of a non-empty token.
						if(!TextUtils.isEmpty(access_token)){
							final Bundle values = new Bundle();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									mListener.onComplete(values);
								}
							});
						}
						
					}
				} catch (Exception e) {
					// Every failure, a number-parse error from parseJson included, is only logged,
					// and the listener hears nothing.
					Log.d("tttt", e.toString());
					e.printStackTrace();
				}
			}
		}.start();

	}
	
	/**
	 * Sends a POST with a 5000 ms connect timeout and returns the first line of the reply body for
	 * status 200, otherwise "".
	 */
	public  String transHttp(String url ,String code) throws ClientProtocolException, IOException{
		URL path = new URL(url);
		String response="";
		HttpURLConnection conn = (HttpURLConnection) path.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(5000);
		int version = Build.VERSION.SDK_INT;
		Log.d("tttt",  version+"==");
		// older systems send the parameters in the request body
		if(version < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			conn.setDoOutput(true);
			StringBuffer params = new StringBuffer();
			params.append("client_id")
					.append("=")
					.append(SnsConfigs.DOUBAN_WEIBO_OAUTH_CONSUMER_KEY)
					.append("&")
	
					.append("client_secret")
					.append("=")
					.append(SnsConfigs.DOUBAN_WEIBO_OAUTH_CONSUMER_SECRET)
					.append("&")
	
					.append("redirect_uri")
					.append("=")
					.append(SnsConfigs.DOUBAN_CALLBACK_URL)
					.append("&")
					
					.append("grant_type")
				.append("=")
				.append("authorization_code")
				.append("&")
					
					.append("code")
				.append("=")
				.append(code);
			byte[] bytes = params.toString().getBytes();
			// The body must be written before getResponseCode, which completes the request.
			conn.getOutputStream().write(bytes);
		}
        if(conn.getResponseCode() == 200){  
            InputStream in = conn.getInputStream();
            BufferedReader reader = 
            	new BufferedReader(new InputStreamReader(in,"UTF-8"));
            // Only the first line is kept, and parseJson reads it as one JSON object.
            response = reader.readLine();
        }  
		return response;
	}

	/**
	 * Reads four string fields and commits them to the private "Douban" preferences. If any key is
	 * missing, getString throws and nothing is saved, but access_token, read first, is still
	 * returned when present. For example, expires_in "3600" is stored as now plus 3,600,000 ms.
	 */
	private String parseJson(JSONObject jsonObject) {
		String access_token = "";
		try {
			access_token = jsonObject.getString("access_token");
			String douban_user_id = jsonObject.getString("douban_user_id");
			String expires_in = jsonObject.getString("expires_in");
			String refresh_token = jsonObject.getString("refresh_token");
			SharedPreferences sp = mContext.getSharedPreferences("Douban", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("access_token", access_token);
			editor.putString("douban_user_id", douban_user_id);
			// store the absolute expiry time in milliseconds
			editor.putString("expires_in", System.currentTimeMillis()+Long.parseLong(expires_in)*1000+"");
			editor.putString("refresh_token", refresh_token);
			// commit writes synchronously, which is acceptable here because the caller runs on a
			// worker thread.
			editor.commit();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return access_token;
	}
	
}
