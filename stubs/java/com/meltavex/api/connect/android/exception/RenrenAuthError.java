// Stand-in for the Renren SDK's com.meltavex.api.connect.android.exception.RenrenAuthError (a
// sign-in service, not rebuilt here).
package com.meltavex.api.connect.android.exception;

public class RenrenAuthError extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
