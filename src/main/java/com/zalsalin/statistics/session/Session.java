/*
 * Tracks one app-wide session through a four-state machine and turns each transition into a
 * listener callback. State, listener and context are static, so all Session instances share them.
 * setState chooses a callback from the old and requested states, then stores the new state, which
 * may have been rewritten. Entering ACTIVE from NEW or SUSPENDED first hashes device identifiers
 * and the time into a fresh value saved through SettingUtility, which getSessionValue reads back.
 */
package com.zalsalin.statistics.session;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.MD5Util;
import com.zalsalin.statistics.dao.SettingUtility;

class Session 
{
	/**
	 * Static, so the state outlives any single Session instance.
	 */
	private static State currState = State.NEW;
	private static SessionStateListener listener;
	private static Context context;
	
	
	

	/**
	 * 获取当前session的值
	 * @return
	 */
	public String getSessionValue(Context _context)
	{
		// Caches the context because generateSessionValue reads it rather than taking a parameter.
		context = _context;
		return SettingUtility.getSessionValue(_context);
	}
	
	public State getState() 
	{
		return currState;
	}

	/**
	 * 修改当前Session的状态
	 * ACTIVE：从NEW或SUSPENDED进入时产生新的Session值；从TIMEOUTING进入时取消计时。
	 * TIMEOUTING：仅在当前为ACTIVE时开始计时。
	 * SUSPENDED：不允许从NEW或SUSPENDED直接进入时通知挂起。
	 * 状态变更通过SessionStateListener对外通知。
	 * @param newState
	 */
	public void setState(Context _context,State newState) 
	{
		// Stored before any branch, since generateSessionValue uses the static context.
		context = _context;
		AppLogger.d("new state = " + newState + " , old state = " + currState );
		
		if( newState == State.ACTIVE )
		{
			if( currState == State.NEW )
			{				
				if( listener != null )
				{
					// The value is saved before the listener is told, because getSessionValue
					// reads it back from settings. With no listener, no value is generated.
					generateSessionValue();
					listener.onNewCreateSession(_context, getSessionValue(_context));
				}
			}
			else if( currState == State.SUSPENDED )
			{
				if( listener != null )
				{
					generateSessionValue();
					// SUSPENDED also covers a timeout or suspend request made while NEW, so that
					// session is reported as repeated, not new.
					listener.onRepeatCreateSession( _context, getSessionValue(_context));	
				}
			}
			else if( currState == State.TIMEOUTING )
			{
				if( listener != null )
				{	
					listener.onCancelTimeout(_context, getSessionValue(_context));
				}
			}
			else
			{
				if( currState == State.ACTIVE )
				{
					if( listener != null )
					{
						listener.onNoChange(_context, getSessionValue(_context));
					}
				}
			}
		}
		else if( newState == State.TIMEOUTING )
		{
			// A countdown starts only from ACTIVE. Any other state turns the request into
			// SUSPENDED with no callback, e.g. NEW then TIMEOUTING leaves SUSPENDED.
			if( currState == State.SUSPENDED || currState == State.TIMEOUTING || currState == State.NEW )
			{
				newState = State.SUSPENDED;
			}
			else
			{
				if( listener != null )
				{
					listener.onStartTimeout(_context);
				}
			}
		}
		else if( newState == State.SUSPENDED )
		{	
			if( currState == State.SUSPENDED || currState == State.NEW )
			{
				newState = State.SUSPENDED;	//不允许初始直接给予 SUSPENDED 状态。
			}
			else
			{
				if( listener != null )
				{
					listener.onSuspended(_context, getSessionValue(_context));
				}
			}
		}
		else
		{
			// Only a NEW request reaches here, so the state never goes back to NEW.
			newState = State.SUSPENDED;
		}
		
		currState = newState;
		
	}
	
	/**
	 * 返回session状态监听器对象
	 * @return
	 */
	public SessionStateListener getListener() {
		return listener;
	}

	/**
	 * 设置Session状态监听器对象
	 * @param listener
	 */
	public void setListener(SessionStateListener _listener) {
		listener = _listener;
	}
	

	/**
	 * 产生一个Session唯一ID值 【规则：MD5(terminal_id + imsi + mac + 时间戳)】
	 */
	private void generateSessionValue()
	{			

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);  
		String deviceId = tm.getDeviceId();
		String imsi = tm.getSubscriberId();
		// Null IMSI and MAC become empty strings. A null deviceId is concatenated as the text
		// "null".
		if( imsi == null ) imsi = "";
		String mac = "";
		try 
		{
			// If reading the MAC fails, the error is logged and hashing goes on with an empty MAC.
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo winfo = wifi.getConnectionInfo();
			mac = winfo.getMacAddress();		
		} 
		catch (Exception e) 
		{
			AppLogger.e( e.getMessage() );
		}
		if( mac == null )  mac = "";
		// The timestamp makes each value differ even on the same device.
		String sessionValue = MD5Util.getMD5String( ""+deviceId + imsi + mac + System.currentTimeMillis());
		SettingUtility.setSessionValue(context, sessionValue);
	
	}

	/**
	 * 定义一个枚举，模拟Session的几种状态
	 * 【挂起】:生命周期结束
	 * 【活动】:生命周期进行中
	 * 【未定义】:刚实例化一个SessionManage，无任何状态
	 *【计时】：生命周期正在计时中
	 *
	 */
	enum  State 
	{  
		NEW,      		
		ACTIVE,			
		TIMEOUTING,      	
		SUSPENDED;      
		private State(){}  
	}  
	
	
	
}
