/*
 * Carries one session-start row between the statistics code and DatabaseManager. The static names
 * give the table's columns, and an instance holds one row's values.
 */
package com.zalsalin.statistics.database.table;

/**
 * Column names for the "launch" table plus one row's values: one row per session start.
 */
public class LaunchTable extends BaseTable {
	
	public final static String TABLE_NAME = "launch";
	public final static String _ID = "_id";
	public final static String SESSION_ID = "session_id";//会话id
	public final static String DATE = "date";//日期
	public final static String TIME = "time";//时间
	
	private String _id;
	/**
	 * The same session_id column appears in the terminate, event and ekv tables, so rows of one
	 * session can be matched across them.
	 */
	private String session_id;
	private String date;
	private String time;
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
	
}
