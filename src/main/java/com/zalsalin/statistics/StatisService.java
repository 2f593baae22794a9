/*
 * Collects usage statistics. Each public call builds one table row: an activity duration, a
 * launch, a session end, a plain event, a key-value event or an error. It stamps the row with date
 * and time, and usually with the current session id, then hands it to a newly started
 * RecordLogThread. For most kinds it then asks PolicyManage whether a report is due. Timings use
 * SystemClock.elapsedRealtime, and start times sit in static fields, so resume/pause and begin/end
 * calls must arrive in pairs and in that order. While an activity is resumed, the service listens
 * for connectivity broadcasts and runs a policy check when the network comes back.
 */
package com.zalsalin.statistics;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.ZalsalinTools;
import com.zalsalin.statistics.dao.LocationUtility;
import com.zalsalin.statistics.dao.RecordLogThread;
import com.zalsalin.statistics.dao.SettingUtility;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.TerminateTable;
import com.zalsalin.statistics.policy.PolicyConst;
import com.zalsalin.statistics.policy.PolicyManage;
import com.zalsalin.statistics.receiver.ConnectionChangeReceiver;
import com.zalsalin.statistics.session.SessionManage;

import java.util.HashMap;

public class StatisService implements ConnectionChangeReceiver.OnNetWorkChangeListener{
	/**
	 * Eagerly created single instance; the constructor is private, so getInstance is the only way
	 * to reach it.
	 */
	private static StatisService instance = new StatisService();
	/**
	 * One receiver object serves every activity: it is registered in onActivityResume and
	 * unregistered in onActivityPause, so each resume needs a matching pause on the same Context.
	 */
	private ConnectionChangeReceiver changeReceiver = new ConnectionChangeReceiver();
	private IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	/**
	 * Class name of the last resumed activity; it starts empty, so a pause with no earlier resume
	 * records nothing.
	 */
	private static String currActvName = "";
	/**
	 * Only one timed plain event and one timed key-value event can be open at once; a later begin
	 * overwrites both the id and its start time.
	 */
	private static String eventBeginTag = "";
	private static String kvEventBeginID = "";
	
	/**
	 * Milliseconds from elapsedRealtime, which keeps counting through deep sleep and ignores
	 * wall-clock changes.
	 */
	private static long activityStartTime = 0l;
	private static long eventStartTime = 0l;
	private static long ekvStartTime = 0l;
	
	private StatisService(){}
	
	public static StatisService getInstance(){
		return instance;
	}
	
	public void onActivityResume(Context Cxt){
		currActvName = Cxt.getClass().getName();
		activityStartTime = SystemClock.elapsedRealtime();
		// The listener is set once and kept; later resumes only register the same receiver again.
		if(!changeReceiver.hasListener()){
			changeReceiver.setListener(this);
		}
		Cxt.registerReceiver(changeReceiver, filter);
		
		PolicyManage.checkPolicyOnResume(Cxt);
	}
	
	public void onActivityPause(Context Cxt){
		// Unregistered before anything else, so no network callback arrives while the screen is
		// paused.
		Cxt.unregisterReceiver(changeReceiver);
		String ActvName = Cxt.getClass().getName();
		// Example: resumed at 1000 ms and paused at 4500 ms gives a stored duration of "3500".
		if(currActvName.equals(ActvName)){
			long activeTime = SystemClock.elapsedRealtime() - activityStartTime;
			
			// Negative values are clamped so no negative duration is stored.
			if(activeTime < 0){
				activeTime = 0;
			}
			ActivitiesTable activitiesTable = new ActivitiesTable();
			activitiesTable.setActv_name(ActvName);
			activitiesTable.setDuration(activeTime + "");
			activitiesTable.setSession_id(SessionManage.getInstance().getSessionValue(Cxt));
			// The write runs on its own thread, so this call returns without waiting for it.
			new RecordLogThread(Cxt, activitiesTable, 2).start();
		}
	}
	
	public void onNewCreateSession(Context Cxt, String NewSessionValue){
		// The start time is kept through SettingUtility rather than in a field; onSessionSuspended
		// reads it back to work out the session length.
		SettingUtility.setSessionStartTime(Cxt, SystemClock.elapsedRealtime());
		
		LaunchTable launchTable = new LaunchTable();
		launchTable.setSession_id(NewSessionValue);
		launchTable.setDate(ZalsalinTools.getDate(Cxt));
		launchTable.setTime(ZalsalinTools.getTime(Cxt));
		new RecordLogThread(Cxt, launchTable, 1).start();
		PolicyManage.checkATLaunch(Cxt);
	}
	
