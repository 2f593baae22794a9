// Stand-in for com.android.utils.TokenStore, the token store of the Tencent sign-in (a sign-in
// service, not rebuilt here): one token and secret pair per slot, in private preferences.
package com.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {

	private static final String PREFS = "token_store";

	public static void store(Context context, int slot, String token, String secret) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putString("oauth_token" + slot, token);
		editor.putString("oauth_token_secret" + slot, secret);
		editor.commit();
	}

	/** The pair in that slot, { token, secret }, each null when not stored. */
	public static String[] fetch(Context context, int slot) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		return new String[] { prefs.getString("oauth_token" + slot, null), prefs.getString("oauth_token_secret" + slot, null) };
	}
}
