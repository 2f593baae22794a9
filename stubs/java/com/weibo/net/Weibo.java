// Stand-in for the Sina Weibo SDK's com.weibo.net.Weibo (a sign-in service, not rebuilt here).
// Sign-in completes at once with a token made from the app key and the time; a status sent is
// kept in SHARED instead of going to the network.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	/** Every status sent, in order. */
	public static final List<String> SHARED = new ArrayList<String>();

	private static Weibo sInstance;

	private String mAppKey;
	private AccessToken mAccessToken;

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	/**
	 * appSecret is ignored in this stub; the SDK's Weibo keeps it beside the key.
	 */
	public void setupConsumerConfig(String appKey, String appSecret) {
		mAppKey = appKey;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	/**
	 * Hands the listener access_token and expires_in (seconds) as the SDK's dialog does on the
	 * callback url. Without an app key the sign-in fails with a WeiboException.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		// activity is unused and the listener is called at once on this thread; the SDK opens its
		// sign-in dialog in activity first.
		if (mAppKey == null || mAppKey.length() == 0) {
			listener.onWeiboException(new WeiboException("app key is not set"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("access_token", Integer.toHexString((mAppKey + System.currentTimeMillis()).hashCode()));
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/**
	 * Sends a status. Without a token nothing can be sent: throws. An empty status is refused by
	 * the service: onError. Otherwise the status is kept and onComplete gets the new status as JSON.
	 */
	public void update(Context context, String status, AsyncWeiboRunner.RequestListener listener) throws WeiboException {
		if (mAccessToken == null || mAccessToken.getToken() == null) {
			throw new WeiboException("token is null");
		}
		if (status == null || status.length() == 0) {
			listener.onError(new WeiboException("content is null"));
			return;
		}
		JSONObject json = new JSONObject();
		synchronized (SHARED) {
			SHARED.add(status);
			try {
				json.put("id", SHARED.size());
				json.put("text", status);
			} catch (JSONException e) {
				throw new WeiboException(e.getMessage());
			}
		}
		listener.onComplete(json.toString());
	}
}
