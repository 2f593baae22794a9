// Stand-in for the Tencent weibo SDK's com.tencent.weibo.beans.OAuth (a sign-in service, not
// rebuilt here): the keys and tokens of one sign-in, and the status of its last step (1 = failed).
package com.tencent.weibo.beans;

public class OAuth {

	private String oauth_consumer_key;
	private String oauth_token;
	private String oauth_token_secret;
	private int status;

	public OAuth() {
	}

	/**
	 * consumerSecret and callback are dropped in this stub, unlike the SDK's bean, which keeps
	 * them.
	 */
	public OAuth(String consumerKey, String consumerSecret, String callback) {
		oauth_consumer_key = consumerKey;
	}

	public String getOauth_consumer_key() {
		return oauth_consumer_key;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
