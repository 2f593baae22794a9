// Stand-in for the Sina Weibo SDK's com.weibo.net.AsyncWeiboRunner (a sign-in service, not rebuilt
// here): only the listener a request reports to.
package com.weibo.net;

import java.io.IOException;

public class AsyncWeiboRunner {

	public static interface RequestListener {

		public void onComplete(String response);

		public void onIOException(IOException e);

		public void onError(WeiboException e);
	}
}
