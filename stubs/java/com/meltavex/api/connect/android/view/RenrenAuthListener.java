// Stand-in for the Renren SDK's com.meltavex.api.connect.android.view.RenrenAuthListener (a
// sign-in service, not rebuilt here).
package com.meltavex.api.connect.android.view;

import android.os.Bundle;

import com.meltavex.api.connect.android.exception.RenrenAuthError;

public interface RenrenAuthListener {

	public void onComplete(Bundle values);

	public void onRenrenAuthError(RenrenAuthError renrenAuthError);

	public void onCancelAuth(Bundle values);

	public void onCancelLogin();
}