	/**
	 * Does exactly the same steps as onNewCreateSession, so both reset the stored start time and
	 * record a launch row.
	 */
	public void onRepeatCreateSession(Context Cxt, String RepeatSessionValue){
		SettingUtility.setSessionStartTime(Cxt, SystemClock.elapsedRealtime());
		
		LaunchTable launchTable = new LaunchTable();
		launchTable.setSession_id(RepeatSessionValue);
		launchTable.setDate(ZalsalinTools.getDate(Cxt));
		launchTable.setTime(ZalsalinTools.getTime(Cxt));
		new RecordLogThread(Cxt, launchTable, 1).start();
		
		PolicyManage.checkATLaunch(Cxt);
	}
	
	public void onSessionSuspended(Context cxt, String sessionID, String point){
		long startTime = SettingUtility.getSessionStartTime(cxt);
		long endTime = SystemClock.elapsedRealtime();
		// Example: stored start 10000 and now 70000 gives "60000".
		long sessionDuration = endTime - startTime;
		// A start saved before a device reboot can exceed the current elapsedRealtime, which
		// restarts from zero; such cases are recorded as 0.
		if(sessionDuration < 0){
			sessionDuration = 0;
		}
		TerminateTable terminate = new TerminateTable();
		terminate.setSession_id(sessionID);
		terminate.setDuration(sessionDuration+"");
		terminate.setTime(ZalsalinTools.getTime(cxt));
		terminate.setDate(ZalsalinTools.getDate(cxt));
		// Index 0 goes to dntr and index 1 to uptr, so the array needs at least two entries.
		long rtx[] = SettingUtility.getUidRTxBytes(cxt);
		terminate.setDntr(rtx[0]+"");
		terminate.setUptr(rtx[1]+"");
		new RecordLogThread(cxt, terminate, 3).start();
		
		PolicyManage.checkPoint(cxt, point);
	}
	
	/**
	 * Each plain-event overload funnels into _onEvent; the defaults are a count of 1, no label and
	 * a duration of 0.
	 */
	public void onEvent(Context cxt, String tag){
		_onEvent(cxt, tag, null, 1, 0);
	}
	
	public void onEvent(Context cxt, String tag, int acc){
		_onEvent(cxt, tag, null, acc, 0);
	}
	
	public void onEvent(Context cxt, String tag, String label){
		_onEvent(cxt, tag, label, 1, 0);
	}
	
	public void onEvent(Context cxt, String tag, String label, int acc){
		_onEvent(cxt, tag, label, acc, 0);
	}
	
	public void onEventDuration(Context cxt, String tag, long duration){
		
		// A negative duration only logs an error; zero is accepted.
		if(duration < 0){
			AppLogger.e("duration is not valid in onEventDuration");
		}else{
			_onEvent(cxt, tag, null, 1, duration);
		}
	}
	
	public void onEventDuration(Context cxt, String tag, String label, long duration){
		
		if(duration < 0){
			AppLogger.e("duration is not valid in onEventDuration");
		}else{
			_onEvent(cxt, tag, label, 1, duration);
		}
	}
	
	public void onEventBegin(Context cxt, String tag){
		if(TextUtils.isEmpty(tag)){
			AppLogger.e("invalid params in onEventBegin");
		}else{
			eventBeginTag = tag;
			eventStartTime = SystemClock.elapsedRealtime();
		}
	}
	
	public void onEventEnd(Context cxt, String tag){
		// The end call must carry the same non-empty tag as the latest begin, otherwise nothing is
		// recorded. Example: begin at 5000 and end at 5100 records a duration of 100.
		if(TextUtils.isEmpty(tag) || !tag.equals(eventBeginTag)){
			AppLogger.e("invalid params in onEventEnd");
		}else{
			long eventTime = SystemClock.elapsedRealtime() - eventStartTime;
			
			if(eventTime < 0){
				eventTime = 0;
			}
			_onEvent(cxt, tag, null, 1, eventTime);
		}
	}
	
	/**
	 * The label is not kept at begin; only the label passed to onEventEnd ends up in the row.
	 */
	public void onEventBegin(Context cxt, String tag, String label){
		if(TextUtils.isEmpty(tag)){
			AppLogger.e("invalid params in onEventBegin");
		}else{
			eventBeginTag = tag;
			eventStartTime = SystemClock.elapsedRealtime();
		}
	}
	
	public void onEventEnd(Context cxt, String tag, String label){
		if(TextUtils.isEmpty(tag) || !tag.equals(eventBeginTag)){
			AppLogger.e("invalid params in onEventEnd");
		}else{
			long eventTime = SystemClock.elapsedRealtime() - eventStartTime;
			
			if(eventTime < 0){
				eventTime = 0;
			}
			_onEvent(cxt, tag, label, 1, eventTime);
		}
	}
	
