// Stand-in for the Tencent weibo SDK's com.tencent.weibo.api.User_API (a sign-in service, not
// rebuilt here): the signed-in user, named after the token.
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import org.json.JSONObject;

public class User_API {

	public String info(OAuth oauth, String format) throws Exception {
		JSONObject json = new JSONObject();
		if (oauth.getOauth_token_secret() == null) {
			json.put("ret", 3);
			json.put("msg", "check sign error");
			return json.toString();
		}
		JSONObject data = new JSONObject();
		data.put("name", "t" + oauth.getOauth_token());
		data.put("nick", "qq" + oauth.getOauth_token());
		json.put("ret", 0);
		json.put("msg", "ok");
		json.put("data", data);
		return json.toString();
	}
}
