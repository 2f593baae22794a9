// Stand-in for the Kaixin SDK's com.kaixin.connect.Util (a sign-in service, not rebuilt here): only
// the reading of a Tencent weibo answer.
package com.kaixin.connect;

import com.kaixin.connect.exception.WeiboError;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	/**
	 * The error a Tencent weibo answer reports (a non-zero ret, with msg), or null when it reports
	 * none. An answer that is not JSON is an error too.
	 */
	public static WeiboError parseTecentWeiboError(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int ret = json.optInt("ret", 0);
			if (ret != 0) {
				return new WeiboError(json.optString("msg"), ret);
			}
			return null;
		} catch (JSONException e) {
			return new WeiboError(response, -1);
		}
	}
}
