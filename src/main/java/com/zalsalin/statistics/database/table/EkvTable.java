/*
 * Carries one key-value event between the statistics code and DatabaseManager. The static names
 * give the table's columns, and an instance holds one row's values.
 */
package com.zalsalin.statistics.database.table;

/**
 * Column names for the "ekv" table plus one row's values: a key-value event, its map kept as text.
 */
public class EkvTable extends BaseTable {
	
	/**
	 * The constants name the SQL table and columns. The private fields below hold one row, all as
	 * Strings, with null for anything not set.
	 */
	public final static String TABLE_NAME = "ekv";
	public final static String _ID = "_id";
	public final static String SESSION_ID = "session_id";//会话id
	public final static String ID = "id";//事件id
	public final static String DU = "du";//时长
	public final static String DATE = "date";//日期
	public final static String TIME = "time";//时间
	public final static String MAP_KV = "map_kv";//键值
	
	private String _id;
	private String session_id;
	private String id;
	private String du;
	private String date;
	private String time;
	/**
	 * As the statistics test reads back, a map given as the JSON text {"film":"A"} is stored here
	 * in the form {film=A}.
	 */
	private String map_kv;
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
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDu() {
		return du;
	}
	public void setDu(String du) {
		this.du = du;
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
	public String getMap_kv() {
		return map_kv;
	}
	public void setMap_kv(String map_kv) {
		this.map_kv = map_kv;
	}
	
}
