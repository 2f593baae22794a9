/*
 * Decides when stored statistics logs are uploaded and when the server policy is refreshed. The
 * entry points checkATLaunch, checkPolicyOnResume and checkOnEvent read the PolicyBean report
 * policy. They then either test the network and the time since the last report, or match a report
 * point. Either path ends in send, which starts a ReportLogThread only while the shared reportArr
 * slot is empty. Launch also calls updateOnlineConfig, which starts an UpdateConfigThread on first
 * run or once the policy's refresh interval has passed.
 */
package com.zalsalin.statistics.policy;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.common.net.NetworkTypeUtility;
import com.zalsalin.statistics.dao.SettingUtility;

/**
 * 策略控制中心
 *
 */
public class PolicyManage {
	
	
	/**
	 * Single slot for the running upload thread. Non-null means a thread has started and not yet
	 * reached its finally block, where ReportLogThread sets the slot back to null.
	 */
	public static ReportLogThread[] reportArr = new ReportLogThread[1];
	
	/**
	 * 在生命周期onResume进行策略检查
	 */
	public static void checkPolicyOnResume(Context ctx) {
		PolicyBean policybean = PolicyBean.getInstance(ctx); 
		int ipolicy = policybean.getReport_policy();
		// BATCH_AT_LAUNCH is left to checkATLaunch; any other value does nothing here.
		if (ipolicy == PolicyConst.IReportPolicy.BATCH_BY_INTERVAL || ipolicy == PolicyConst.IReportPolicy.BATCH_AT_WIFIONLY) {
			checkPolicyReport(ctx,ipolicy);
		}
	}
	
	/**
	 * 应用程序启动时，检查策略
	 */
	public static void checkATLaunch(Context ctx) {
		PolicyBean policybean = PolicyBean.getInstance(ctx); 
		int ipolicy = policybean.getReport_policy();
		
		// Under BATCH_AT_LAUNCH every launch sends. Otherwise the launch point "2" is looked up in
		// point_send.
		if (ipolicy == PolicyConst.IReportPolicy.BATCH_AT_LAUNCH) {
			checkPolicyReport(ctx,ipolicy);
		} else {
			checkPoint(ctx,PolicyConst.IReportPoint.POINT_LAUNCH);
		}
		
		// This runs whichever branch was taken above.
		updateOnlineConfig(ctx);
	}
	
	
	/**
	 * 检查自定义事件策略
	 */
	public static void checkOnEvent(Context ctx) {
		// Events follow the same interval and wifi-only rules as onResume.
		checkPolicyOnResume(ctx);
	}
	
	
	/**
	 * 
	 * @param ctx 
	 * @param ipolicy 当前匹配策略
	 */
	private static void checkPolicyReport(Context ctx, int ipolicy) {
		boolean toSend = true;
		switch (ipolicy) {
		case PolicyConst.IReportPolicy.BATCH_BY_INTERVAL:// 客户端收集日志连续发送时的时间间隔
			toSend = checkInterval(ctx);
			break;
		case PolicyConst.IReportPolicy.BATCH_AT_LAUNCH:// 客户端每次启动程序时才发送全部收集到的日志。
			toSend = true;
			break;
		case PolicyConst.IReportPolicy.BATCH_AT_WIFIONLY:// 客户端仅当wifi下才发送日志
			toSend = checkWifiOnly(ctx);
			break;
		}
		AppLogger.i(" --> check policy Report interval and policy = " + ipolicy + " , toSend = " + toSend);
		if (toSend) {
			send(ctx);
		}
		
	}
	
	
	/**
	 * 发送日志
	 */
	public static void send(Context ctx) {
		PolicyBean policybean = PolicyBean.getInstance(ctx); 
		int sdkSwitch = policybean.getSdk_switch();
		// Both off states suppress sending. SDK_ON (0) and any other value go on to the network
		// check.
		if (PolicyConst.ISdkSwitch.SDK_OFF_NO_RECORD ==  sdkSwitch|| PolicyConst.ISdkSwitch.SDK_OFF == sdkSwitch) {
			AppLogger.d("Sdk_Switch - SDK OFF , no send ");
		} else {
			String net = NetworkTypeUtility.getNetwork(ctx);
			// When the network is reported as "UNKNOWN", no upload thread is started.
			if (!"UNKNOWN".equals(net)) {
				
				// A call made while an upload is running is dropped, not deferred.
				if (reportArr[0] == null) {
					ReportLogThread thread = new ReportLogThread(ctx);
					reportArr[0] = thread;
					thread.start();
				} else {
					AppLogger.d(" other report log thread is running...");
				}
				
			} else {
				AppLogger.d(" log not to send , because net is unknown.. ");
			}
		}
	}
	
	
	/**
	 * 上报时机
	 */
	public static void checkPoint(Context ctx, String point) {
		if (!TextUtils.isEmpty(point)) {
			PolicyBean policybean = PolicyBean.getInstance(ctx);
			String points = policybean.getPoint_send();
			// This is a plain substring test on the comma list. With the default "1,2,3", point
			// "2" matches.
			if (points.contains(point)) {
				AppLogger.d(" point = " + point + " , need send");
				send(ctx);
			}
		}
	}
	
