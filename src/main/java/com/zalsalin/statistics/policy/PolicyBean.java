/*
 * Holds the reporting policy as one bean shared by the whole process. getInstance builds it once
 * from the JSON that SettingUtility stored. jsonToBean replaces it whenever it parses a response
 * carrying the success code. Each getter except those for sdk_switch and gps_switch turns an unset
 * value (zero, empty or null) into the PolicyConst default on first read and writes that default
 * back to the field. So a bean built from nothing still yields a complete policy.
 */
package com.zalsalin.statistics.policy;

import android.content.Context;
import android.text.TextUtils;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.ZalsalinConst;
import com.zalsalin.statistics.dao.SettingUtility;

import org.json.JSONObject;

public class PolicyBean {
	
	private String respCode;
	private int report_policy;
	private int report_interval_wifi;
	private int report_interval_3g;
	private int report_interval_2g;
	private int sdk_switch;
	private int update_config_interval;
	private String point_send;
	private int gps_switch;
	private int timeout_interval;
	
	/**
	 * The shared policy. Only jsonToBean replaces it on a success response; otherwise it is
	 * created once, when none exists yet.
	 */
	private static PolicyBean instance;
	
	private PolicyBean() {
	}
	
	/**
	 * Stored JSON is read only while no instance exists. Later calls return the same bean until
	 * jsonToBean installs a new one.
	 */
	public static PolicyBean getInstance(Context ctx) {
		if (instance == null) {
			String json = SettingUtility.getPolicyJson(ctx);
			if (TextUtils.isEmpty(json)) {
				instance = new PolicyBean();
			} else {
				// jsonToBean assigns instance itself. If parsing throws, it installs an all-default
				// bean.
				jsonToBean(ctx, json);
			}
		}
		return instance;
	}
	
	/**
	 * json转为 PolicyBean对象
	 */
	public static PolicyBean jsonToBean(Context ctx, String json) {
		// With no JSON, an existing policy is kept; if there is none, a default bean is installed.
		if (TextUtils.isEmpty(json)) {
			if (instance == null) {
				instance = new PolicyBean();
			}
		} else {
			try {
				// Parsing into a fresh bean means a rejected or broken response never partly
				// overwrites the current instance.
				PolicyBean bean = new PolicyBean();
				JSONObject jobj = new JSONObject(json);
				String sRespCode = jobj.optString("respCode");
				// Only a respCode equal to REQ_SUCCESS replaces the policy. optInt gives 0 for
				// absent keys, and the getters later map that 0 to the defaults.
				if (ZalsalinConst.REQ_SUCCESS.equals(sRespCode)) {
					bean.setRespCode(sRespCode);
					bean.setReport_policy(jobj.optInt("report_policy"));
					bean.setReport_interval_wifi(jobj.optInt("report_interval_wifi"));
					bean.setReport_interval_3g(jobj.optInt("report_interval_3g"));
					bean.setReport_interval_2g(jobj.optInt("report_interval_2g"));
					bean.setSdk_switch(jobj.optInt("sdk_switch"));
					bean.setUpdate_config_interval(jobj.optInt("update_config_interval"));
					// A missing key stays null, so getPoint_send applies the default points.
					bean.setPoint_send(jobj.optString("point_send", null));
					bean.setGps_switch(jobj.optInt("gps_switch"));
					bean.setTimeout_interval(jobj.optInt("timeout_interval"));
					instance = bean;
				} else {
					// A rejected response keeps any policy already loaded. With none, this empty
					// bean is installed and serves every default.
					if (instance == null) {
						instance = bean;
					} 
				}
			} catch (Exception e) {
				AppLogger.e(e.getMessage());
				if (instance == null) {
					instance = new PolicyBean();
				}
			}
		}
		return instance;
	}

	public String getRespCode() {
		// An unset code reads as success, so a default bean looks like a valid policy.
		if (TextUtils.isEmpty(respCode)) {
			respCode = ZalsalinConst.REQ_SUCCESS;
		}
		return respCode;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public int getReport_policy() {
		// Zero means unset. For example, a missing report_policy reads as BATCH_BY_INTERVAL (1)
		// from then on.
		if (report_policy == 0) {
			report_policy = PolicyConst.DEFAULT_REPORT_POLICY;
		}
		return report_policy;
	}

	public void setReport_policy(int report_policy) {
		this.report_policy = report_policy;
	}

	public int getReport_interval_wifi() {
		// Intervals are in seconds. An unset wifi interval becomes 10, which PolicyManage turns
		// into 10000 ms.
		if (report_interval_wifi == 0) {
			report_interval_wifi = PolicyConst.IReportInterval.REPORT_INTERVAL_WIFI;
		}
		return report_interval_wifi;
	}

	public void setReport_interval_wifi(int report_interval_wifi) {
		this.report_interval_wifi = report_interval_wifi;
	}

	public int getReport_interval_3g() {
		if (report_interval_3g == 0) {
			report_interval_3g = PolicyConst.IReportInterval.REPORT_INTERVAL_3g;
		}
		return report_interval_3g;
	}

	public void setReport_interval_3g(int report_interval_3g) {
		this.report_interval_3g = report_interval_3g;
	}

	public int getReport_interval_2g() {
		if (report_interval_2g == 0) {
			report_interval_2g = PolicyConst.IReportInterval.REPORT_INTERVAL_2g;
		}
		return report_interval_2g;
	}

	public void setReport_interval_2g(int report_interval_2g) {
		this.report_interval_2g = report_interval_2g;
	}

	public int getSdk_switch() {
		// There is no default substitution here: 0 is SDK_ON, so an unset switch leaves the SDK
		// enabled.
		return sdk_switch;
	}

	public void setSdk_switch(int sdk_switch) {
		this.sdk_switch = sdk_switch;
	}

	public int getUpdate_config_interval() {
		if (update_config_interval == 0) {
			update_config_interval = PolicyConst.IReportInterval.UPDATE_CONFIG_INTERVAL;
		}
		return update_config_interval;
	}

	public void setUpdate_config_interval(int update_config_interval) {
		this.update_config_interval = update_config_interval;
	}

	public String getPoint_send() {
		// Only null triggers the default list "1,2,3". An empty string is returned as is, and
		// checkPoint then matches no point against it.
		if (point_send == null) {
			point_send = PolicyConst.DEFAULT_REPORT_POINT;
		}
		return point_send;
	}

	public void setPoint_send(String point_send) {
		this.point_send = point_send;
	}

	public int getGps_switch() {
		// 0 equals GPS_OFF, so an unset switch reads as GPS off.
		return gps_switch;
	}

	public void setGps_switch(int gps_switch) {
		this.gps_switch = gps_switch;
	}

	public int getTimeout_interval() {
		// An unset timeout becomes 30, which PolicyConst documents as seconds.
		if (timeout_interval == 0) {
			timeout_interval = PolicyConst.TIMEOUT_INTERVAL;
		}
		return timeout_interval;
	}

	public void setTimeout_interval(int timeout_interval) {
		this.timeout_interval = timeout_interval;
	}

}
