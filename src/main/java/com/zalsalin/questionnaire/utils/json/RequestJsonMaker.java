/*
 * Builds JSON request bodies as strings: two methods serialize a whole bean with Gson, and the
 * rest put named string parameters in a HashMap and pass it to requestJsonString, which wraps it
 * in an org.json JSONObject.
 */
package com.zalsalin.questionnaire.utils.json;

import com.zalsalin.questionnaire.bean.User;
import com.zalsalin.questionnaire.bean.Version;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestJsonMaker {
	public static String requestVersion(Version version) {
		// Gson writes the object's fields with their field names as JSON keys; a new Gson is made
		// on each call.
		Gson gson = new Gson();
		return gson.toJson(version);
	}

	public static String requestUser(User user) {
		Gson gson = new Gson();
		return gson.toJson(user);
	}

	/**
	 * Key order in the output follows the HashMap, not the order of put calls; JSON objects have
	 * no key order anyway, so receivers read by key.
	 */
	public static String requestJsonString(HashMap<String, String> map) {
		JSONObject reqJson = new JSONObject(map);
		return reqJson.toString();
	}

	public static String requestCDR(String cdr) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cdr", cdr);
		return RequestJsonMaker.requestJsonString(params);
	}

	public static String requestParts(String deviceid) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceid);
		return RequestJsonMaker.requestJsonString(params);
	}

	public static String requestIsPart(String phoneNum, String deviceId,
			String activityId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phoneNum", phoneNum);
		params.put("deviceId", deviceId);
		params.put("activityId", activityId);
		return RequestJsonMaker.requestJsonString(params);
	}

	public static String requestIsUpdate(String timestamp, String deviceId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("timestamp", timestamp);
		params.put("deviceId", deviceId);
		return RequestJsonMaker.requestJsonString(params);
	}

	public static String requestIsUpdateResouse(String deviceId, String resolution, String version) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceId", deviceId);
		params.put("resolution", resolution);
		params.put("version", version);
		return RequestJsonMaker.requestJsonString(params);
	}

}
