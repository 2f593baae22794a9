/*
 * Carries one counted or timed event between the statistics code and DatabaseManager. The static
 * names give the table's columns, and an instance holds one row's values.
 */
package com.zalsalin.statistics.database.table;

/**
 * Column names for the "event" table plus one row's values. Every value, including acc and du, is held as a String.
 */
public class EventTable extends BaseTable {
	
	public final static String TABLE_NAME = "event";
	public final static String _ID = "_id";
	public final static String SESSION_ID = "session_id";//会话id
	public final static String TAG = "tag";//事件id
	public final static String DATE = "date";//日期
	public final static String TIME = "time";//时间
	public final static String ACC = "acc";//次数
	public final static String LABEL = "label";//标签
	public final static String DU = "du";//时长
	
	private String _id;
	private String session_id;
	/**
	 * The event name given by the caller, such as "Play" or "Round" in the tests.
	 */
	private String tag;
	private String date;
	private String time;
	/**
	 * Counts and durations are text, so the writer must format them and any reader must parse them
	 * back.
	 */
	private String acc;
	/**
	 * Stays null for an event recorded without a label; the statistics test reads such a row back
	 * as "null".
	 */
	private String label;
	/**
	 * Set from the caller's value for a timed event, for example "1500" in the statistics test.
	 */
	private String du;
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getSession_id() {
		return session_id;
	}
	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getAcc() {
		return acc;
	}
	public void setAcc(String acc) {
		this.acc = acc;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDu() {
		return du;
	}
	public void setDu(String du) {
		this.du = du;
	}
	
}
