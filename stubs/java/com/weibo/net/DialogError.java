// Stand-in for the Sina Weibo SDK's com.weibo.net.DialogError (a sign-in service, not rebuilt here):
// a sign-in page that failed to load.
package com.weibo.net;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message, int errorCode, String failingUrl) {
		super(message + " (" + errorCode + ", " + failingUrl + ")");
	}
}
