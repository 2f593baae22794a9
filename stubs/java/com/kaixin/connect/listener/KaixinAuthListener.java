// Stand-in for the Kaixin SDK's com.kaixin.connect.listener.KaixinAuthListener (a sign-in service,
// not rebuilt here).
package com.kaixin.connect.listener;

import android.os.Bundle;

import com.kaixin.connect.exception.KaixinAuthError;

public interface KaixinAuthListener {

	public void onAuthComplete(Bundle values);

	public void onAuthError(KaixinAuthError kaixinAuthError);

	public void onAuthCancel(Bundle values);

	public void onAuthCancelLogin();
}
