package com.zalsalin.statistics.policy;

/**
 * 策略常量
 *
 */
public class PolicyConst {
	
	/** 超时时间s */
	public static int TIMEOUT_INTERVAL = 30;
	
	/** 上报策略 */
	public interface IReportPolicy {
		/**
		 * 批量上报(定期)
		 */
		public static final int BATCH_BY_INTERVAL = 1;
		/**
		 * 每次启动批量上报
		 */
		public static final int BATCH_AT_LAUNCH = 2;
		/**
		 * 定期上报（仅wifi）
		 */
		public static final int BATCH_AT_WIFIONLY = 3;
	}
	
	/** 默认上报策略 */
	public static int DEFAULT_REPORT_POLICY = IReportPolicy.BATCH_BY_INTERVAL;
	
	
	/** 上报时机 */
	public interface IReportPoint {
		/** 应用进入后台 */
		public static final String POINT_BACKGROUND = "1";
		/** 应用启动 */
		public static final String POINT_LAUNCH = "2";
		/** 后台检测到设备联网 */
		public static final String POINT_RENEW_NET = "3";
	}
	
	/** 默认上报时机 */
	public static String DEFAULT_REPORT_POINT = IReportPoint.POINT_BACKGROUND + "," + IReportPoint.POINT_LAUNCH + "," + IReportPoint.POINT_RENEW_NET;
	
	/** SDK开关 */
	public interface ISdkSwitch {
		/** 开启SDK记录日志 */
		public static final int SDK_ON = 0;
		/** 关闭SDK不记录日志，日志最终会被删除 */
		public static final int SDK_OFF = -300;
		/** 关闭SDK不记录日志，此种情况下，之前的记录不删除不上传，下次再启用SDK时仍旧有效，只是在关闭SDK期间将不会有日志记录 */
		public static final int SDK_OFF_NO_RECORD = -500;
		
	}
	
	

	/** GPS开关 */
	public interface IGpsSwitch {
		/** 开启GPS定位 */
		public static final int GPS_ON = 1;
		/** 关闭GPS定位 */
		public static final int GPS_OFF = 0;
	}
	
	
	
	/** 上报时间间隔 */
	public interface IReportInterval {
		/** wifi */
		public static final int REPORT_INTERVAL_WIFI = 10;
		/** 3g */
		public static final int REPORT_INTERVAL_3g = 15;
		/** 2g */
		public static final int REPORT_INTERVAL_2g = 15;
		/** 更新策略时间间隔 */
		public static final int UPDATE_CONFIG_INTERVAL = 120;
		
	}
	
}
