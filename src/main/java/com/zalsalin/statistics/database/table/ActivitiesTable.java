/*
 * Declares the column names of the "activities" table as constants and holds one row's values. The
 * getters and setters carry each field unchanged.
 */
package com.zalsalin.statistics.database.table;

public class ActivitiesTable extends BaseTable {
	
	public final static String TABLE_NAME = "activities";
	public final static String _ID = "_id";
	public final static String SESSION_ID = "session_id";//会话id
	public final static String ACTV_NAME = "actv_name";//Activity名称
	public final static String DURATION = "duration";//时长
	
	/**
	 * Each column constant above has a matching String field here, duration included.
	 */
	private String _id;
	private String session_id;
	private String actv_name;
	private String duration;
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
	public String getActv_name() {
		return actv_name;
	}
	public void setActv_name(String actv_name) {
		this.actv_name = actv_name;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	
	
	
}
