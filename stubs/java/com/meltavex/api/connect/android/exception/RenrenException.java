// Stand-in for the Renren SDK's com.meltavex.api.connect.android.exception.RenrenException (a
// sign-in service, not rebuilt here).
package com.meltavex.api.connect.android.exception;

public class RenrenException extends Exception {

	private static final long serialVersionUID = 1L;

	public RenrenException(int errorCode, String errorMessage, String orgResponse) {
		super(errorCode + ": " + errorMessage);
	}
}
