// Stand-in for the Renren SDK's com.meltavex.api.connect.android.Renren (a sign-in service, not
// rebuilt here). Sign-in completes at once with a session key made from the api key and the time;
// statuses and blogs are kept in SHARED instead of going to the network. Answers are JSON as the
// REST api gives them, errors as error_code/error_msg.
package com.meltavex.api.connect.android;

import android.app.Activity;
import android.os.Bundle;

import com.meltavex.api.connect.android.view.RenrenAuthListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Renren {

	/** The text of every status and blog posted, in order. */
	public static final List<String> SHARED = new ArrayList<String>();

	private String mApiKey;
	private String mSessionKey;
	private long mUid;

	public Renren(String apiKey, String secret, String appId) {
		mApiKey = apiKey;
	}

	/**
	 * The activity is ignored and onComplete fires at once without any login page, whereas the
	 * Renren SDK shows an authorization dialog.
	 */
	public void authorize(Activity activity, RenrenAuthListener listener) {
		mSessionKey = Integer.toHexString((mApiKey + System.currentTimeMillis()).hashCode());
		mUid = Math.abs((long) mSessionKey.hashCode());
		Bundle values = new Bundle();
		values.putString("session_key", mSessionKey);
		values.putLong("uid", mUid);
		listener.onComplete(values);
	}

	/**
	 * Runs one REST method: status.set (status), blog.addBlog (title, content) or users.getInfo.
	 */
	public String requestJSON(Bundle parameters) {
		JSONObject json = new JSONObject();
		try {
			String method = parameters.getString("method");
			if (mSessionKey == null) {
				json.put("error_code", 450);
				json.put("error_msg", "session key invalid");
			} else if ("status.set".equals(method)) {
				synchronized (SHARED) {
					SHARED.add(parameters.getString("status"));
				}
				json.put("result", 1);
			} else if ("blog.addBlog".equals(method)) {
				synchronized (SHARED) {
					SHARED.add(parameters.getString("content"));
					json.put("id", SHARED.size());
				}
			} else if ("users.getInfo".equals(method)) {
				json.put("uid", mUid);
				json.put("name", "renren" + mUid);
			} else {
				json.put("error_code", 3);
				json.put("error_msg", "unknown method " + method);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
