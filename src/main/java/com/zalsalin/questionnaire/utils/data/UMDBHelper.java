/*
 * Creates the "FilmMaster.db" SQLite database through a single shared instance and hands out
 * readable and writable connections to it. The first getInstance call stores the context that the
 * private constructor passes to the inner SQLiteOpenHelper. When the database is first created,
 * nine schema tables plus the filedownlog table are made and the app's storage folders are set up.
 * A version change drops and recreates every table, so the stored data is lost and the folders are
 * not rebuilt.
 */
package com.zalsalin.questionnaire.utils.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class UMDBHelper {

	private static UMDBHelper umhelper = null;
	private static Context context = null;
	private DatabaseHelper minnerHelper = null;

	/**
	 * 创建题库表
	 */
	private static final String B_T_QUESTIONS = "CREATE TABLE B_T_QUESTIONS"
			+ "(id INTEGER PRIMARY KEY," + "QUESTION varchar(20),"
			+ "CLASSIFY integer," + "CLASSIFY_NAME varchar(20),"
			+ "DIFFICULTY integer," + "DIFFICULTY_NAME varchar(20),"
			+ "CATEGORY integer," + "CATEGORY_NAME varchar(20),"
			+ "URL varchar(20)," + "TYPE integer," + "DELETED integer" + ");";

	/**
	 * 选项表
	 */
	private static final String B_T_ANSWER = "CREATE TABLE B_T_ANSWER"
			+ "(id INTEGER PRIMARY KEY," + "QUESTION_ID integer,"
			+ "OPTIONS varchar(20)," + "ANSWER integer" + ");";

	/**
	 * 知识树
	 */
	private static final String B_T_SUBJECT = "CREATE TABLE B_T_SUBJECT"
			+ "(id INTEGER PRIMARY KEY," + "PID integer,"
			+ "SUBJECT_NAME varchar(20)," + "GRADE integer,"
			+ "HIGH_INTEGERAL varchar(20)" + ");";
	/**
	 * 知识树-提子对应表
	 */
	private static final String B_T_SUBJECT_QUESTION = "CREATE TABLE B_T_SUBJECT_QUESTION"
			+ "(id INTEGER PRIMARY KEY,"
			+ "SUBJECT_ID integer,"
			+ "QUESTIONS_ID integer" + ");";

	/**
	 * 更新时间
	 */
	private static final String B_T_UPDATE_TIME = "CREATE TABLE B_T_UPDATE_TIME"
			+ "(id integer," + "UPDATE_TIME VARCHAR(20)" + ");";

	/**
	 * 事件相关表
	 */
	private static final String B_T_CDR = "CREATE TABLE B_T_CDR"
			+ "(id INTEGER PRIMARY KEY AUTOINCREMENT," + "APPTYPE VARCHAR(8),"
			+ " EVENTTYPE VARCHAR(8)," + " EVENTTS VARCHAR(20),"
			+ " SITEID VARCHAR(3)," + " DOING_ID VARCHAR(8)" + ");";

	/**
	 * 道具表
	 */
	private static final String B_T_PROP = "CREATE TABLE B_T_PROP"
			+ "(id INTEGER," + "PROP_COUNT INTEGER" + ");";

	/**
	 * 成就
	 */
	private static final String B_T_ACHIEVEMENT = "CREATE TABLE B_T_ACHIEVEMENT"
			+ "(id INTEGER," + "ACHIEVEMENT INTEGER" + ");";

	/**
	 * 试题事件表
	 */

	private static final String B_T_CDR_EVENT = "CREATE TABLE B_T_CDR_EVENT"
			+ "(ID INTEGER PRIMARY KEY autoincrement,"
			+ "PID INTEGER,"
			+ "FIELD_NAME  VARCHAR(50)," + " CONTENT VARCHAR(50)" + ");";

	/**
	 * Depends on the static context already being set, which getInstance does just before calling
	 * this constructor.
	 */
	private UMDBHelper() {
		minnerHelper = new DatabaseHelper(context);
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// Raising version 28 makes SQLiteOpenHelper call onUpgrade on existing installs, which
			// drops and rebuilds all tables.
			super(context, "FilmMaster.db", null, 28);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(B_T_QUESTIONS);
			db.execSQL(B_T_ANSWER);
			db.execSQL(B_T_SUBJECT);
			db.execSQL(B_T_SUBJECT_QUESTION);
			db.execSQL(B_T_UPDATE_TIME);
			db.execSQL(B_T_CDR);
			db.execSQL(B_T_PROP);
			db.execSQL(B_T_ACHIEVEMENT);
			db.execSQL(B_T_CDR_EVENT);
			// 创建下载表语句
			String sql = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)";
			// IF NOT EXISTS is used only for filedownlog; the other CREATE statements fail if
			// their table already exists.
			db.execSQL(sql);
			// 创建文件夹
			createFile();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Each table is dropped before it is recreated, so the CREATE statements, which lack
			// IF NOT EXISTS, do not fail.
			db.execSQL("DROP TABLE IF EXISTS B_T_QUESTIONS");
			db.execSQL(B_T_QUESTIONS);
			db.execSQL("DROP TABLE IF EXISTS B_T_ANSWER");
			db.execSQL(B_T_ANSWER);
			db.execSQL("DROP TABLE IF EXISTS B_T_SUBJECT");
			db.execSQL(B_T_SUBJECT);
			db.execSQL("DROP TABLE IF EXISTS B_T_SUBJECT_QUESTION");
			db.execSQL(B_T_SUBJECT_QUESTION);
			db.execSQL("DROP TABLE IF EXISTS B_T_UPDATE_TIME");
			db.execSQL(B_T_UPDATE_TIME);
			db.execSQL("DROP TABLE IF EXISTS B_T_CDR");
			db.execSQL(B_T_CDR);
			db.execSQL("DROP TABLE IF EXISTS B_T_PROP");
			db.execSQL(B_T_PROP);
			db.execSQL("DROP TABLE IF EXISTS B_T_ACHIEVEMENT");
			db.execSQL(B_T_ACHIEVEMENT);
			db.execSQL("DROP TABLE IF EXISTS B_T_CDR_EVENT");
			db.execSQL(B_T_CDR_EVENT);
			// 删除下载表语句
			String sql = "DROP TABLE IF EXISTS filedownlog";
			db.execSQL(sql);// 执行删除
			sql = "CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)";
			db.execSQL(sql);// 执行创建表语句
		}
	}

	/**
	 * 建立文件夹
	 */
	private static void createFile() {
		File file = context.getFilesDir();

		String FilePath = "";
		String state = Environment.getExternalStorageState();
		// Uses the external storage root when it is mounted. Otherwise it uses the app's internal
		// files directory, rebuilt from its parent and name.
		if (state.equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
			File sdCardDir = Environment.getExternalStorageDirectory();
			FilePath = sdCardDir.getAbsolutePath().toString();
		}

		else {
			FilePath = file.getParent() + File.separator + file.getName();
		}

		// Results in FilmMaster/data with media and img subfolders. Each level is created only if
		// it is missing, and mkdirs also creates any missing parents.
		FilePath += "/" + "FilmMaster";

		File filmmaster = new File(FilePath);// 生成文件夹
		if (!filmmaster.exists())
			filmmaster.mkdirs();

		String DatasFilePath = FilePath + "/" + "data";
		File datafile = new File(DatasFilePath);// 生成文件夹
		if (!datafile.exists())
			datafile.mkdirs();

		String ImgFilePath = DatasFilePath.concat("/" + "img");

		File mediafile = new File(DatasFilePath + "/" + "media");
		if (!mediafile.exists())
			mediafile.mkdirs();

		File imgfile = new File(ImgFilePath);
		if (!imgfile.exists())
			imgfile.mkdirs();
	}

	public static UMDBHelper getInstance(Context ct) {

		// Only the first call's context is kept; later calls get the existing instance, whatever
		// context they pass.
		if (umhelper == null) {
			context = ct;
			umhelper = new UMDBHelper();
		}
		return umhelper;
	}

	public void close() {
		minnerHelper.close();
	}

	/**
	 * The first call to either connection method opens the database, which runs onCreate or
	 * onUpgrade when needed.
	 */
	public SQLiteDatabase getReadConnection() {
		return minnerHelper.getReadableDatabase();
	}

	public SQLiteDatabase getWriteConnection() {
		return minnerHelper.getWritableDatabase();
	}
}
