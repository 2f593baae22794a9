// Stand-in for the Tencent weibo SDK's com.tencent.weibo.utils.OAuthClient (a sign-in service, not
// rebuilt here). Tokens are made from the consumer key and the time instead of being fetched.
package com.tencent.weibo.utils;

import com.tencent.weibo.beans.OAuth;

public class OAuthClient {

	/**
	 * Both URLs are ignored here, while the SDK's client sends its token requests to them.
	 */
	public OAuthClient(String requestTokenUrl, String accessTokenUrl) {
	}

	/** Gives the request token; status 1 when there is no consumer key to ask with. */
	public OAuth requestToken(OAuth oauth) throws Exception {
		String key = oauth.getOauth_consumer_key();
		if (key == null || key.length() == 0) {
			oauth.setStatus(1);
			return oauth;
		}
		oauth.setOauth_token(Integer.toHexString((key + System.currentTimeMillis()).hashCode()));
		oauth.setStatus(0);
		return oauth;
	}

	/** Swaps the request token for an access token and its secret; status 1 without one. */
	public OAuth accessToken(OAuth oauth) throws Exception {
		String requestToken = oauth.getOauth_token();
		if (requestToken == null) {
			oauth.setStatus(1);
			return oauth;
		}
		String secret = Integer.toHexString((requestToken + System.currentTimeMillis()).hashCode());
		oauth.setOauth_token(Integer.toHexString((requestToken + secret).hashCode()));
		oauth.setOauth_token_secret(secret);
		oauth.setStatus(0);
		return oauth;
	}
}
