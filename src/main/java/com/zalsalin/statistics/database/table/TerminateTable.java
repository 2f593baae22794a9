/*
 * Carries one session-end row, with its length and traffic figures, between the statistics code
 * and DatabaseManager. The static names give the table's columns, and an instance holds one row's
 * values.
 */
package com.zalsalin.statistics.database.table;

/**
 * Column names for the "terminate" table plus one row's values: one row per session end.
 */
public class TerminateTable extends BaseTable {
	
	public final static String TABLE_NAME = "terminate";
	public final static String _ID = "_id";
	public final static String SESSION_ID = "session_id";//会话id
	public final static String DURATION = "duration";//会话时长
	public final static String DATE = "date";//日期
	public final static String TIME = "time";//时间
	public final static String DNTR = "dntr";//下行流量
	public final static String UPTR = "uptr";//上行流量
	
	private String _id;
	/**
	 * Like launch rows, this holds the session_id, so a terminate row can be paired with the
	 * launch row of the same session.
	 */
	private String session_id;
	private String duration;
	private String date;
	private String time;
	/**
	 * dntr and uptr are kept apart, matching the downstream and upstream columns. Both are
	 * Strings, so the writer fixes their format and unit.
	 */
	private String dntr;
	private String uptr;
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
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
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
	public String getDntr() {
		return dntr;
	}
	public void setDntr(String dntr) {
		this.dntr = dntr;
	}
	public String getUptr() {
		return uptr;
	}
	public void setUptr(String uptr) {
		this.uptr = uptr;
	}
	
}
