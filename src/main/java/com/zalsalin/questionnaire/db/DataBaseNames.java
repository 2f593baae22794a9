/*
 * Holds the database file name, the schema version and the column-name strings shared with the
 * SQLite schema built in UMDBHelper and with code that queries it. Each name must match the column
 * spelled in the CREATE TABLE statements, because SQLite resolves columns by these strings.
 */
package com.zalsalin.questionnaire.db;

public class DataBaseNames {
	public static final String DATABASE_NAME = "FilmMaster.db";
	/**
	 * Passed to SQLiteOpenHelper; raising it makes an existing database run onUpgrade, which drops
	 * and rebuilds every table, so all stored rows are lost.
	 */
	public static final int DATABASE_VERSION = 28;
	
	/**
	 * Lower case, yet it also matches the upper-case ID columns, since SQLite compares column
	 * names without regard to case.
	 */
	public static final String ID = "id";
	public static final String PID = "PID";
	public static final String QUESTION = "QUESTION";
	public static final String CLASSIFY = "CLASSIFY";
	public static final String CLASSIFY_NAME = "CLASSIFY_NAME";
	public static final String DIFFICULTY = "DIFFICULTY";
	public static final String DIFFICULTY_NAME = "DIFFICULTY_NAME";
	public static final String CATEGORY = "CATEGORY";
	public static final String CATEGORY_NAME = "CATEGORY_NAME";
	public static final String URL = "URL";
	public static final String TYPE = "TYPE";//1:二选一填空  2:单选  3:多选  
	public static final String DELETED = "DELETED";//0:表示题目正常  1：表示题目作废
	public static final String QUESTION_ID = "QUESTION_ID";
	public static final String OPTIONS = "OPTIONS";//选项:1.2.3 or a.b.c
	public static final String ANSWER = "ANSWER";//答案：0：表示为错误答案 1：表示为正确答案
	public static final String GRADE = "GRADE";// 年级
	public static final String SUBJECT_NAME = "SUBJECT_NAME";//科目名称
	public static final String SUBJECT_ID = "SUBJECT_ID";
	public static final String QUESTIONS_ID = "QUESTIONS_ID";
	public static final String UPDATE_TIME = "UPDATE_TIME";
	public static final String APPTYPE = "APPTYPE";//应用id
	public static final String EVENTTYPE = "EVENTTYPE";//0：表示美女学堂封面订购  1：表示文件订购  2：表示登录  3：表示回答正确或者错误纪录
	public static final String EVENTTS = "EVENTTS";//时间戳
	public static final String SITEID = "SITEID";//来源信道id
	public static final String DOING_ID = "DOING_ID";//封面Id或者文件Id
	public static final String PROP_COUNT = "PROP_COUNT";//道具数量
	public static final String HIGH_INTEGERAL = "HIGH_INTEGERAL";//该科目最高积分
	public static final String INTEGERAL = "INTEGERAL";//购买该科目所需积分
}
