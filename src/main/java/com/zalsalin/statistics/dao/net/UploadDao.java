/*
 * Posts one batch of log data to the upload endpoint. It returns true only when the JSON reply
 * carries the success response code; a network error, unparsable reply or other code all yield
 * false.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.ZalsalinConst;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadDao {
	public static boolean uploadLog(Context context,String data){
		boolean uploaded = false;
		try {
			String url = "http://logs.example:8080/sdkria/logserver/upload.do?";
			HashMap<String, String> param = new HashMap<String, String>();
			// data is sent unchanged under the jsonparam key, so the caller must pass it already
			// serialised.
			param.put("jsonparam", data);
			String str = HttpClientUtility.getGzipResponseStr(context, url,param, "POST");
			JSONObject result = new JSONObject(str);
			String respCode = result.optString("respCode");
			if(ZalsalinConst.REQ_SUCCESS.equals(respCode)){
				uploaded = true;
				AppLogger.i(" --> upload success");
			}
		} catch (Exception e) {
			// Some exceptions have no message, so a fixed text is logged in that case.
			AppLogger.e(e.getMessage() == null ? "upload fail"  : e.getMessage());
		}
		return uploaded;
	}
}
