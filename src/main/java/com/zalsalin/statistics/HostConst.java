/*
 * Builds the statistics server addresses for the send strategy, data upload and server time from
 * one shared base address.
 */
package com.zalsalin.statistics;

public class HostConst {
	
	private static final String APP_HOST = "http://logserver.example:8080/sdkria/logserver";
	// 获取发送策略的地址
	public static final String HOST_GET_STRATEGY = APP_HOST + "/getSendStrategy.do?";
	// 上传数据的UPLOAD地址
    public static final String HOST_UPLOAD = APP_HOST + "/upload.do?";
    // 获取服务器时间的地址
    public static final String HOST_UTC_TIME = APP_HOST + "/getUtcTime.do?";
    
}
