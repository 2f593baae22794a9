/*
 * Carries one request for the server's current time. The constructor fixes the context and
 * time-zone ID. getNetUtcTime posts the zone, then stores the reply's response code and time. The
 * getters expose those results afterwards, so getNetUtcTime must run before getCurTime means
 * anything.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.HttpClientUtility;
import com.zalsalin.statistics.ZalsalinConst;

import java.util.HashMap;

import org.json.JSONObject;

public class UtcTimeBean {
	private Context context;
	private String zone_id;
	
	private String respCode;
	/**
	 * Stays 0 until a reply with the success code has been received.
	 */
	private long curTime;
	public UtcTimeBean(Context context, String zone_id) {
		super();
		this.context = context;
		this.zone_id = zone_id;
	}

	public boolean getNetUtcTime() {
		String url = "http://logs.example:8080/sdkria/logserver/getUtcTime.do?";
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			JSONObject jParams = new JSONObject();
			jParams.put("zone_id", zone_id);
			params.put("jsonparam", jParams.toString());

			String result = HttpClientUtility.getResponseStr(context, url,
					params, "POST");
			JSONObject jResult = new JSONObject(result);
			// This local shadows the field of the same name; the field is only updated through
			// setRespCode on the next line.
			String respCode = jResult.optString("respCode");
			// The code is kept even when it is not the success code, so callers can see why the
			// request failed.
			setRespCode(respCode);
			if(ZalsalinConst.REQ_SUCCESS.equals(respCode)){
				// optLong yields 0 when curTime is absent or not numeric. A success reply without
				// it still returns true, with a time of 0.
				setCurTime(jResult.optLong("curTime"));
				return true;
			}
		} catch (Exception e) {
			AppLogger.e(e.getMessage());
		} 
		return false;
	}

	public String getRespCode() {
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public long getCurTime() {
		return curTime;
	}

	public void setCurTime(long curTime) {
		this.curTime = curTime;
	}
}
