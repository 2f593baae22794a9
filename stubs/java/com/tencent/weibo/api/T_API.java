// Stand-in for the Tencent weibo SDK's com.tencent.weibo.api.T_API (a sign-in service, not rebuilt
// here). What is posted is kept in SHARED instead of going to the network; answers are JSON as the
// service gives them (ret 0 = ok; a post lacking the app key or the token pair fails its signature).
package com.tencent.weibo.api;

import com.tencent.weibo.beans.OAuth;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class T_API {

	/** The content of every post, in order. */
	public static final List<String> SHARED = new ArrayList<String>();

	public String add(OAuth oauth, String format, String content, String clientip, String jing, String wei) throws Exception {
		return post(oauth, content);
	}

	/**
	 * picpath is ignored in this stub, so only the text is kept; the SDK's add_pic uploads the
	 * picture at picpath with it.
	 */
	public String add_pic(OAuth oauth, String format, String content, String clientip, String picpath) throws Exception {
		return post(oauth, content);
	}

	private String post(OAuth oauth, String content) throws Exception {
		JSONObject json = new JSONObject();
		if (oauth.getOauth_consumer_key() == null || oauth.getOauth_token() == null || oauth.getOauth_token_secret() == null) {
			json.put("ret", 3);
			json.put("msg", "check sign error");
			return json.toString();
		}
		JSONObject data = new JSONObject();
		synchronized (SHARED) {
			SHARED.add(content);
			data.put("id", SHARED.size());
		}
		json.put("ret", 0);
		json.put("msg", "ok");
		json.put("data", data);
		return json.toString();
	}
}
