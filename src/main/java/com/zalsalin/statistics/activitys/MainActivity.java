/*
 * A demo screen for the statistics agent. On creation it turns on debug mode and records an event.
 * The first button records a key-value event and opens AActivity. Resume, pause and stop are
 * forwarded to ZalsalinClickAgent, and the time each forwarded call takes is logged. Private
 * helpers exercise further paths: posting form data over HTTP on a background thread, every event
 * overload, a gzip compress-and-decompress round trip of a form-encoded body, and logging device,
 * package and network details.
 */
package com.zalsalin.statistics.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.questionnaire.R;
import com.zalsalin.statistics.ZalsalinClickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MainActivity extends Activity implements View.OnClickListener {
	private Button btn1;
	private Button btn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		btn1 = findViewById(R.id.imageButton1);
		btn1.setOnClickListener(this);
		btn1.setVisibility(View.VISIBLE);
		btn2 = findViewById(R.id.imageButton2);
		btn2.setOnClickListener(this);
		btn2.setVisibility(View.VISIBLE);
		
		// Debug mode is switched on before the first event so that event is already covered.
		ZalsalinClickAgent.setDebugMode(true);
		ZalsalinClickAgent.onEvent(MainActivity.this, "tagOncreate");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageButton1:
			// Ends up stored as {keys=value1} by the key-value path.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("keys", "value1");
			ZalsalinClickAgent.onEvent(MainActivity.this, "tagMainBtn", map);
			//通过自有Activity跳转
			Intent intent1 = new Intent(MainActivity.this, AActivity.class);
			// This activity's onPause runs before AActivity's onResume, so the service's
			// current-activity check sees matching names on each side.
			startActivity(intent1);
			break;
		case R.id.imageButton2:
			// The second button has no action.
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Wall-clock milliseconds, measuring only the agent call for the debug log.
		long start = System.currentTimeMillis();
		ZalsalinClickAgent.onResume(MainActivity.this);
		long end = System.currentTimeMillis();
		AppLogger.d("actv onresume = " + (end - start));
	}

	@Override
	protected void onPause() {

		super.onPause();
		long start = System.currentTimeMillis();
		ZalsalinClickAgent.onPause(MainActivity.this);
		long end = System.currentTimeMillis();
		AppLogger.d("actv onPause = " + (end - start));
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		long start = System.currentTimeMillis();
		ZalsalinClickAgent.onStop(MainActivity.this);
		long end = System.currentTimeMillis();
		AppLogger.d("actv onStop = " + (end - start));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Passes every key straight to the default handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private void testNetGzip(){
		// Runs on a separate thread because Android rejects network calls on the main thread.
		new Thread(){
			@Override
			public void run() {
				// Mixed ASCII and non-ASCII text that gives the request a sizable body.
				String ss = "sssssss\u4e2d\u56fd\u827e\u65af\u9edb\u62c9\u9759\u5b89\u5bfa\u7126\u70b9\u79d1\u6280ssss\u8def\u53ef\u89c1\u963f\u6563\u4e95\u5927\u5f00\u6740\u6212\u675c\u62c9\u514b\u7684ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss\u79d1\u6280has\u7ecf\u6d4e\u5708\u4e09\u7532\u80fa\u662fsssssssssssssssssssssssssssss";
				try {
					String path = "http://203.0.113.43:8080/logria/logserver/upload.do?";
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("key1sss", "values111");
					params.put("key2sss", ss);
					// The parameters are sent with the POST method; any exception is printed and
					// the thread ends.
					String result = HttpClientUtility.getResponseStr(MainActivity.this, path, params, "POST");
					AppLogger.d("result = " + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Calls each event overload once: a count of 10, a label, both together, a fixed 10 ms
	 * duration with and without a label, then two begin/end pairs.
	 */
	private void testEvent(){
		ZalsalinClickAgent.onEvent(MainActivity.this, "tagb", 10);
		ZalsalinClickAgent.onEvent(MainActivity.this, "tagc", "labelc");
		ZalsalinClickAgent.onEvent(MainActivity.this, "tagd", "labeld", 10);
		
		ZalsalinClickAgent.onEventDuration(MainActivity.this, "tage", 10L);
		ZalsalinClickAgent.onEventDuration(MainActivity.this, "tagf", "labelf", 10L);
		
		ZalsalinClickAgent.onEventBegin(MainActivity.this, "tagg");
		try {
			// Blocks the calling thread for about 100 ms, so each end call records roughly 100.
			Thread.sleep(100);
		} catch (Exception e) {
		}
		ZalsalinClickAgent.onEventEnd(MainActivity.this, "tagg");
		
		ZalsalinClickAgent.onEventBegin(MainActivity.this, "tagh", "labelh");
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		// The recorded label comes from this end call; the label given to begin is not kept.
		ZalsalinClickAgent.onEventEnd(MainActivity.this, "tagh", "labelh");
	}
	
	private void testGzip(){
		byte[] barr = null;
		String ss = "sssssss\u4e2d\u56fd\u827e\u65af\u9edb\u62c9\u9759\u5b89\u5bfa\u7126\u70b9\u79d1\u6280ssss\u8def\u53ef\u89c1\u963f\u6563\u4e95\u5927\u5f00\u6740\u6212\u675c\u62c9\u514b\u7684ssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssssss\u79d1\u6280has\u7ecf\u6d4e\u5708\u4e09\u7532\u80fa\u662fsssssssssssssssssssssssssssss";
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("k", ss));
		
		try {
			// Form encoding turns the value into UTF-8 percent escapes, so barr holds ASCII text
			// starting with "k=". If encoding fails, barr stays null.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs,"UTF-8");
			barr = EntityUtils.toByteArray(entity);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Measures the raw string in the platform default charset, before form encoding.
		AppLogger.i("src length = " + ss.getBytes().length);
		
		ByteArrayOutputStream arr = new ByteArrayOutputStream();
		try {
			OutputStream zipper = new GZIPOutputStream(arr);
			zipper.write(barr);
			// close() writes the gzip trailer, so arr is read only after it.
			zipper.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		AppLogger.i("gzip length = " + arr.toByteArray().length);
		
		ByteArrayEntity e = new ByteArrayEntity(arr.toByteArray());
		e.setContentEncoding("gzip");
		
		try {
			// Decompresses in 1024-byte chunks until read returns -1; the output should match the
			// form-encoded bytes.
			ByteArrayInputStream in = new ByteArrayInputStream(arr.toByteArray());
			GZIPInputStream gzipInputStream = new GZIPInputStream(in);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] bb = new byte[1024];
			int count;
			while ((count = gzipInputStream.read(bb)) != -1) {
				out.write(bb, 0, count);
			}
			gzipInputStream.close();
			// Decoded with the default charset; the form-encoded text is ASCII, so it prints as
			// written.
			AppLogger.i(new String(out.toByteArray()));
		} catch (IOException e2) {
			e2.printStackTrace();
		}
	}
	
	/**
	 * Logs the MAC address, time zone, language, package version, screen size, network access,
	 * telephony fields and Build constants, one line each. The Wi-Fi service comes from this
	 * activity; the other services come from the context argument.
	 */
	private void printHeader(Activity context){
		// 获取mac
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wifi.getConnectionInfo();
		AppLogger.i("mac = " + winfo.getMacAddress());
		// getTimeZone 获取时区
		TimeZone zone = Calendar.getInstance().getTimeZone();
		AppLogger.i(zone.getID());
		// 获取语言
		String str = Locale.getDefault().getLanguage();
		AppLogger.i("language = "+str);
		// 客户端版本
		String ver = "", packageName = "", versionCode = "";
		try {
			// If the package is not found, the three strings stay empty.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ver = info.versionName;
			packageName = info.packageName;
			versionCode = info.versionCode + "";
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		AppLogger.i("ver = " + ver);
		AppLogger.i("packageName = " + packageName);
		AppLogger.i("versionCode = " + versionCode);
		// screen
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Logged as width*height in pixels, e.g. 1080*1920.
		AppLogger.i(dm.widthPixels + "*" + dm.heightPixels);
		// 获取access
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		String access="";
		// Wi-Fi matches case-insensitively and logs "wifi". Other networks log typeName_extraInfo,
		// e.g. "MOBILE_null" when there is no extra info. No active network logs "unknown".
		if (networkInfo != null) {
			String typeName = networkInfo.getTypeName();
			if ("wifi".equalsIgnoreCase(typeName)) {
				access = "wifi";
			} else {
				access = networkInfo.getTypeName() + "_" + networkInfo.getExtraInfo();
			}
		} else {
			access = "unknown";
		}
		AppLogger.i("access="+access);
		// 获取operator
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// These TelephonyManager getters need the phone-state permission; without it they throw
		// SecurityException.
		AppLogger.i("getDeviceId:" + tm.getDeviceId());
		AppLogger.i("getNetworkCountryIso:" + tm.getNetworkCountryIso());
		AppLogger.i("getNetworkOperator:" + tm.getNetworkOperator());
		AppLogger.i("getNetworkOperatorName:" + tm.getNetworkOperatorName());
		AppLogger.i("getNetworkType:" + tm.getNetworkType());
		AppLogger.i("getSimCountryIso:" + tm.getSimCountryIso());
		AppLogger.i("getSimOperator:" + tm.getSimOperator());
		AppLogger.i("getSimOperatorName:" + tm.getSimOperatorName());
		AppLogger.i("getSimSerialNumber:" + tm.getSimSerialNumber());
		AppLogger.i("getSimState:" + tm.getSimState());
		AppLogger.i("getSubscriberId:" + tm.getSubscriberId());
		// os
		AppLogger.i("os=Android");
		// access_subtype
		AppLogger.i("access_subtype=Android");

		 // Build constants are logged without labels, in this fixed order.
		 AppLogger.i(Build.BOARD);
		 AppLogger.i(Build.BRAND);
		 AppLogger.i(Build.CPU_ABI);
		 AppLogger.i(Build.DEVICE);
		 AppLogger.i(Build.DISPLAY);
		 AppLogger.i(Build.FINGERPRINT);
		 AppLogger.i(Build.HOST);
		 AppLogger.i(Build.ID);
		 AppLogger.i(Build.MANUFACTURER);
		 AppLogger.i(Build.MODEL);
		 AppLogger.i(Build.PRODUCT);
		 AppLogger.i(Build.TAGS);
		 AppLogger.i("" + Build.TIME);
		 AppLogger.i(Build.TYPE);
		 AppLogger.i(Build.USER);
		 AppLogger.i(Build.VERSION.CODENAME);
		 AppLogger.i(Build.VERSION.INCREMENTAL);
		 AppLogger.i(Build.VERSION.RELEASE);
		 AppLogger.i(Build.VERSION.SDK);
		 AppLogger.i("" + Build.VERSION.SDK_INT);
		 AppLogger.i("1");
	}
}
