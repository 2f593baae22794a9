/*
 * Carries one error row between the statistics code and DatabaseManager. The static names give the
 * table's columns, and an instance holds one row's values.
 */
package com.zalsalin.statistics.database.table;

/**
 * Column names for the "error" table plus one row's values: one reported error text.
 */
public class ErrorTable extends BaseTable {
	
	public final static String TABLE_NAME = "error";
	public final static String _ID = "_id";
	/**
	 * The column is named context but holds text. For an uncaught exception, as the handler test
	 * checks, it begins with the exception's toString, such as "java.lang.IllegalStateException:
	 * boom".
	 */
	public final static String CONTEXT = "context";//错误内容
	public final static String DATE = "date";//日期
	public final static String TIME = "time";//时间
	
	/**
	 * Every field stays null until set.
	 */
	private String _id;
	private String context;
	private String date;
	private String time;
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getContext() {
		return context;
	}
	public void setContext(String context) {
		this.context = context;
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
