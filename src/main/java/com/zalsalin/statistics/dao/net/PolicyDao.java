/*
 * Fetches the sending policy from the log server by posting the device header as JSON. On a
 * success response code, the raw reply is stored through SettingUtility and handed to PolicyBean,
 * and the refresh time is recorded. Network, parsing and server failures are only logged, so
 * callers get no signal either way.
 */
package com.zalsalin.statistics.dao.net;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.ZalsalinConst;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.policy.PolicyBean;

import java.util.HashMap;

import org.json.JSONObject;

public class PolicyDao {
	public static void getNetPolicy(Context context){
		try{
			String url = "http://logs.example:8080/sdkria/logserver/getSendStrategy.do?";
			HashMap<String, String> param = new HashMap<String, String>();
			// The cast requires context to be an Activity. Any other Context throws
			// ClassCastException, which the catch below turns into a log line.
			param.put("jsonparam",HeaderData.getInstance((Activity) context).getHeader().toString());

			String str = HttpClientUtility.getResponseStr(context, url, param, "POST");
			JSONObject result = new JSONObject(str);
			String respCode = result.optString("respCode");
			if(ZalsalinConst.REQ_SUCCESS.equals(respCode)){
				SettingUtility.setPolicyJson(context, str);
				PolicyBean.jsonToBean(context, str);
				// elapsedRealtime counts from boot, not wall-clock time. The stored value is
				// therefore only comparable with later elapsedRealtime readings taken before the
				// next reboot.
				SettingUtility.setUpdateConfigTime(context, SystemClock.elapsedRealtime());
			}
		}catch(Exception e){
			AppLogger.e(e.getMessage());
		}
	}
}
