package com.zalsalin.questionnaire.utils;

import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 预告片栏目及各栏目的缓存
 */
public class AppConstants {

	public static ArrayList<ColumnEntity> prevueColumns = new ArrayList<ColumnEntity>();

	public static HashMap<String, Channel> prevuecache = new HashMap<String, Channel>();
}
