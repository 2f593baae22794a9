// Stand-in for the Kaixin SDK's com.kaixin.connect.Kaixin (a sign-in service, not rebuilt here).
// Sign-in completes at once with a token made from the api key and the time; records are kept in
// SHARED instead of going to the network. Answers are JSON as the REST api gives them, errors as
// error_code/error.
package com.kaixin.connect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.kaixin.connect.listener.KaixinAuthListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Kaixin {

	/** The content of every record added, in order. */
	public static final List<String> SHARED = new ArrayList<String>();

	private String mApiKey;
	private String mAccessToken;
	private long mUid;

	public Kaixin(String apiKey, String secretKey) {
		mApiKey = apiKey;
	}

	/**
	 * The activity is ignored and completion is reported at once without any login page, whereas
	 * the Kaixin SDK shows an authorization dialog.
	 */
	public void authorize(Activity activity, KaixinAuthListener listener) {
		mAccessToken = Integer.toHexString((mApiKey + System.currentTimeMillis()).hashCode());
		mUid = Math.abs((long) mAccessToken.hashCode());
		Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", "86400");
		listener.onAuthComplete(values);
	}

	/**
	 * Runs one REST interface: /records/add.json (content) or /users/me.json.
	 */
	public String request(Context context, String restInterface, Bundle params, String httpMethod) {
		JSONObject json = new JSONObject();
		try {
			if (mAccessToken == null) {
				json.put("error_code", 401);
				json.put("error", "access_token is missing");
			} else if ("/records/add.json".equals(restInterface) && "POST".equals(httpMethod)) {
				synchronized (SHARED) {
					SHARED.add(params.getString("content"));
					json.put("rid", SHARED.size());
				}
			} else if ("/users/me.json".equals(restInterface)) {
				json.put("uid", mUid);
				json.put("name", "kaixin" + mUid);
			} else {
				json.put("error_code", 404);
				json.put("error", "no interface " + restInterface);
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
