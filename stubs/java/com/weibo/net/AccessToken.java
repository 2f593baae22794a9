// Stand-in for the Sina Weibo SDK's com.weibo.net.AccessToken (a sign-in service, not rebuilt here).
package com.weibo.net;

public class AccessToken {

	private String mToken;
	private long mExpiresTime;

	/**
	 * secret is dropped in this stub; the SDK's token keeps it.
	 */
	public AccessToken(String token, String secret) {
		mToken = token;
	}

	/** The token, or null once it has run out. */
	public String getToken() {
		if (mExpiresTime != 0 && System.currentTimeMillis() > mExpiresTime) {
			return null;
		}
		return mToken;
	}

	/** Seconds from now, as the service sends them; "0" never runs out. */
	public void setExpiresIn(String expiresIn) {
		if (expiresIn != null && !expiresIn.equals("0")) {
			mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		}
	}
}
