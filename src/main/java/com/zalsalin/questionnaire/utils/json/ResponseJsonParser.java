/*
 * Turns JSON response strings into beans with Gson, with one static method per response type, each
 * making a new Gson per call. Most let Gson's exceptions reach the caller, so malformed JSON
 * throws JsonSyntaxException, while getResouseBean returns null for bad or incomplete input. Gson
 * returns null for null or empty input.
 */
package com.zalsalin.questionnaire.utils.json;

import com.zalsalin.questionnaire.bean.DoingList;
import com.zalsalin.questionnaire.bean.ResponseJsonHeader;
import com.zalsalin.questionnaire.bean.UpdateData;
import com.zalsalin.questionnaire.bean.UpdateVersion;
import com.zalsalin.questionnaire.beans.DoubanUser;
import com.zalsalin.questionnaire.beans.QQData;
import com.zalsalin.questionnaire.beans.RenRenInfo;
import com.zalsalin.questionnaire.download.bean.ResouseBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public class ResponseJsonParser {
	
	/**
	 * Field names in UpdateVersion must match the JSON keys; unknown keys are ignored and missing
	 * ones keep their default values.
	 */
	public static UpdateVersion getVersion(String str)
			throws JSONException, UnsupportedEncodingException, Exception {
		Gson gson = new Gson();
		return gson.fromJson(str, UpdateVersion.class);
	}

	public static ResponseJsonHeader getUpLoadInfo(String response)
			throws JSONException, UnsupportedEncodingException, Exception {
		Gson gson = new Gson();
		return gson.fromJson(response, ResponseJsonHeader.class);
	}
	
	public static DoingList getDoing(String response)
			throws JSONException, UnsupportedEncodingException, Exception {
		Gson gson = new Gson();
		return gson.fromJson(response, DoingList.class);
	}

	public static UpdateData getData(String response)
			throws JSONException, UnsupportedEncodingException, Exception {		
		Gson gson = new Gson();
		return gson.fromJson(response, UpdateData.class);
	}

	public static QQData getQqWeiboMessage(String response)
			throws JSONException, UnsupportedEncodingException, Exception {
		Gson gson = new Gson();
		return gson.fromJson(response, QQData.class);
	}

	public static RenRenInfo getRenRenWeiboMessage(String response)
			throws JSONException, UnsupportedEncodingException, Exception {
		Gson gson = new Gson();
		return gson.fromJson(response, RenRenInfo.class);
	}

	/**
	 * Kaixin's user has the same shape as Renren's: only the name is read.
	 */
	public static RenRenInfo getKaiXinWeiboMessage(String response)
			throws JSONException, UnsupportedEncodingException, Exception {
		return getRenRenWeiboMessage(response);
	}

	public static DoubanUser getDouBanWeiboMessage(String response)
			throws JSONException, UnsupportedEncodingException, Exception {
		Gson gson = new Gson();
		return gson.fromJson(response, DoubanUser.class);
	}

	/**
	 * 资源包的地址、大小和MD5；读不出（没有应答、不是JSON、没有资源包地址）时为null
	 */
	public static ResouseBean getResouseBean(String response) {
		try {
			// An empty response gives a null bean from Gson, which the check below also turns into
			// null.
			ResouseBean bean = new Gson().fromJson(response, ResouseBean.class);
			// A bean is returned only when both netAddress and xmlAddress were present; a response
			// holding netAddress alone returns null.
			return bean == null || bean.netAddress == null || bean.xmlAddress == null ? null : bean;
		} catch (JsonParseException e) {
			return null;
		}
	}

}
