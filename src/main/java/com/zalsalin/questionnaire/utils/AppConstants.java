/*
 * Process-wide static state for the trailer screens: the list of columns, a cache of channels by
 * key, and the server address, which is read from a system property once when the class loads.
 */
package com.zalsalin.questionnaire.utils;

import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 预告片栏目及各栏目的缓存
 */
public class AppConstants {

	/**
	 * These are plain static collections shared by every screen, and they last until the process
	 * ends.
	 */
	public static ArrayList<ColumnEntity> prevueColumns = new ArrayList<ColumnEntity>();

	public static HashMap<String, Channel> prevuecache = new HashMap<String, Channel>();

	/**
	 * 预告片服务器地址(host:port)，可用系统属性 trailer.server 指向别的服务器
	 */
	public static final String TRAILER_SERVER = System.getProperty("trailer.server", "203.0.113.10:9696");
}
