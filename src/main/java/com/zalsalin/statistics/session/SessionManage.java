/*
 * Links activity lifecycle calls to the Session state machine and passes its callbacks on to
 * StatisService. The eagerly built singleton creates the Session and registers itself as its
 * listener, so every transition comes back here. Leaving the foreground posts a delayed
 * SuspendedTask. Resuming before it fires cancels the task; otherwise the task suspends the
 * session, the service records a background report point, and the next resume creates a repeat
 * session.
 */
package com.zalsalin.statistics.session;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.statistics.StatisService;
import com.zalsalin.statistics.dao.HeaderData;
import com.zalsalin.statistics.policy.PolicyBean;
import com.zalsalin.statistics.policy.PolicyConst;

public class SessionManage implements  SessionStateListener
{
	private static SessionManage instance = new SessionManage();
	private static Session session;
	private static StatisService service;
	private static Handler handler;
	private static SuspendedTask  task;
	
	/**
	 * 获取当前session的值
	 * @return
	 */
	public  String getSessionValue(Context context )
	{
		return session.getSessionValue(context);
	}	
	
	
	/**
	 * Forces ACTIVE before reading, so an event gets a session even when the state was NEW or
	 * SUSPENDED.
	 */
	public String onEventGetSessionValue(Context context)
	{
		session.setState(context,Session.State.ACTIVE);
		return session.getSessionValue(context);
	}
	
	/**
	 * activity生命周期开始
	 */
	public void onActivityResume(Context context)
	{
		session.setState(context,Session.State.ACTIVE);	
		service.onActivityResume(context);
	}
	
	/**
	 * The context must be an Activity because of the HeaderData cast. An empty appkey or channel
	 * leaves the stored value alone.
	 */
	public void onActivityResume(Context context,String appkey, String channel) {
		if (!TextUtils.isEmpty(appkey))
			HeaderData.getInstance((Activity) context).setAppkey(appkey);
		if (!TextUtils.isEmpty(channel))
			HeaderData.getInstance((Activity) context).setChannel(channel);
		onActivityResume(context);
	}
	
	/**
	 * activity生命周期结束
	 */
	public void onActivityPause(Context context)
	{
		StatisService.getInstance().onActivityPause(context);
		if (!ZalsalinTools.isScreenOn(context)) // screen is locked, start the suspend countdown
			session.setState(context,Session.State.TIMEOUTING);
	}
	public void onActivityStop(Context context){
		// 如果应用已切入后台，开始挂起计时
		if(!ZalsalinTools.isAppOnForeground(context)){
			session.setState(context,Session.State.TIMEOUTING);
		}
	}
	@Override
	public void onNewCreateSession(Context context, String sessionValue) 
	{
		AppLogger.d("create new session : " + sessionValue);
		service.onNewCreateSession(context,sessionValue);
	}

	@Override
	public void onRepeatCreateSession(Context context, String sessionValue) 
	{
		AppLogger.d("repeat create session : " + sessionValue);
		service.onRepeatCreateSession(context,sessionValue);
	}

	@Override
	public void onStartTimeout(Context context) 
	{
		AppLogger.d("start timeout countDown");
		if( handler == null )
		{
			// The handler is created once, on the first timeout. new Handler() needs a Looper on
			// the calling thread.
			handler= new Handler();
		}
		// Each countdown gets its own task, bound to the context that started it.
		task = new SuspendedTask(context);
		// The policy interval is in seconds, e.g. 30 gives a delay of 30000 ms.
		handler.postDelayed(task,PolicyBean.getInstance(context).getTimeout_interval()*1000);	
		
		// 触发上传地点。
		service.reportLocation(context);

	}
	
	@Override
	public void onCancelTimeout(Context context,String sessionValue) 
	{
		AppLogger.d("CancelTimeout --> current session : " + sessionValue);
		if( handler != null )
		{
			// Removes only the last posted task, since the field holds just that one.
			handler.removeCallbacks(task);
		}
	}

	@Override
	public void onSuspended(Context context,String sessionValue) 
	{
		AppLogger.d(" session has Suspended ");
		if( handler != null )
		{
			handler.removeCallbacks(task);
		}
		// On the timer path this runs inside the task itself, so removing the task does no harm.
		service.onSessionSuspended(context,sessionValue,PolicyConst.IReportPoint.POINT_BACKGROUND);
	}

	@Override
	public void onNoChange(Context context,String sessionValue) 
	{
		AppLogger.d(" onNoChange --> current session: " + sessionValue );
		
	}
	
	
	public void setSessionSuspended( Context context )
	{
		session.setState(context,Session.State.SUSPENDED);
	}
	
	
	
	public static SessionManage getInstance() 
	{
		return instance;
	}

	
	/**
	 * Runs once, at class load, so the listener is wired before any lifecycle call reaches
	 * session.
	 */
	private SessionManage() {
		session = new Session();
		session.setListener(this);
		service = StatisService.getInstance();
	}
	
	/**
	 * An inner class, so run can call setSessionSuspended on the enclosing manager.
	 */
	class SuspendedTask implements Runnable
	{
		Context context;
		
		public SuspendedTask(Context _context)
		{
			context = _context;
		}

		@Override
		public void run() 
		{
			// From TIMEOUTING or ACTIVE this triggers onSuspended; from SUSPENDED or NEW it only
			// sets the state.
			setSessionSuspended(context);
		}
		
	}
	
	
}
