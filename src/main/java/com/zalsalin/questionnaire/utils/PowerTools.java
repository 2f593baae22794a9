/*
 * Static helpers for the questionnaire's data and navigation. They turn raw SQL results into
 * ContentValues and build Question objects with their Answer lists from those rows. They also read
 * the stored equipment id, describe the running app as a Version, look up or create channels, and
 * start video playback. getQuestions fetches answers through UMDBDAO using a comma-joined id list,
 * while getSubjectQuestions receives answers already queried. Both join answers to questions by
 * matching QUESTION_ID to the question's id.
 */
package com.zalsalin.questionnaire.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalsalin.questionnaire.PlayerActivity;
import com.zalsalin.questionnaire.bean.Answer;
import com.zalsalin.questionnaire.bean.Question;
import com.zalsalin.questionnaire.bean.Version;
import com.zalsalin.questionnaire.bean.video.Channel;
import com.zalsalin.questionnaire.bean.video.ColumnEntity;
import com.zalsalin.questionnaire.utils.data.UMDBDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PowerTools {

	/**
	 * Each row overwrites the previous one, so only the last row is returned, e.g. three rows give
	 * the third; with no rows the result is null.
	 */
	public static ContentValues getContentValues(SQLiteDatabase db,String queryString){
		ContentValues contentValues = null;
		Cursor c = db.rawQuery(queryString,null);
			if(c!=null && c.getCount() != 0){
				while(c.moveToNext()){
					contentValues = new ContentValues();
					DatabaseUtils.cursorRowToContentValues(c, contentValues);
				}
			}
		// The cursor is released here, so the returned values no longer depend on it.
		if(c!=null && !c.isClosed()){
			c.deactivate();
			c.close();
		}
		return contentValues;
	}
	
	public static String getEquipmentid(Context context){
		// Reads the private "data" preferences file and returns "" when no equipmentid is stored.
		SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
		return sp.getString("equipmentid", "");

	}
	
	/**
	 * Returns every row in cursor order; with no rows the list is empty, never null.
	 */
	public static List<ContentValues> getListContentValues(SQLiteDatabase db, String queryString){
		List<ContentValues> list = null;
		Cursor c = db.rawQuery(queryString,null);
		list = new ArrayList<ContentValues>();
		if(c!=null && c.getCount() != 0){
			while(c.moveToNext()){
				ContentValues contentValues = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(c, contentValues);
				list.add(contentValues);
			}
		}
		if(c!=null && !c.isClosed()){
			c.deactivate();
			c.close();
		}
		return list;
	}
	
	// 获取本分测试所需的Questions以及Answers
	public static List<Question> getSubjectQuestions(UMDBDAO db, List<ContentValues> queryQuestions, List<ContentValues> queryAnswers){
		List<Question> questions = new ArrayList<Question>();
		ContentValues cvs = new ContentValues();
		for(int i=0;i<queryQuestions.size();i++){
			Question question = new Question();
			ContentValues values = queryQuestions.get(i);
			// The id is unboxed to int, so every question row needs a non-null id column or this
			// throws.
			int id = values.getAsInteger("id");
			cvs = new ContentValues();
			List<Answer> answers = new ArrayList<Answer>();
			String options;
			String answer;
			for(int j=0;j<queryAnswers.size();j++){
				Answer ans = new Answer();
				cvs = queryAnswers.get(j);
				int ansId = cvs.getAsInteger("QUESTION_ID");
				if(id==ansId){
					options = cvs.getAsString("OPTIONS");
					// The integer answer becomes text, e.g. 1 gives "1".
					answer = cvs.getAsInteger("ANSWER")+"";
					ans.setOptions(options);
					ans.setAnswer(answer);
					answers.add(ans);
				}
			}
			question.setAnswers(answers);
			
			String q = values.getAsString("QUESTION");
			// These numeric columns are unboxed to int and then turned back into strings for the
			// setters, so each must be non-null in every row.
			int classify = values.getAsInteger("CLASSIFY");
			String classifyName = values.getAsString("CLASSIFY_NAME");
			int difficulty = values.getAsInteger("DIFFICULTY");
			String difficultyName = values.getAsString("DIFFICULTY_NAME");
			int category = values.getAsInteger("CATEGORY");
			String categoryName = values.getAsString("CATEGORY_NAME");
			int type = values.getAsInteger("TYPE");
			String url = values.getAsString("URL");
			question.setId(id+"");
			question.setQuestion(q);
			question.setCategory(category+"");
			question.setCategoryName(categoryName);
			question.setClassify(classify+"");
			question.setClassifyName(classifyName);
			question.setDifficulty(difficulty+"");
			question.setDifficultyName(difficultyName);
			question.setType(type+"");
			question.setUrl(url);
			questions.add(question);
		}
		return questions;
	}
	

	
	// 获取用户测试所需的Questions以及Answers
	public static List<Question> getQuestions(UMDBDAO db, List<ContentValues> queryQuestions){
		List<Question> questions = new ArrayList<Question>();
		ContentValues cvs = new ContentValues();
		// Builds ids with a trailing comma, e.g. rows with ids 3 and 7 give "3,7,"; an empty
		// question list passes "".
		String ids = "";
		for(int i=0;i<queryQuestions.size();i++){
			int id = queryQuestions.get(i).getAsInteger("id");
			ids+=id+",";
		}
		List<ContentValues> queryAnswers = db.getAnswers(ids);
		// Same join and field mapping as getSubjectQuestions, using the answers just fetched.
		for(int i=0;i<queryQuestions.size();i++){
			Question question = new Question();
			ContentValues values = queryQuestions.get(i);
			int id = values.getAsInteger("id");
			cvs = new ContentValues();
			List<Answer> answers = new ArrayList<Answer>();
			String options;
			String answer;
			for(int j=0;j<queryAnswers.size();j++){
				Answer ans = new Answer();
				cvs = queryAnswers.get(j);
				int ansId = cvs.getAsInteger("QUESTION_ID");
				if(id==ansId){
					options = cvs.getAsString("OPTIONS");
					answer = cvs.getAsInteger("ANSWER")+"";
					ans.setOptions(options);
					ans.setAnswer(answer);
					answers.add(ans);
				}
			}
			question.setAnswers(answers);
			
			String q = values.getAsString("QUESTION");
			int classify = values.getAsInteger("CLASSIFY");
			String classifyName = values.getAsString("CLASSIFY_NAME");
			int difficulty = values.getAsInteger("DIFFICULTY");
			String difficultyName = values.getAsString("DIFFICULTY_NAME");
			int category = values.getAsInteger("CATEGORY");
			String categoryName = values.getAsString("CATEGORY_NAME");
			int type = values.getAsInteger("TYPE");
			String url = values.getAsString("URL");
			question.setId(id+"");
			question.setQuestion(q);
			question.setCategory(category+"");
			question.setCategoryName(categoryName);
			question.setClassify(classify+"");
			question.setClassifyName(classifyName);
			question.setDifficulty(difficulty+"");
			question.setDifficultyName(difficultyName);
			question.setType(type+"");
			question.setUrl(url);
			questions.add(question);
		}
		return questions;
	}
	
	
	//获取当前产品的版本号
	public static Version getVersion(Context context){
		// Combines the device IMEI, the fixed product code "7" and system "101", and the app's
		// version name.
		Version version = new Version();
		version.setImei(MobileInfoUtils.getIMEI(context));
		version.setProductcode("7");
		version.setSystem("101");
		version.setVersion(CommonUtils.getVersionName(context));
		return version;
	}
	
	
	/**
	 * 获取频道，如果频道不在map中则新建
	 */
	public static Channel getColumnChannel(String idString, HashMap<String, Channel> channels) {
		// A missing key, or one mapped to null, gets a new Channel built with the id in both
		// constructor arguments and no url. It is stored so later calls with that id return the
		// same object.
		if (channels.get(idString) == null) {
			Channel channel = new Channel(idString, idString);
			channel.url = null;
			channels.put(idString, channel);
		}
		return channels.get(idString);
	}

	public static void startPlayVideo(Context context, String url, String name, ColumnEntity currentColumn) {
		// currentColumn must be non-null because its id is logged before the intent is built.
		Log.i("XFMovie","------------XFMovie.startPlayVideo, currentColumnId is:"+currentColumn.id);
		Intent i = new Intent(context, PlayerActivity.class);
		i.putExtra("playurl", url);
		// The name argument travels under the "contentID" key.
		i.putExtra("contentID", name);
		i.putExtra("current_column", currentColumn);
		context.startActivity(i);
	}
}
