package com.zalsalin.statistics.session;

import android.content.Context;

/**
 * Session状态变化的回调，由Session.setState发出
 */
public interface SessionStateListener {
	
	/** NEW -> ACTIVE：产生新的Session值 */
	public void onNewCreateSession(Context context, String sessionValue);
	
	/** SUSPENDED -> ACTIVE：挂起后重新产生Session值 */
	public void onRepeatCreateSession(Context context, String sessionValue);
	
	/** ACTIVE -> TIMEOUTING：开始挂起计时 */
	public void onStartTimeout(Context context);
	
	/** TIMEOUTING -> ACTIVE：取消计时，Session值不变 */
	public void onCancelTimeout(Context context, String sessionValue);
	
	/** ACTIVE或TIMEOUTING -> SUSPENDED：Session结束 */
	public void onSuspended(Context context, String sessionValue);
	
	/** ACTIVE -> ACTIVE */
	public void onNoChange(Context context, String sessionValue);
	
}
