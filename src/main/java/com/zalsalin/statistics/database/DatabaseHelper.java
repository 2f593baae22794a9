/*
 * Defines the on-device SQLite schema for the seven statistics tables and hands out one shared
 * SQLiteOpenHelper for it. SQLiteOpenHelper calls onCreate only when the database file does not
 * exist yet, and that call builds every table in one pass. DatabaseManager obtains this helper
 * through getInstance and opens its connections from it, so the schema here must match the column
 * names DatabaseManager reads and writes.
 */
package com.zalsalin.statistics.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Created lazily by getInstance and then kept for the life of the process. The context given
	 * on the first call is the one the helper keeps.
	 */
	private static DatabaseHelper singleton = null;
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "cmlog.db";//数据库名称
	
	private DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Every table has an autoincrement _id that DatabaseManager reads back as text and passes to
	 * deleteTableItem. All other columns are text, and SQLite does not enforce varchar lengths, so
	 * longer values are stored whole.
	 */
	static final String CREATE_LAUNCH_TABLE_SQL = "create table if not exists launch(_id integer primary key autoincrement,session_id varchar(40),date varchar(15),time varchar(10));";
	static final String CREATE_TERMINATE_TABLE_SQL = "create table if not exists terminate(_id integer primary key autoincrement,session_id varchar(40),duration varchar(13),date varchar(15),time varchar(10),dntr varchar(10),uptr varchar(10));";
	static final String CREATE_ACTIVITIES_TABLE_SQL = "create table if not exists activities(_id integer primary key autoincrement,actv_name varchar(100),session_id varchar(40),duration varchar(13));";
	static final String CREATE_EVENT_TABLE_SQL = "create table if not exists event(_id integer primary key autoincrement,session_id varchar(40),tag varchar(20),date varchar(15),time varchar(10),acc varchar(10),label varchar(20),du varchar(13));";
	static final String CREATE_EKV_TABLE_SQL = "create table if not exists ekv(_id integer primary key autoincrement,session_id varchar(40),id varchar(20),du varchar(13),date varchar(15),time varchar(10),map_kv text);";
	static final String CREATE_ERROR_TABLE_SQL = "create table if not exists error(_id integer primary key autoincrement,context text,date varchar(15),time varchar(10));";
	/**
	 * Coordinates and the fix time are kept as text, not numbers, so any formatting is up to
	 * whoever builds the LocationTable.
	 */
	static final String CREATE_LOCATION_TABLE_SQL = "create table if not exists location(_id integer primary key autoincrement,lon varchar(10),lat varchar(10),gps_time varchar(20));";

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LAUNCH_TABLE_SQL);
		db.execSQL(CREATE_TERMINATE_TABLE_SQL);
		db.execSQL(CREATE_ACTIVITIES_TABLE_SQL);
		db.execSQL(CREATE_EVENT_TABLE_SQL);
		db.execSQL(CREATE_EKV_TABLE_SQL);
		db.execSQL(CREATE_ERROR_TABLE_SQL);
		db.execSQL(CREATE_LOCATION_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * This lookup takes no lock of its own. DatabaseManager.getInstance calls it inside its
	 * synchronized block, which serialises first creation there.
	 */
	public static DatabaseHelper getInstance(Context context) {
		if (singleton == null) {
			singleton = new DatabaseHelper(context);
		}
		return singleton;
	}

}
