/*
 * Turns the system's close-dialogs broadcast into listener calls: startWatch registers the
 * receiver, and the "reason" extra of each broadcast picks onHomePressed or onHomeLongPressed.
 */
package com.zalsalin.questionnaire.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听Home键：系统关闭对话框的广播带reason，"homekey"为按下Home键，"recentapps"为长按
 */
public class HomeWatcher {
	private Context mContext;
	private OnHomePressedListener mListener;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// The listener is read at each broadcast, so it may be set before or after startWatch;
			// until it is set, and for broadcasts without a reason, nothing happens.
			if (mListener == null || reason == null) {
				return;
			}
			if (reason.equals("homekey")) {
				mListener.onHomePressed();
			} else if (reason.equals("recentapps")) {
				mListener.onHomeLongPressed();
			}
		}
	};

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
}
