// Stand-in for the Kaixin SDK's com.kaixin.connect.exception.WeiboError (a sign-in service, not
// rebuilt here).
package com.kaixin.connect.exception;

public class WeiboError extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboError(String message, int errorCode) {
		super(errorCode + ": " + message);
	}
}
