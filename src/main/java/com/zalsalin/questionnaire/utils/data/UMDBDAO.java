/*
 * Keeps one read-write SQLite database, opened from the path BaseActivity.dbFile gives, behind a
 * process-wide singleton, and offers reads and writes for questions, answers, subjects and their
 * links, share flags, props, achievements, points, event log rows and download progress. Most
 * reads build SQL and pass it to PowerTools, which returns rows as ContentValues. Caller id
 * strings placed in IN lists first pass through toIdList, so only parsed integers reach the SQL
 * text. Bulk content changes go through updateData inside the transaction opened by
 * deleteUpDateQuestionData or upDateQuestionData. Points flow from updateIntegral through
 * getUserAddIntegral, which picks a rule per action type.
 */
package com.zalsalin.questionnaire.utils.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsalin.questionnaire.BaseActivity;
import com.zalsalin.questionnaire.bean.Answer;
import com.zalsalin.questionnaire.bean.CDREventBean;
import com.zalsalin.questionnaire.bean.Question;
import com.zalsalin.questionnaire.bean.Relation;
import com.zalsalin.questionnaire.bean.Subject;
import com.zalsalin.questionnaire.bean.UpdateData;
import com.zalsalin.questionnaire.bean.UserBean;
import com.zalsalin.questionnaire.utils.MyLog;
import com.zalsalin.questionnaire.utils.PowerTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类
 * 
 */
public class UMDBDAO {

	/**
	 * Built on the first getInstance call and reused for every later call.
	 */
	private static UMDBDAO sUMDBDAO = null;
	
	/**
	 * Shared connection used by every method here; it is opened directly on the database file
	 * rather than through the helper.
	 */
	private SQLiteDatabase mDB = null;
	private UMDBHelper mUMDBHelper = null;
	