	private void  _onEvent(Context cxt, String tag, String label, int acc, long duration){
		if(TextUtils.isEmpty(tag)){
			AppLogger.e("invalid params in onEvent");
		}else{
			EventTable event = new EventTable();
			// The count and the duration are stored as decimal strings.
			event.setAcc(acc+"");
			event.setDate(ZalsalinTools.getDate(cxt));
			event.setTime(ZalsalinTools.getTime(cxt));
			event.setDu(duration+"");
			// An empty label leaves the field unset rather than storing "".
			if(!TextUtils.isEmpty(label)){
				event.setLabel(label);
			}
			event.setSession_id(SessionManage.getInstance().onEventGetSessionValue(cxt));
			event.setTag(tag);
			new RecordLogThread(cxt, event, 6).start();
			
			// Runs after the record thread is started, for every accepted event.
			PolicyManage.checkOnEvent(cxt);
		}
	}
	
	public void onEventDuration(Context cxt, String eventId, HashMap<String,String> kv, long duration){
		if(duration < 0){
			AppLogger.e("duration is not valid in onEventDuration");
		}else{
			_onEkv(cxt, eventId, kv, duration);
		}
	}
	
	public void onEvent(Context cxt, String eventId, HashMap<String,String> kv){
		_onEkv(cxt, eventId, kv, 0);
	}
	
	/**
	 * Nothing is checked here; an empty id is caught in onKVEventEnd. The timer is separate from
	 * the plain-event one, so one of each can run at the same time.
	 */
	public void onKVEventBegin(Context cxt, String eventId){
		kvEventBeginID = eventId;
		ekvStartTime = SystemClock.elapsedRealtime();
	}
	
	public void onKVEventEnd(Context cxt, String eventId, HashMap<String,String> kv){
		if(TextUtils.isEmpty(eventId) || !eventId.equals(kvEventBeginID)){
			AppLogger.e("invalid params in onEventEnd");
		}else{
			long eventTime = SystemClock.elapsedRealtime() - ekvStartTime;
			
			if(eventTime < 0){
				eventTime = 0;
			}
			
			_onEkv(cxt, eventId, kv, eventTime);
		}
	}
	
	private void  _onEkv(Context cxt, String eventId, HashMap<String,String> kv, long duration){
		// Needs a non-empty id and at least one key-value pair.
		if(TextUtils.isEmpty(eventId) || kv == null || kv.size() == 0){
			AppLogger.e("invalid params in onEkv");
		}else{
			EkvTable ekvTable = new EkvTable();
			ekvTable.setId(eventId);
			ekvTable.setDu(duration + "");
			ekvTable.setSession_id(SessionManage.getInstance().onEventGetSessionValue(cxt));
			ekvTable.setDate(ZalsalinTools.getDate(cxt));
			ekvTable.setTime(ZalsalinTools.getTime(cxt));
			// Stored as HashMap.toString, e.g. {keys=value1}; the order follows hash iteration,
			// not insertion.
			ekvTable.setMap_kv(kv.toString());
			new RecordLogThread(cxt, ekvTable, 7).start();
			
			PolicyManage.checkOnEvent(cxt);
		}
	}
	
	/**
	 * Error rows carry no session id and trigger no policy check.
	 */
	public void reportError(Context cxt, String errorText){
		if(TextUtils.isEmpty(errorText)){
			AppLogger.e("invalid params in reportError");
		}else{
			ErrorTable error = new ErrorTable();
			error.setContext(errorText);
			error.setDate(ZalsalinTools.getDate(cxt));
			error.setTime(ZalsalinTools.getTime(cxt));
			new RecordLogThread(cxt, error, 5).start();
		}
	}
	
	public void setSessionSuspended(Context cxt){
		SessionManage.getInstance().setSessionSuspended(cxt);
	}
	
	public void setAutoLocation(boolean onOff){
		// Sets a static flag on ZalsalinConfig; it affects whatever code reads the flag later.
		ZalsalinConfig.AUTO_LOCATION = onOff;
	}
	
	public void reportLocation(Context cxt){
		LocationUtility.recordLocation(cxt);
	}
	
	@Override
	public void onRecoverNet(Context cxt, String netType) {
		AppLogger.d(" recover network and net = " + netType);
		PolicyManage.checkPoint(cxt, PolicyConst.IReportPoint.POINT_RENEW_NET);
	}

	/**
	 * This and the remaining callbacks have empty bodies, so changes of network type and loss of
	 * network do nothing here.
	 */
	@Override
	public void onUnknown() {
		
	}

	@Override
	public void onChange4G(String networkTypeName) {
		
	}

	@Override
	public void onChange2G(String networkTypeName) {
		
	}

	@Override
	public void onChange3G(String networkTypeName) {
		
	}

	@Override
	public void onNoAvailable() {
		
	}

	@Override
	public void onChangeWifi(String networkTypeName) {
		
	}
	
}
