// Stand-in for the Sina Weibo SDK's com.weibo.net.WeiboDialogListener (a sign-in service, not
// rebuilt here).
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {

	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);

	public void onError(DialogError e);

	public void onCancel();
}
