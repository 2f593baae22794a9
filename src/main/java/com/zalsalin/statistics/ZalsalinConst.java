/*
 * Statistics constants: a 300000 ms (five-minute) interval, the success code and the SDK version.
 */
package com.zalsalin.statistics;

public class ZalsalinConst {
	
	public static final int TIME_INTV = 5 * 60 * 1000;
	
	public static final String REQ_SUCCESS = "0000";
	
	public static final String SDK_VERSION = "1.1";
	
}
