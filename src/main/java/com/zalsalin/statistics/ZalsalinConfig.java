package com.zalsalin.statistics;

/**
 * Switches of the statistics module, set through ZalsalinClickAgent and StatisService.
 */
public class ZalsalinConfig {
	
	/** log开关：关闭时AppLogger不打印 */
	public static boolean DEBUG_MODE = false;
	
	/** 自动记录位置开关，服务端策略的gps_switch同时开启时才记录 */
	public static boolean AUTO_LOCATION = true;
	
}
