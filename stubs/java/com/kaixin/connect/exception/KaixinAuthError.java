// Stand-in for the Kaixin SDK's com.kaixin.connect.exception.KaixinAuthError (a sign-in service,
// not rebuilt here).
package com.kaixin.connect.exception;

public class KaixinAuthError extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
