/*
 * Carries one location row between LocationUtility and DatabaseManager. The static names give the
 * table's columns, and an instance holds one row's values.
 */
package com.zalsalin.statistics.database.table;

/**
 * Column names for the "location" table plus one row's values: one known location.
 */
public class LocationTable extends BaseTable {
	
	public final static String TABLE_NAME = "location";
	public final static String _ID = "_id";
	public final static String LON = "lon";//经度
	public final static String LAT = "lat";//纬度
	public final static String GPS_TIME = "gps_time";//定位时间
	
	private String _id;
	/**
	 * LocationUtility fills lat and lon from Location as decimal text. It fills gps_time from
	 * Location.getTime, which is milliseconds since the epoch in UTC, also as text.
	 */
	private String lon;
	private String lat;
	private String gps_time;
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getGps_time() {
		return gps_time;
	}
	public void setGps_time(String gps_time) {
		this.gps_time = gps_time;
	}
	
}