	/**
	 * Opens the file read-write; SQLiteDatabase.openDatabase throws if the file cannot be opened,
	 * so getInstance fails and no instance is stored.
	 */
	private UMDBDAO(Context context) {
		mUMDBHelper = UMDBHelper.getInstance(context);
		mDB = SQLiteDatabase.openDatabase(BaseActivity.dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
	}
	
	/**
	 * A null context is rejected on every call, even after the instance exists; the context itself
	 * is only used on the first call.
	 */
	public static UMDBDAO getInstance(Context context) {
		if (context == null) {
			throw new NullPointerException();
		}
		
		if (sUMDBDAO == null) {
			sUMDBDAO = new UMDBDAO(context);
		}
		return sUMDBDAO;
	}
	/**
	 * 添加答题
	 * @param doingId 答题id
	 * @param doingTitle 答题标题
	 * @param doingPic 答题图片
	 * @param doingIntroduction 答题介绍
	 * @param doingScore 用户分数
	 * @param doingRanking 用户排名
	 */
	public void saveCommonLog(int doingId, String doingTitle, String doingPic, String doingIntroduction, String doingScore, String doingRanking) {
		
		// If execSQL throws, setTransactionSuccessful is skipped and endTransaction rolls the
		// insert back.
		mDB.beginTransaction();
		try {
			// doingId is an int, so concatenating it adds only digits; the five strings are bound.
			// With no column list, B_T_CDR must have exactly six columns in this order.
			String sql = "INSERT INTO B_T_CDR VALUES(" + doingId + ",?,?,?,?,?);";
			mDB.execSQL(sql, new Object[]{doingTitle, doingPic, doingIntroduction, doingScore, doingRanking});
			
			mDB.setTransactionSuccessful();
		}
		finally {
			mDB.endTransaction();
		}
	}
	
	/**
	 * 清除答题
	 */
	public void deleteCDRData() {
		mDB.execSQL("DELETE FROM B_T_CDR");
	}
	/**
	 * 添加答题id
	 * @param doingId 答题id
	 */
	public void insertCDRData(int doingId) {
		// Only DOING_ID is given, so the other columns take their defaults.
		mDB.execSQL("INSERT INTO B_T_CDR ( DOING_ID ) VALUES (" + doingId + ")");
	}
	/**
	 * 添加分享日志
	 * @param doingId 答题id
	 * @param sina 是否分享到新浪
	 * @param shareday 是否分享到日志
	 */
	public void insertSinaShare(int doingId, int sina, int shareday) {
		// Only the presence of a first row is tested; that decides between insert and update.
		Cursor cursor = mDB.rawQuery("SELECT * FROM share WHERE doing = ?", new String[]{doingId+""});
		if (!cursor.moveToFirst()) {
			// A new row stores the sina argument as given, while the update branch always writes
			// sina = 1.
			ContentValues values = new ContentValues();
			values.put("doing", doingId);
			values.put("shareday", shareday);
			values.put("sina", sina);
			mDB.insert("share", null, values);
		} else {
			// the day moves to this share's: the Tencent flag counts only for the day it was set on
			mDB.execSQL("update share set sina = 1, tencent = CASE WHEN shareday = ? THEN tencent ELSE 0 END, shareday = ? where doing = ?", new String[]{shareday + "", shareday + "", doingId + ""});
		} 
	}
	/**
	 * 添加分享日志
	 * @param doingId 答题id
	 * @param tencent 是否分享到腾讯
	 * @param shareday 是否分享到日志
	 */
	public void insertTencentShare(int doingId, int tencent, int shareday) {
		Cursor cursor = mDB.rawQuery("SELECT * FROM share WHERE doing = ?", new String[]{doingId+""});
		if (!cursor.moveToFirst()) {
			ContentValues values = new ContentValues();
			values.put("doing", doingId);
			values.put("shareday", shareday);
			values.put("tencent", tencent);
			mDB.insert("share", null, values);
		} else {
			// Same rule as the Sina case with the roles swapped. Example: stored shareday 5, sina
			// 1; a call with shareday 6 gives tencent 1, sina 0, shareday 6. SQLite evaluates
			// every SET expression against the old row, so the CASE still sees shareday 5.
			mDB.execSQL("update share set tencent = 1, sina = CASE WHEN shareday = ? THEN sina ELSE 0 END, shareday = ? where doing = ?", new String[]{shareday + "", shareday + "", doingId + ""});
		}
	}
	/**
	 * 获得分享日志
	 * @param doingId 答题id
	 */
	public String getShare(String doingId) {
		// Returns "doing,sina,tencent,shareday", for example "12,1,0,5", or an empty string when
		// the id has no row.
		Cursor cursor = mDB.rawQuery("SELECT * FROM share WHERE doing = ?", new String[]{doingId});
		StringBuilder sb = new StringBuilder();
		if (cursor.moveToFirst()) {
			int doing = cursor.getInt(cursor.getColumnIndex("doing"));
			int sina = cursor.getInt(cursor.getColumnIndex("sina"));
			int tencent = cursor.getInt(cursor.getColumnIndex("tencent"));
			int shareday = cursor.getInt(cursor.getColumnIndex("shareday"));
			sb.append(doing + ",");
			sb.append(sina + ",");
			sb.append(tencent + ",");
			sb.append(shareday);
		}
		MyLog.i("doing", sb.toString());
		return sb.toString();
	}
	
	/**
	 * 获得金币
	 * @return 金币
	 */
	public int getJinBi() {
		// Reads INTEGRAL from the first row of the table only; returns 0 when the table is empty.
		Cursor cursor = mDB.query("USER_INTEGERAL", null, null, null, null, null, null);
		int result = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex("INTEGRAL"));
			}
			cursor.close();
		}
		return result;
	}
	/**
	 * 查询所有答题记录
	 * @return result
	 */
	public List<ContentValues> getDoingId() {
		String sql = "SELECT * FROM B_T_CDR";
		return PowerTools.getListContentValues(mDB, sql);
	}
	
	/**
	 * 查询题目
	 * @param subjectId 主题ID
	 * @param answerId 已获得的题目ID串
	 * @return result
	 */
	public List<ContentValues> getQuestionId(String subjectId, String answerId) {
		// answerId is expected to end with a comma, which is cut off: "3,8," becomes "3,8" and the
		// query uses NOT IN (3,8). Without the trailing comma the last character is cut instead,
		// so "3,8" would become "3,".
		StringBuilder sb = new StringBuilder(answerId);
		int length = answerId.length();
		if (length >= 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		// SQLite accepts an empty list, and NOT IN () excludes nothing. Integer.parseInt throws
		// NumberFormatException for a non-numeric subjectId. One random relation row of the
		// subject is returned.
		String sql = "SELECT * FROM B_T_SUBJECT_QUESTION WHERE QUESTIONS_ID not in (" + toIdList(sb.toString()) + ") AND SUBJECT_ID = " + Integer.parseInt(subjectId) + "  ORDER BY RANDOM() LIMIT 1";
		MyLog.i("sql", sql);
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		return result;
	}
	/**
	 * 查询主题下的题目关系
	 * @param subjectId 主题ID
	 * @return result
	 */
	public List<ContentValues> getSubjectAnswers(String subjectId) {
		String sql = "SELECT * FROM B_T_SUBJECT_QUESTION WHERE SUBJECT_ID = " + Integer.parseInt(subjectId);
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		return result;
	}
	
	/**
	 * 查询主题积分
	 * @param subjectId 主题ID
	 * @return result
	 */
	public ContentValues getSubjectFen(String subjectId) {
		// Filters by subject only, not by user.
		String sql = "SELECT INTEGERAL FROM USER_SUBJECT WHERE SUBJECT_ID = " + Integer.parseInt(subjectId);
		return PowerTools.getContentValues(mDB, sql);
	}
	/**
	 * 按上级ID查询分类
	 * @param pid 上级ID
	 * @return result
	 */
	public List<ContentValues> getSubject(String pid){
		String sql = "SELECT * FROM B_T_SUBJECT WHERE PID = " + Integer.parseInt(pid);
		return PowerTools.getListContentValues(mDB, sql);
	}
	/**
	 * 按ID查询分类
	 * @param id 分类ID
	 * @return
	 */
	public ContentValues getSubject(int id) {
		// updateData treats a non-null result here as meaning the subject row exists.
		String sql = "SELECT * FROM B_T_SUBJECT WHERE id = " + id;
		return PowerTools.getContentValues(mDB, sql);
	}
	/**
	 * 查其以外题目索引ID
	 * @param ids 答题ID串
	 * @return result
	 */
	public List<ContentValues> getTrailerQuestion(String ids) {
		String sql;
		// Picks one random CATEGORY 2 question outside ids, joined to its B_T_ANSWER rows, so the
		// list holds one row per answer row of that question. A trailing comma in ids is harmless
		// because toIdList skips empty parts.
		if(!"".equals(ids)){
			sql = "select a.[OPTIONS],a.[ANSWER],q.* from b_t_questions q inner join b_t_answer a on q.[id] = a.[QUESTION_ID] where q.id = (SELECT id FROM b_t_questions WHERE id not in ("+toIdList(ids)+") AND CATEGORY =  2 ORDER BY RANDOM(*) LIMIT 1)";}
		else
		{
			// With no ids, the empty list excludes nothing, so any CATEGORY 2 question may be
			// picked.
			sql = "select a.[OPTIONS],a.[ANSWER],q.* from b_t_questions q inner join b_t_answer a on q.[id] = a.[QUESTION_ID] where q.id = (SELECT id FROM b_t_questions WHERE id not in () AND CATEGORY =  2 ORDER BY RANDOM(*) LIMIT 1)";
		}
		
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		return result;
	}
	/**
	 * 添加成就
	 * @param type 成就类型
	 * @param value 成就的值
	 */
	public void insertAchievement(int type, int value) {
		// Positional insert: type goes to the first column, value to the second.
		mDB.execSQL("INSERT INTO B_T_ACHIEVEMENT VALUES(" + type + "," + value + ")");
	}
	/**
	 * 更新成就
	 * @param type 成就类型
	 * @param value 成就的值
	 * @return result
	 */
	public List<ContentValues> getUpdateAchievement(int type, int value) {
		// Sets ACHIEVEMENT on the row whose id equals type; both values are ints.
		String sql = "UPDATE B_T_ACHIEVEMENT SET ACHIEVEMENT =" + value + " WHERE id = " + type;
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		return result;
	}
	/**
	 * 更新道具
	 * @param type 道具类型
	 * @param value 道具值
 	 * @return List<ContentValues> result
	 */
	public List<ContentValues> getUpdatePropsCount(int type, int value) {
		// Sets PROP_COUNT on the row whose id equals type.
		String sql = "UPDATE B_T_PROP SET PROP_COUNT =" + value + " WHERE id = " + type;
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		return result;
	}
	/**
	 * 保存道具数量
	 * @param type 道具类型
	 * @param count 道具数量
	 */
	public void insertProp(int type, int count) {
		// Positional insert of (type, count); this row is the one getUpdatePropsCount later
		// changes by id.
		String sql = "INSERT INTO B_T_PROP VALUES(" + type + "," + count + ")";
		mDB.execSQL(sql);
	}
	/**
	 * 获取所有道具
	 * @return result
	 */
	public List<ContentValues> getProps() {
		String sql = "SELECT * FROM B_T_PROP";
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		return result;
	}
	/**
	 * 获取所有CDR事件
	 * @return result
	 */
	public List<ContentValues> getCDR() {
		// Ascending ID, the same column delCDR uses as its cut-off.
		String sql = "SELECT * FROM B_T_CDR_EVENT order by ID";
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		return result;
	}
	/**
	 * 题目的更新时间
	 * @return result
	 */
	public ContentValues getUpdateTime() {
		// Row 1 is the row insertTime seeds and updateData stamps.
		String sql = "SELECT UPDATE_TIME FROM B_T_UPDATE_TIME WHERE id = 1";
		return PowerTools.getContentValues(mDB, sql);
	}
	/**
	 * 插入题目的初始更新时间
	 */
	public void insertTime() {
		// Seeds row id 1 with the starting timestamp that getUpdateTime reads.
		String sql = "INSERT INTO B_T_UPDATE_TIME VALUES(1,'2012-08-01 00:00:00')";
		mDB.execSQL(sql);
	}
	/**
	 * 答案
	 * @param id 答案ID
	 * @return result
	 */
	public ContentValues getAnswer(int id) {
		// updateData treats a non-null result here as meaning the answer row exists.
		String sql = "SELECT * FROM B_T_ANSWER WHERE id = " + id;
		return PowerTools.getContentValues(mDB, sql);
	}
	/**
	 * 答案
	 * @param ids 题目ID串
	 * @return result
	 */
	public List<ContentValues> getAnswers(String ids) {
		// ids must be non-empty and end with a comma: an empty string makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		String s = ids.substring(0, ids.length() - 1);
		String sql = "SELECT * FROM B_T_ANSWER WHERE QUESTION_ID IN (" + toIdList(s) + ")";
		return PowerTools.getListContentValues(mDB, sql);
	}
	/**
	 * 题目
	 * @param ids 题目ID串，以逗号结尾
	 * @return result
	 */
	public List<ContentValues> getQuestions(String ids) {
		// Each id is bound as its own parameter. Example: "4,9," becomes "4,9", args ["4","9"],
		// marks "?,?". For "," toIdList returns "", split yields one empty arg, and a single "?"
		// bound to "" matches no row.
		String[] args = toIdList(ids.substring(0, ids.length() - 1)).split(",");
		StringBuilder marks = new StringBuilder("?");
		for (int i = 1; i < args.length; i++) {
			marks.append(",?");
		}
		Cursor c = mDB.rawQuery("SELECT * FROM B_T_QUESTIONS WHERE id IN (" + marks + ")", args);
		List<ContentValues> result = new ArrayList<ContentValues>();
		// Every row is copied into its own ContentValues, and the cursor is closed once all rows
		// are read.
		while (c.moveToNext()) {
			ContentValues values = new ContentValues();
			DatabaseUtils.cursorRowToContentValues(c, values);
			result.add(values);
		}
		c.close();
		return result;
	}
	/**
	 * 题目
	 * @param id 题目ID
	 * @return result
	 */
	public ContentValues getQuestion(int id) {
		String sql = "SELECT * FROM B_T_QUESTIONS WHERE id = " + id;
		return PowerTools.getContentValues(mDB, sql);
	}
	/**
	 * 题目
	 * @param initTmp 起始位置
	 * @param nextSize 数量
	 * @param ids 已获得的题目ID串
	 * @return result
	 */
	public List<ContentValues> getQuestion(int initTmp, int nextSize, String ids) {
		MyLog.i("abcid", ids);
		// Cuts the last character, then a leading comma: ",5,7," becomes ",5,7" and then "5,7".
		// toIdList would also skip that empty first part.
		StringBuilder sb = new StringBuilder(ids);
		int length = ids.length();
		if (length >= 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		if (sb.length() > 0) {
			if (("" + sb.charAt(0)).equals(",")) {
				sb.deleteCharAt(0);
			}
		}
		// SQLite reads "LIMIT a , b" as offset a, count b. Because rows are in random order, the
		// offset just skips initTmp random rows before nextSize are taken.
		String sql = "SELECT * FROM B_T_QUESTIONS WHERE id not in (" + toIdList(sb.toString()) + ") AND CATEGORY = 1 ORDER BY RANDOM() LIMIT " + initTmp + " , " + nextSize;
		MyLog.i("abcid", sql);
		return PowerTools.getListContentValues(mDB, sql);
	}
	/**
	 * 题目
	 * @param difficulty 题目难度
	 * @param classify 题目分类
	 * @param nowId 已获得的题目IDs
	 * @return result
	 */
	public List<ContentValues> getQuestionByFilter(int difficulty, int classify, String nowId) {
		// Asks for one random CATEGORY 1 question with the given difficulty and classify that is
		// not in nowId, using the same trailing-comma rule as getQuestionId.
		StringBuilder sb = new StringBuilder(nowId);
		int length = nowId.length();
		if (length >= 1) {
			sb.deleteCharAt(sb.length() - 1);
		}
		String sql = "SELECT * FROM B_T_QUESTIONS WHERE id not in (" + toIdList(sb.toString()) + ") AND DIFFICULTY = " + difficulty + " AND CLASSIFY = " + classify + " AND CATEGORY = 1 ORDER BY RANDOM(*) LIMIT 1 ";
		List<ContentValues> result = PowerTools.getListContentValues(mDB, sql);
		MyLog.i("sql", sql + "---" + result.size());
		// When every matching question has been seen, the query runs again with an empty exclusion
		// list, so a seen question can come back. The result is still empty if no question matches
		// the filter at all.
		if (result.size() == 0) {
			sql = "SELECT * FROM B_T_QUESTIONS WHERE id not in () AND DIFFICULTY = " + difficulty + " AND CLASSIFY = " + classify + " AND CATEGORY = 1 ORDER BY RANDOM(*) LIMIT 1 ";
			return PowerTools.getListContentValues(mDB, sql);
		} else {
			return result;
		}
	}
	/**
	 * 添加CDR事件字段
	 * @param pid 所属事件ID
	 * @param logType 字段名
	 * @param logValue 字段值
	 */
	public void insertCDR(String pid, String logType, String logValue) {
		// Every value is bound, so text from the event bean goes into the SQL only as parameters.
		mDB.execSQL("INSERT INTO B_T_CDR_EVENT(PID,FIELD_NAME,CONTENT)VALUES(?,?,?)", new String[]{pid, logType, logValue});
	}
	/**
	 * 查询最新的CDR事件ID
	 * @return pid
	 */
	public int getPid() {
		// The aggregate always yields a single row; the loop reads it once.
		Cursor cursor = mDB.rawQuery("SELECT max(id) PID FROM B_T_CDR_EVENT", null);
		int pid = 0;
		if (cursor != null) {
			while (cursor.moveToNext()) {
				pid = cursor.getInt(cursor.getColumnIndex("PID"));
			}
			cursor.close();
		} 
		return pid;
	}
	/**
	 * 保存数据
	 * @param downPath 下载路径
	 * @param map 线程id和下载的长度
	 */
	public void save(String downPath, Map<Integer, Integer> map) {
		// One row per thread entry. Either all rows are written or, on an exception, none are.
		mDB.beginTransaction();
		try {
			for(Map.Entry<Integer, Integer> entry : map.entrySet()){
				mDB.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)", new Object[]{downPath, entry.getKey(), entry.getValue()});
			}
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
	}
	/**
	 * 更新数据
	 * @param downPath 下载路径
	 * @param map 线程id和下载的长度
	 */
	public void update(String downPath, Map<Integer, Integer> map) {
		mDB.beginTransaction();
		try {
			for(Map.Entry<Integer, Integer> entry : map.entrySet()){
				// Rows are matched on path and thread id; an entry with no stored row changes
				// nothing.
				mDB.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?",
					new Object[]{entry.getValue(), downPath, entry.getKey()});
			}
			mDB.setTransactionSuccessful();
		} finally {
			mDB.endTransaction();
		}
	}
	/**
	 * 查询数据做断点续传使用
	 * @param downPath 下载路径
	 * @return 
	 */
	public Map<Integer, Integer> getData(String downPath) {
		// Maps thread id to bytes downloaded so far. The map is empty when the path has no rows,
		// and a repeated thread id keeps the last row read.
		Cursor cursor = mDB.rawQuery("select threadid, downlength from filedownlog where downpath=?", 
				new String [] {downPath	});
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		if(cursor != null) {
			while (cursor.moveToNext()) {
				data.put(cursor.getInt(0), cursor.getInt(1)); // 下载的线程id和下载的长度
			}
			cursor.close();
		}
		return data;
	}
	/**
	 * 删除线程记录
	 * @param downPath 下载路径
	 */
	public void deletePath(String downPath) {
		mDB.execSQL("delete from filedownlog where downpath=?", new Object[]{downPath});
	}
	/**
	 * 提交一个空事务，不删除任何数据
	 */
	public void deleteQuestionTable(String questionTable) {
		mDB.beginTransaction();
		try {
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("d", e.toString());
		} finally {
			mDB.endTransaction();
		}	
	}
	/**
	 * 清空题库后写入更新数据
	 * @param data 更新数据
	 * @param timestamp 时间辍
	 */
	public void deleteUpDateQuestionData(UpdateData data, String timestamp) {
		// Clears the four content tables and reloads them from data in one transaction. Any
		// exception is caught and logged, so endTransaction rolls back, the old content stays, and
		// the caller gets no error.
		mDB.beginTransaction();
		try {
			mDB.execSQL("DELETE FROM B_T_SUBJECT");
			mDB.execSQL("DELETE FROM B_T_QUESTIONS");
			mDB.execSQL("DELETE FROM B_T_SUBJECT_QUESTION");
			mDB.execSQL("DELETE FROM B_T_ANSWER");
			
			// Stamps every row of B_T_UPDATE_TIME; updateData then writes data.getTimestamp() to
			// row 1, so for row 1 that value is the one that remains.
			mDB.execSQL("update B_T_UPDATE_TIME set UPDATE_TIME = ?", new Object[]{timestamp});
			updateData(data);
			
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("d", e.toString());
		} finally {
			mDB.endTransaction();
		}
	}
	/**
	 * 在事务中写入更新数据
	 * @param data 更新数据
	 */
	public void upDateQuestionData(UpdateData data) {
		// Applies changes on top of the existing content. A failure is only logged and rolls the
		// whole batch back.
		mDB.beginTransaction();
		try {
			updateData(data);
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("d", e.toString());
		} finally {
			mDB.endTransaction();
		}
	}
	/**
	 * 更新数据 
	 * @param data
	 */
	public void updateData(UpdateData data) {
		// Opens no transaction of its own. Order: questions, answers, subjects, relations, then
		// the timestamp. Operation "1" updates or inserts, "2" deletes, and any other value is
		// ignored.
		List<Question> lstQuestion = data.getQuestions();
		if(lstQuestion != null){
			for (Question temp : lstQuestion) {
				if("1".equals(temp.getOperation())) {
					// Existence is decided by getQuestion. Numeric fields pass through
					// Integer.parseInt, so one bad number throws and, under the callers above,
					// rolls back the whole batch. Text fields are bound.
					if(getQuestion(Integer.parseInt(temp.getId())) != null) {
						String sql = "UPDATE B_T_QUESTIONS SET id = " + Integer.parseInt(temp.getId()) + " , " +
						"QUESTION = ?, " +
						"CLASSIFY = '" + Integer.parseInt(temp.getClassify()) + "', " +
						"CLASSIFY_NAME = ?, " +
						"DIFFICULTY = " + Integer.parseInt(temp.getDifficulty()) + ", " +
						"DIFFICULTY_NAME = ?, " +
						"CATEGORY = " + Integer.parseInt(temp.getCategory()) + " , "	+
						"CATEGORY_NAME = ?, " +
						"URL = ?, " +
						"TYPE = " + Integer.parseInt(temp.getType()) + 
								" WHERE id = " + Integer.parseInt(temp.getId()) + ";";
						mDB.execSQL(sql, new Object[]{temp.getQuestion(), temp.getClassifyName(), temp.getDifficultyName(), temp.getCategoryName(), temp.getUrl()});
					} else {
						// An explicit column list, so column order in the table does not matter
						// here.
						String sql = "INSERT INTO B_T_QUESTIONS (id," +
													  "QUESTION," +
													  "CLASSIFY," +
													  "CLASSIFY_NAME," +
													  "DIFFICULTY," +
													  "DIFFICULTY_NAME," +
													  "CATEGORY," +
													  "CATEGORY_NAME," +
													  "URL," +
													  "TYPE)" + " VALUES("  +
													Integer.parseInt(temp.getId()) + "," +  
													"?," + 
													Integer.parseInt(temp.getClassify()) + "," +	
													"?," +
													Integer.parseInt(temp.getDifficulty()) + "," + 	
													"?," +
													Integer.parseInt(temp.getCategory()) + "," +
													"?," +	
													"?," + 	
													Integer.parseInt(temp.getType()) + ");";
						mDB.execSQL(sql, new Object[]{temp.getQuestion(), temp.getClassifyName(), temp.getDifficultyName(), temp.getCategoryName(), temp.getUrl()});
					}
				} else if ("2".equals(temp.getOperation())) {
					// Only the question row is removed; its answer rows are handled only through
					// the answer list.
					String sql = "DELETE FROM B_T_QUESTIONS WHERE id = " + Integer.parseInt(temp.getId());
					mDB.execSQL(sql);
				}
			}
		}
		
		List<Answer> lstAnswer = data.getAnswers();
		if(lstAnswer != null){
			for(Answer temp : lstAnswer) {
				MyLog.i("zzz", Integer.parseInt(temp.getId()) + "---" + temp.getOperation());
				
				if(Integer.parseInt(temp.getId()) == 6088){
					MyLog.i("af", "dfad");
				}
				
				
				if ("1".equals(temp.getOperation())) {
					// Existence check by id, then update or a positional four-column insert of
					// (id, question id, options, answer).
					if(getAnswer(Integer.parseInt(temp.getId())) != null) {				
						String sql = "UPDATE B_T_ANSWER SET id = " + Integer.parseInt(temp.getId()) + ", " +
						"QUESTION_ID = " + Integer.parseInt(temp.getQuestionsId()) + ", " +
						"OPTIONS = ?, " +
						"ANSWER = " + Integer.parseInt(temp.getAnswer()) +
						" WHERE id = " + Integer.parseInt(temp.getId()) + ";";
						mDB.execSQL(sql, new Object[]{temp.getOptions()});
					} else {
						String sql = "INSERT INTO B_T_ANSWER VALUES(" + 
												Integer.parseInt(temp.getId()) + "," + 
												Integer.parseInt(temp.getQuestionsId()) + "," +	
												"?," + 	
												Integer.parseInt(temp.getAnswer()) + ");";
						mDB.execSQL(sql, new Object[]{temp.getOptions()});
					}
				} else if ("2".equals(temp.getOperation())) {
					String sql = "DELETE FROM B_T_ANSWER WHERE id = " + Integer.parseInt(temp.getId());
					mDB.execSQL(sql);
				}
			}
		}
		
		List<Subject> lstSubject = data.getSubjects();
		
		if(lstSubject != null){
			for (Subject temp : lstSubject) {
				MyLog.i("subject", temp.getId());
				
				if ("1".equals(temp.getOperation())) {
					// Updating a subject also drops all its relation rows. Relations are inserted
					// after this loop, so the data must resend them for every updated subject.
					if(getSubject(Integer.parseInt(temp.getId())) != null) {		
						String sql = "UPDATE B_T_SUBJECT SET id = " + Integer.parseInt(temp.getId()) + ", " +
						"PID = " + Integer.parseInt(temp.getPid()) + ", " +
						"SUBJECT_NAME = ?, " +	
						"GRADE = " + Integer.parseInt(temp.getGrade()) + ", " +
						"HIGH_INTEGERAL = ?" +
						" WHERE id = " + Integer.parseInt(temp.getId()) + ";";
						mDB.execSQL(sql, new Object[]{temp.getSubjectName(), temp.getHightIntegeral()});
						sql = "DELETE FROM B_T_SUBJECT_QUESTION WHERE SUBJECT_ID = " + Integer.parseInt(temp.getId());
						mDB.execSQL(sql);
					} else {
						// Positional five-column insert: id, pid, name, grade, high score.
						String sql = "INSERT INTO B_T_SUBJECT VALUES(" + 
												Integer.parseInt(temp.getId()) + "," + 
												Integer.parseInt(temp.getPid()) + "," +	
												"?," + 	
												Integer.parseInt(temp.getGrade()) + "," +	
												"?);" ;
						mDB.execSQL(sql, new Object[]{temp.getSubjectName(), temp.getHightIntegeral()});
					}
					
				} else if ("2".equals(temp.getOperation())){
					// Deleting a subject also removes its relation rows.
					String sql = "DELETE FROM B_T_SUBJECT WHERE id = " + Integer.parseInt(temp.getId());
					mDB.execSQL(sql);
					sql = "DELETE FROM B_T_SUBJECT_QUESTION WHERE SUBJECT_ID = " + Integer.parseInt(temp.getId());
					mDB.execSQL(sql);
				}
			}
		}
		
		List<Relation> lstSQ = data.getRelations();
		if(lstSQ != null){
			for(Relation temp : lstSQ) {
				// Inserted after the subject pass, so the relation deletes made there cannot
				// remove them.
				String sql = "INSERT INTO B_T_SUBJECT_QUESTION VALUES(" + 
				Integer.parseInt(temp.getId()) + "," + 
				Integer.parseInt(temp.getSubjectId()) + "," + 
				Integer.parseInt(temp.getQuestionsId()) + ");";
				mDB.execSQL(sql);
			}
		}
		
		// Sets row 1 to the timestamp carried in data.
		mDB.execSQL("UPDATE B_T_UPDATE_TIME SET UPDATE_TIME = ? WHERE id = 1", new Object[]{data.getTimestamp()});
	}
	
	/**
	 * 保存ClientCDR的数据
	 * 
	 * @param cdrData
	 *            需要保存的CDR记录
	 * @return 始终返回1
	 */
	public int saveCdr(CDREventBean cdrData) throws Exception {
		// Writes one event as a header row with PID 0 holding AppType, then field rows whose PID
		// is that header's id. Null or empty optional fields are skipped. The result is 1 in every
		// case; an exception is logged and the transaction rolls back.
		int result = 1;
		mDB.beginTransaction();
		try {
			insertCDR(0 + "", "AppType", cdrData.getAppType());
			// This must follow the header insert: max(id), read on the same connection inside the
			// transaction, is then the header's id.
			int pid =getPid();
			insertCDR(pid + "", "EventType", cdrData.getEventType());
			insertCDR(pid + "", "EventTS", cdrData.getEventTS());
			insertCDR(pid + "", "SiteId", cdrData.getSiteId());
			if(cdrData.getGps() != null && !"".equals(cdrData.getGps())){
				insertCDR(pid + "", "GPS", cdrData.getGps());
			}
			if(cdrData.getActiveId() != null && !"".equals(cdrData.getActiveId())){
				insertCDR(pid + "", "ActiveId", cdrData.getActiveId());
			}
			if(cdrData.getStarttimeMilli() != null && !"".equals(cdrData.getStarttimeMilli())){
				insertCDR(pid + "", "StarttimeMilli", cdrData.getStarttimeMilli());
			}
			if(cdrData.getInpagetimeMilli() != null && !"".equals(cdrData.getInpagetimeMilli())){
				insertCDR(pid + "", "InpagetimeMilli", cdrData.getInpagetimeMilli());
			}
			if(cdrData.getHomepagetimeMilli() != null && !"".equals(cdrData.getHomepagetimeMilli())){
				insertCDR(pid + "", "HomepagetimeMilli", cdrData.getHomepagetimeMilli());
			}
			if(cdrData.getBasestationInfo() != null && !"".equals(cdrData.getBasestationInfo())){
				insertCDR(pid + "", "BasestationInfo", cdrData.getBasestationInfo());
			}
			if(cdrData.getDuration() != null && !"".equals(cdrData.getDuration())){
				insertCDR(pid + "", "Duration", cdrData.getDuration());
			}
			if(cdrData.getReason() != null && !"".equals(cdrData.getReason())){
				insertCDR(pid + "", "Reason", cdrData.getReason());
			}
			if(cdrData.getUserID() != null && !"".equals(cdrData.getUserID())){
				insertCDR(pid + "", "UserID", cdrData.getUserID());
			}
			if(cdrData.getSharrType() != null && !"".equals(cdrData.getSharrType())){
				insertCDR(pid + "", "SharrType", cdrData.getSharrType());
			}
			if(cdrData.getSnsType() != null && !"".equals(cdrData.getSnsType())){
				insertCDR(pid + "", "SnsType", cdrData.getSnsType());
			}
			if(cdrData.getQid() != null && !"".equals(cdrData.getQid())){
				insertCDR(pid + "", "QId", cdrData.getQid());
			}
			if(cdrData.getQuittimeMilli() != null && !"".equals(cdrData.getQuittimeMilli())){
				insertCDR(pid + "", "QuittimeMilli", cdrData.getQuittimeMilli());
			}
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("d", e.toString());
			result = 1;
		} finally {
			mDB.endTransaction();
		}
		return result;
	}
	
	/**
	 * 更新积分
	 * @return
	 */
	public String updateIntegral(UserBean userBean) {
		// A positive amount adds to INTEGRAL and SUM_INTEGERAL, and for action type 4 also to that
		// subject's USER_SUBJECT score; a negative amount changes only INTEGRAL; zero writes
		// nothing. Example: +5 turns INTEGRAL 20 into 25 and SUM 100 into 105.
		try {
			//计算积分
			int addint = getUserAddIntegral(userBean);
			if(addint>0) {
				// addint is a locally computed int, so concatenating it adds only a number; the
				// user id is bound.
				mDB.execSQL("UPDATE USER_INTEGERAL SET INTEGRAL=INTEGRAL+"+addint+",SUM_INTEGERAL=SUM_INTEGERAL+"+addint+ " WHERE ID=?",new String[]{userBean.getUserId()+""});
				if(userBean.getActionType()==4){
					mDB.execSQL("UPDATE USER_SUBJECT SET INTEGERAL=INTEGERAL+"+addint+" WHERE USER_ID=? AND SUBJECT_ID=?",
							new String[]{userBean.getUserId()+"",userBean.getSubjectId()+""});
				}
			} else if(addint<0) {
				mDB.execSQL("UPDATE USER_INTEGERAL SET INTEGRAL=INTEGRAL+"+addint+ " WHERE ID=?",new String[]{userBean.getUserId()+""});
			}
			String sum ="";
			// Returns a summary built from the first USER_INTEGERAL row, "1" when the table has no
			// rows, and "0" when any exception occurs.
			Cursor cursor = mDB.rawQuery("select USER_NAME,INTEGRAL,SUM_INTEGERAL from USER_INTEGERAL",null);
			if(cursor!=null){
				while(cursor.moveToNext()){
					sum="USER_NAME："+cursor.getInt(cursor.getColumnIndex("USER_NAME"))+
					" INTEGRAL："+cursor.getInt(cursor.getColumnIndex("INTEGRAL"))+
					" SUM_INTEGERAL："+cursor.getInt(cursor.getColumnIndex("SUM_INTEGERAL"));
					return sum;
				}
				cursor.close();
			}
			return "1";
		} 
		
		catch (Exception e) {		
			e.printStackTrace();	
			return "0";
		}
	}
	/**
	 * 按行为类型计算应增加的积分
	 * @return
	 */
	public int getUserAddIntegral(UserBean userBean){
		// Type 1 takes the base action points, type 2 the negative of the points spent, type 3 the
		// count-based points. Type 4 first creates the user-subject row if missing, then takes the
		// smaller of the subject's remaining points and the count-based points. Any other type
		// gives 0.
		int newInt = 0;
		 if(userBean.getActionType()==1){//日常动态
			newInt = getBasicIntegral(userBean);
		} else if (userBean.getActionType()==2){//兑换品花费的积分
			newInt =0-userBean.getIntegral();
		} else if (userBean.getActionType()==3){//连续登陆的积分
			newInt= getContinuousIntegral(userBean);
		} else if (userBean.getActionType()==4){//专题答题所获得的积分
			int isSubjectExist = isSubjectExist(userBean);
			if(isSubjectExist==0){//该专题答题首次被作答
				insertSubject(userBean);
			} 
			newInt= getSubjectSurplusIntegral(userBean);
			int newInt1= getContinuousIntegral(userBean);
			// Caps type 4 at what the subject still allows. Example: 8 remaining and 10 earned
			// gives 8.
			if(newInt1>newInt) newInt1=newInt;
			newInt = newInt1;
		}
		return newInt;
	}	
	/**
	 * 查询日常动态基础积分,非连续登陆获得的积分
	 */
	public int getBasicIntegral(UserBean userBean) {
		// INTEGERAL of the first matching action row, or 0 when none matches.
		Cursor cursor = mDB.rawQuery("SELECT INTEGERAL FROM USER_ACTION where id=? and type =?",new String[]{userBean.getActionId()+"",userBean.getActionType()+""});
		int num = 0;
		if(cursor!=null){
			while(cursor.moveToNext()){
				num = cursor.getInt(cursor.getColumnIndex("INTEGERAL"));
				return num;
			}
			cursor.close();
		}
		return num;
	}
	
	/**
	 * 按行为ID和次数计算积分
	 */
	public int getContinuousIntegral(UserBean userBean){
		// The ratio is computed in SQL, left to right. When both operands are integers SQLite
		// divides first: count 7, NUM 3, INTEGERAL 5 gives 7/3 = 2, then 2*5 = 10.
		Cursor cursor = mDB.rawQuery("SELECT "+userBean.getNum()+"/NUM*INTEGERAL INTEGERAL FROM USER_ACTION where id=?",new String[]{userBean.getActionId()+""});
		int num = 0;
		if(cursor!=null){
			while(cursor.moveToNext()){
				num = cursor.getInt(cursor.getColumnIndex("INTEGERAL"));
				return num;
			}
			cursor.close();
		}
		return num;
	}
	/**
	 *  根据用户userId和学科subectId插入关系
	 */
	public int insertSubject(UserBean userBean){
		try {
			// Starts the user at 0 with HIGH_INTEGERAL copied from the subject, and CREATE_DATE is
			// SQLite's current UTC time. Returns 0 on any failure and 1 otherwise;
			// getUserAddIntegral does not read the result.
			mDB.execSQL("INSERT INTO USER_SUBJECT (USER_ID,SUBJECT_ID,INTEGERAL,HIGH_INTEGERAL,CREATE_DATE)VALUES(?,?,0,(select HIGH_INTEGERAL from B_T_SUBJECT where id =?),datetime('now'))",
					new String[]{userBean.getUserId()+"",userBean.getSubjectId()+"",userBean.getSubjectId()+""});
		} catch (Exception e) {
			return 0;
		}
		return 1;
	}
	/**
	 *  根据用户userId和学科subectId查询该学科的剩余积分
	 */
	public int getSubjectSurplusIntegral(UserBean userBean) {
		// Remaining points are the subject maximum minus points already earned; 0 when the user
		// has no row for the subject.
		Cursor cursor = mDB.rawQuery("SELECT HIGH_INTEGERAL-INTEGERAL INTEGERAL FROM USER_SUBJECT where USER_ID=? AND SUBJECT_ID=?",new String[]{userBean.getUserId()+"",userBean.getSubjectId()+""});
		int num = 0;
		if(cursor!=null){
			while(cursor.moveToNext()){
				num = cursor.getInt(cursor.getColumnIndex("INTEGERAL"));
				return num;
			}
			cursor.close();
		}
		return num;
	}
	/**
	 *  根据用户userId和学科subectId查询该个用户关系是否存在
	 */
	public int isSubjectExist(UserBean userBean) {
		// A count of 0 tells getUserAddIntegral this is the user's first attempt at the subject.
		Cursor cursor = mDB.rawQuery("SELECT count(*) NUM FROM USER_SUBJECT where USER_ID=? AND SUBJECT_ID=?",new String[]{userBean.getUserId()+"",userBean.getSubjectId()+""});
		int num = 0;
		if(cursor!=null){
			while(cursor.moveToNext()){
				num = cursor.getInt(cursor.getColumnIndex("NUM"));
				return num;
			}
			cursor.close();
		}
		mDB.close();
		return num;
	}

	/**
	 * 删除小于等于id的cdr事件
	 */
	public void delCDR(String id) {
		// Removes every event row, header and field alike, with ID at or below id.
		mDB.execSQL("DELETE  FROM B_T_CDR_EVENT WHERE ID <= ?", new String[]{id});
	}

	/**
	 * 将逗号分隔的ID串转换为整数ID列表
	 */
	private static String toIdList(String ids) {
		// Splits on commas, trims, skips empty parts and parses each id. Example: " 3, ,8," gives
		// "3,8"; an empty input gives ""; a non-numeric part throws NumberFormatException, so no
		// such text reaches the SQL.
		StringBuilder sb = new StringBuilder();
		for (String part : ids.split(",")) {
			String id = part.trim();
			if (id.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(Integer.parseInt(id));
		}
		return sb.toString();
	}
}
