/*
 * Wraps an SQLiteOpenHelper in a process-wide singleton that hands out readable and writable
 * connections to FilmMaster.db. The first getInstance call stores its Context in a static field
 * and builds the inner helper from it. The inner helper creates sixteen tables on first open and
 * also builds a folder tree for media and images. When DATABASE_VERSION increases, it drops and
 * recreates the same sixteen tables. Table schemas are SQL strings held as static constants at the
 * end of the class.
 */
package com.zalsalin.questionnaire.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class UMDBHelper {
	/**
	 * Created lazily and never reset, so close() leaves it in place and later connection calls
	 * reuse the same inner helper.
	 */
	private static UMDBHelper		umhelper	=	null;
	private static Context		context	=	null;
	private DatabaseHelper minnerHelper = null;

	/**
	 * Reads the static context rather than a parameter, which is why getInstance assigns that
	 * field before calling it.
	 */
	private UMDBHelper(){
		minnerHelper = new DatabaseHelper(context);
	}
	
	public static UMDBHelper getInstance(Context ct){
		if(UMDBHelper.umhelper == null){
			// Only the first caller's Context is kept; a different Context passed on a later call
			// is ignored.
			UMDBHelper.context = ct;
			UMDBHelper.umhelper = new UMDBHelper();
		}
		
		return UMDBHelper.umhelper;
	}
	
	/**
	 * The first call opens or creates the database file and so triggers onCreate or onUpgrade;
	 * SQLiteOpenHelper caches the open connection for later calls.
	 */
	public SQLiteDatabase getWriteConnection(){
		return minnerHelper.getWritableDatabase();
	}
	
	/**
	 * SQLiteOpenHelper normally returns the same read-write connection here, falling back to
	 * read-only only when the file cannot be opened for writing.
	 */
	public SQLiteDatabase getReadConnection(){
		return minnerHelper.getReadableDatabase();
	}
	
	/**
	 * Closes the cached connection only; a later get call reopens it through the same helper.
	 */
	public void close(){
		minnerHelper.close();
	}
	
	// Creates FilmMaster/data, FilmMaster/data/media and FilmMaster/data/img on external storage, or under the app's files dir
	private static void createFile(){
		File db = null;
		File img = null;
		
		String strRoot = null;
		
		File filedir = context.getFilesDir();
		// When external storage is not mounted, the root is rebuilt from the files dir's parent
		// plus its name, which is the files dir path itself.
		strRoot = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? 
				Environment.getExternalStorageDirectory().getAbsolutePath().toString(): filedir.getParent()+File.separator+filedir.getName();
		
		StringBuilder strDb = new StringBuilder();
		strDb.append(strRoot);
		strDb.append("/FilmMaster");
		db = new File(strDb.toString());
		if(!db.exists()){
			db.mkdirs();
		}
		
		strDb.append("/data");
		db = new File(strDb.toString());
		if(!db.exists()){
			db.mkdirs();
		}
		// strDb now ends in /FilmMaster/data, and the img path is copied before /media is
		// appended, so with root R the folders become R/FilmMaster/data/media and
		// R/FilmMaster/data/img.
		StringBuilder strImg = new StringBuilder(strDb.toString());
		strImg.append("/img");
		
		strDb.append("/media");
		db = new File(strDb.toString());
		if(!db.exists()){
			db.mkdirs();
		}
		

		img = new File(strImg.toString());
		if(!img.exists()){
			img.mkdirs();
		}
	}

	/**
	 * Opens FilmMaster.db at DATABASE_VERSION; SQLiteOpenHelper calls onCreate when the file has
	 * no schema yet and onUpgrade when the stored version is lower.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DataBaseNames.DATABASE_NAME, null,
					DataBaseNames.DATABASE_VERSION);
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
	        db.execSQL(FILEDOWNLOG);
	        db.execSQL(B_T_LABEL);
	        db.execSQL(B_T_VIDEO);
	        db.execSQL(B_T_LABEL_VIDEO);
	        db.execSQL(B_T_R_QUESTIONS);
	        db.execSQL(B_T_VIDEO_QUESTION);
	        db.execSQL(B_T_R_ANSWER);
			// Runs only when the database is first created, so folders deleted later are not
			// recreated by this class, and onUpgrade never calls it.
			createFile();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Every table is dropped and recreated regardless of oldVersion, so all rows,
			// including statistics records and download records, are lost on any upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_QUESTIONS");
			db.execSQL(B_T_QUESTIONS);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_ANSWER");
			db.execSQL(B_T_ANSWER);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_SUBJECT");
			db.execSQL(B_T_SUBJECT);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_SUBJECT_QUESTION");
			db.execSQL(B_T_SUBJECT_QUESTION);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_UPDATE_TIME");
			db.execSQL(B_T_UPDATE_TIME);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_CDR");
			db.execSQL(B_T_CDR);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_PROP");
			db.execSQL(B_T_PROP);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_ACHIEVEMENT");
			db.execSQL(B_T_ACHIEVEMENT);
			db.execSQL("DROP TABLE IF EXISTS " + "B_T_CDR_EVENT");
			db.execSQL(B_T_CDR_EVENT);
			// The lower-case name still drops FILEDOWNLOG, because SQLite table names ignore case.
			db.execSQL("DROP TABLE IF EXISTS " + "filedownlog");
	        db.execSQL(FILEDOWNLOG);
	        db.execSQL("DROP TABLE IF EXISTS " + "B_T_LABEL");
	        db.execSQL(B_T_LABEL);
	        db.execSQL("DROP TABLE IF EXISTS " + "B_T_VIDEO");
	        db.execSQL(B_T_VIDEO);
	        db.execSQL("DROP TABLE IF EXISTS " + "B_T_LABEL_VIDEO");
	        db.execSQL(B_T_LABEL_VIDEO);
	        db.execSQL("DROP TABLE IF EXISTS " + "B_T_R_QUESTIONS");
	        db.execSQL(B_T_R_QUESTIONS);
	        db.execSQL("DROP TABLE IF EXISTS " + "B_T_VIDEO_QUESTION");
	        db.execSQL(B_T_VIDEO_QUESTION);
	        db.execSQL("DROP TABLE IF EXISTS " + "B_T_R_ANSWER");
	        db.execSQL(B_T_R_ANSWER);
		}
	}

	//题目表
	private static final String B_T_QUESTIONS = "CREATE TABLE B_T_QUESTIONS(id INTEGER PRIMARY KEY,QUESTION varchar(20),CLASSIFY integer,CLASSIFY_NAME varchar(20)," +
			"DIFFICULTY integer,DIFFICULTY_NAME varchar(20),CATEGORY integer,CATEGORY_NAME varchar(20),URL varchar(20),TYPE integer,DELETED integer);";
	//答案表
	private static final String B_T_ANSWER = "CREATE TABLE B_T_ANSWER(id INTEGER PRIMARY KEY,QUESTION_ID integer,OPTIONS varchar(20),ANSWER integer);";
	//科目表
	private static final String B_T_SUBJECT = "CREATE TABLE B_T_SUBJECT(id INTEGER PRIMARY KEY,PID integer,SUBJECT_NAME varchar(20),GRADE integer" +
			",HIGH_INTEGERAL varchar(20));";
	//科目题目对应表
	private static final String B_T_SUBJECT_QUESTION = "CREATE TABLE B_T_SUBJECT_QUESTION(id INTEGER PRIMARY KEY,SUBJECT_ID integer,QUESTIONS_ID integer);";
	//更新时间表
	private static final String B_T_UPDATE_TIME = "CREATE TABLE B_T_UPDATE_TIME(id integer,UPDATE_TIME VARCHAR(20));";
	//统计表
	private static final String B_T_CDR = "CREATE TABLE B_T_CDR(id INTEGER PRIMARY KEY AUTOINCREMENT,APPTYPE VARCHAR(8), EVENTTYPE VARCHAR(8), EVENTTS VARCHAR(20), SITEID VARCHAR(3), DOING_ID VARCHAR(8));";
	//道具表
	@Deprecated
	private static final String B_T_PROP = "CREATE TABLE B_T_PROP(id INTEGER,PROP_COUNT INTEGER);";
	//成就表
	@Deprecated
	private static final String B_T_ACHIEVEMENT = "CREATE TABLE B_T_ACHIEVEMENT(id INTEGER,ACHIEVEMENT INTEGER);";
	//统计表2
	@Deprecated
	private static final String B_T_CDR_EVENT = "CREATE TABLE B_T_CDR_EVENT(ID INTEGER PRIMARY KEY autoincrement,PID INTEGER," +
			"FIELD_NAME  VARCHAR(50), CONTENT VARCHAR(50));";
	//下载记录表
	private static final String FILEDOWNLOG = "CREATE TABLE FILEDOWNLOG (ID INTEGER PRIMARY KEY AUTOINCREMENT, DOWNPATH VARCHAR(100), THREADID INTEGER, DOWNLENGTH INTEGER);";
	//题目标签表
	private static final String B_T_LABEL = "CREATE TABLE B_T_LABEL(ID INTEGER PRIMARY KEY,LABEL_NAME VARCHAR(20),WEIGHT INTEGER);";
	//题目视频表
	private static final String B_T_VIDEO = "CREATE TABLE B_T_VIDEO(ID INTEGER PRIMARY KEY,VIDEO_URL VARCHAR(20),CONTENT VARCHAR(20),WEIGHT INTEGER);";
	//题目标签视频对应表
	private static final String B_T_LABEL_VIDEO = "CREATE TABLE B_T_LABEL_VIDEO(ID INTEGER PRIMARY KEY,LABEL_ID INTEGER,VIDEO_ID INTEGER);";
	//复习题目表
	private static final String B_T_R_QUESTIONS = "CREATE TABLE B_T_R_QUESTIONS(ID INTEGER PRIMARY KEY,QUESTION VARCHAR(20));";
	//复习视频题目对应表
	private static final String B_T_VIDEO_QUESTION = "CREATE TABLE B_T_VIDEO_QUESTION(ID INTEGER PRIMARY KEY,VIDEO_ID INTEGER,R_QUESTION_ID INTEGER);";
	//复习题目答案表
	private static final String B_T_R_ANSWER = "CREATE TABLE B_T_R_ANSWER(ID INTEGER PRIMARY KEY,R_QUESTION_ID INTEGER,OPTIONS VARCHAR(20),ANSWER INTEGER);";
}
