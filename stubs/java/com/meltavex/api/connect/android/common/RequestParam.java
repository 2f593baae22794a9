// Stand-in for the Renren SDK's com.meltavex.api.connect.android.common.RequestParam (a sign-in
// service, not rebuilt here): a request that turns into REST parameters.
package com.meltavex.api.connect.android.common;

import android.os.Bundle;

import com.meltavex.api.connect.android.exception.RenrenException;

public abstract class RequestParam {

	public abstract Bundle getParams() throws RenrenException;
}
