// Stand-in for the Sohu weibo client (a sign-in service, not rebuilt here; the tree holds no
// client for it). Shaped like com.zalsalin.sns.douban.DouBanWeibo: the token is kept in the
// private preferences file Sohu. Sign-in completes at once with a token made from the consumer
// key and the time; a status sent is kept in SHARED instead of going to the network.
package com.zalsalin.sns.sohu;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalsalin.sns.SnsConfigs;
import com.weibo.net.WeiboDialogListener;

import java.util.ArrayList;
import java.util.List;

public class SohuWeibo {

	/** Every status sent, in order. */
	public static final List<String> SHARED = new ArrayList<String>();

	public static void authorize(Activity activity, WeiboDialogListener listener) {
		String token = Integer.toHexString((SnsConfigs.SOHU_WEIBO_OAUTH_CONSUMER_KEY + System.currentTimeMillis()).hashCode());
		SharedPreferences.Editor editor = activity.getSharedPreferences("Sohu", Context.MODE_PRIVATE).edit();
		editor.putString("access_token", token);
		editor.commit();
		Bundle values = new Bundle();
		values.putString("access_token", token);
		listener.onComplete(values);
	}

	/** False without a stored token or with an empty status. */
	public static boolean shareStatus(Activity activity, String status) {
		String token = activity.getSharedPreferences("Sohu", Context.MODE_PRIVATE).getString("access_token", "");
		if ("".equals(token) || status == null || status.length() == 0) {
			return false;
		}
		synchronized (SHARED) {
			SHARED.add(status);
		}
		return true;
	}
}