	/**
	 * 是否仅当WIFI情况下起传日志
	 */
	private static boolean checkWifiOnly(Context ctx) {
		boolean toUpload = false;
		if (NetworkTypeUtility.isWifi(ctx)) {
			long rTime = SettingUtility.getReportTime(ctx);// 上次上传时间
			PolicyBean policybean = PolicyBean.getInstance(ctx); 
			// Seconds become milliseconds to compare with elapsedRealtime. With the default 10 s
			// (10000 ms), a report 8 s ago blocks the send and one 12 s ago allows it.
			long interval = policybean.getReport_interval_wifi() * 1000;
			
			// abs makes a stored time later than now count by its distance too. This happens when
			// elapsedRealtime restarts at boot.
			if (Math.abs(SystemClock.elapsedRealtime() - rTime) >= interval) {
				toUpload = true;
			}
		}
		return toUpload;
	}
	
	/**
	 * 根据网络状况，计算是否需要起传日志
	 */
	private static boolean checkInterval(Context ctx) {
		boolean toUpload = false;
		String net = NetworkTypeUtility.getNetwork(ctx);
		long interval = 0;
		long rTime = SettingUtility.getReportTime(ctx);// 上次上传时间
		PolicyBean policybean = PolicyBean.getInstance(ctx); 
		// The network type picks the interval: by default wifi 10 s, 3g 15 s and 2g 15 s. Any
		// other type returns false without looking at the time.
		if ("wifi".equalsIgnoreCase(net)) {
			interval = policybean.getReport_interval_wifi() * 1000;
		} else if ("3g".equalsIgnoreCase(net)) {
			interval = policybean.getReport_interval_3g() * 1000;
		} else if ("2g".equalsIgnoreCase(net)) {
			interval = policybean.getReport_interval_2g() * 1000;
		} else {
			return toUpload;// 其他网络不起传
		}

		if (Math.abs(SystemClock.elapsedRealtime() - rTime) >= interval) {
			toUpload = true;
		}
		return toUpload;
	}
	
	/**
	 * 更新服务端策略
	 */
	private static void updateOnlineConfig(Context ctx) {
		// A value of 0 means no refresh has been recorded, so the first refresh runs at once.
		long uTime = SettingUtility.getUpdateConfigTime(ctx);//上次更新时间
		
		// 第一次：更新UTC和更新服务端策略
		if (uTime == 0L) {
			UpdateConfigThread thread = new UpdateConfigThread(ctx);
			thread.start();
		} else {
			long curr = SystemClock.elapsedRealtime();// (单位毫秒)
			PolicyBean policybean = PolicyBean.getInstance(ctx); 
			long interval = policybean.getUpdate_config_interval();// 策略更新时间间隔（单位：秒）
			/*根据策略上报GPS定位信息，频率与策略更新I服务频率一致*/
			if (Math.abs(curr - uTime) > 1000L * interval) {
				UpdateConfigThread thread = new UpdateConfigThread(ctx);
				thread.start();
			} else {
				AppLogger.d("donot need update online config , interval < 30 ");
			}
		}
	}
	
}
