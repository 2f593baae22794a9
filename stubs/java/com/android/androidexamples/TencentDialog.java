// Stand-in for the Tencent sign-in page dialog com.android.androidexamples.TencentDialog (a
// sign-in service, not rebuilt here). Showing it stands for the user allowing the sign-in: the
// request token is swapped for an access token, which is stored in slot 1 of the TokenStore.
package com.android.androidexamples;

import android.app.Activity;
import android.os.Bundle;

import com.android.utils.TokenStore;
import com.tencent.weibo.api.Tencent;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboDialogListener;

public class TencentDialog {

	private Activity mActivity;
	private WeiboDialogListener mListener;

	public TencentDialog(Activity activity, String url, WeiboDialogListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	public void show() {
		try {
			Tencent.oauth = Tencent.auth.accessToken(Tencent.oauth);
		} catch (Exception e) {
			mListener.onWeiboException(new WeiboException(e.getMessage()));
			return;
		}
		if (Tencent.oauth.getStatus() == 1) {
			mListener.onWeiboException(new WeiboException("Get Access Token failed!"));
			return;
		}
		TokenStore.store(mActivity, 1, Tencent.oauth.getOauth_token(), Tencent.oauth.getOauth_token_secret());
		Bundle values = new Bundle();
		values.putString("oauth_token", Tencent.oauth.getOauth_token());
		mListener.onComplete(values);
	}
}
