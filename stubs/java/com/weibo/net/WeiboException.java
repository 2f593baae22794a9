// Stand-in for the Sina Weibo SDK's com.weibo.net.WeiboException (a sign-in service, not rebuilt
// here).
package com.weibo.net;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
