/*
 * Reads every statistics table through DatabaseManager and turns the rows into one JSON upload,
 * remembering which rows went into it so they can be deleted after a successful send. getLogData
 * fills the static idsMap that delLogMap consumes, so the two must run in that order with no other
 * getLogData between them; otherwise delLogMap deletes the ids of the later read.
 */
package com.zalsalin.statistics.dao;

import android.app.Activity;
import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.database.table.TerminateTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the upload from every log table: {"header":{...},"body":{"launch":[...],...}}, one array
 * per table that has rows (activities grouped by session). The _id of each row read is kept by
 * table, so that delLogMap deletes only those rows and rows written meanwhile stay.
 */
public class GenerLogJson {
	
	/**
	 * Shared by all callers: table name to the _id values in the last built upload; only tables
	 * that had rows get an entry.
	 */
	private static HashMap<String, ArrayList<String>> idsMap = new HashMap<String, ArrayList<String>>();
	
	/**
	 * 生成上传的日志json，无日志时返回""
	 */
	public static String getLogData(Context context) {
		// Starts empty so ids left from an upload that was never confirmed are not deleted along
		// with this one.
		cleanIdsMap();
		DatabaseManager dm = DatabaseManager.getInstance(context);
		try {
			JSONObject body = new JSONObject();
			
			JSONArray arr = new JSONArray();
			ArrayList<String> ids = new ArrayList<String>();
			for (LaunchTable t : dm.getLaunch()) {
				JSONObject o = new JSONObject();
				o.put(LaunchTable.SESSION_ID, t.getSession_id());
				o.put(LaunchTable.DATE, t.getDate());
				o.put(LaunchTable.TIME, t.getTime());
				arr.put(o);
				ids.add(t.get_id());
			}
			putTable(body, LaunchTable.TABLE_NAME, arr, ids);
			
			arr = new JSONArray();
			ids = new ArrayList<String>();
			for (TerminateTable t : dm.getTerminate()) {
				JSONObject o = new JSONObject();
				o.put(TerminateTable.SESSION_ID, t.getSession_id());
				o.put(TerminateTable.DURATION, t.getDuration());
				o.put(TerminateTable.DATE, t.getDate());
				o.put(TerminateTable.TIME, t.getTime());
				o.put(TerminateTable.DNTR, t.getDntr());
				o.put(TerminateTable.UPTR, t.getUptr());
				arr.put(o);
				ids.add(t.get_id());
			}
			putTable(body, TerminateTable.TABLE_NAME, arr, ids);
			
			arr = new JSONArray();
			ids = new ArrayList<String>();
			// Each session becomes one element holding the session id and an array of that
			// session's activity names and durations, keyed by ActivitiesTable.TABLE_NAME inside
			// the element as well as in the body.
			for (Map.Entry<String, ArrayList<ActivitiesTable>> entry : dm.getActivities().entrySet()) {
				JSONArray actvs = new JSONArray();
				for (ActivitiesTable t : entry.getValue()) {
					JSONObject a = new JSONObject();
					a.put(ActivitiesTable.ACTV_NAME, t.getActv_name());
					a.put(ActivitiesTable.DURATION, t.getDuration());
					actvs.put(a);
					// Every activity row's id is kept, although the array has one element per
					// session.
					ids.add(t.get_id());
				}
				JSONObject o = new JSONObject();
				o.put(ActivitiesTable.SESSION_ID, entry.getKey());
				o.put(ActivitiesTable.TABLE_NAME, actvs);
				arr.put(o);
			}
			putTable(body, ActivitiesTable.TABLE_NAME, arr, ids);
			
			arr = new JSONArray();
			ids = new ArrayList<String>();
			for (EventTable t : dm.getEvent()) {
				JSONObject o = new JSONObject();
				o.put(EventTable.SESSION_ID, t.getSession_id());
				o.put(EventTable.TAG, t.getTag());
				o.put(EventTable.LABEL, t.getLabel());
				o.put(EventTable.ACC, t.getAcc());
				o.put(EventTable.DU, t.getDu());
				o.put(EventTable.DATE, t.getDate());
				o.put(EventTable.TIME, t.getTime());
				arr.put(o);
				ids.add(t.get_id());
			}
			putTable(body, EventTable.TABLE_NAME, arr, ids);
			
			arr = new JSONArray();
			ids = new ArrayList<String>();
			for (EkvTable t : dm.getEkv()) {
				JSONObject o = new JSONObject();
				o.put(EkvTable.SESSION_ID, t.getSession_id());
				o.put(EkvTable.ID, t.getId());
				o.put(EkvTable.MAP_KV, t.getMap_kv());
				o.put(EkvTable.DU, t.getDu());
				o.put(EkvTable.DATE, t.getDate());
				o.put(EkvTable.TIME, t.getTime());
				arr.put(o);
				ids.add(t.get_id());
			}
			putTable(body, EkvTable.TABLE_NAME, arr, ids);
			
			arr = new JSONArray();
			ids = new ArrayList<String>();
			for (ErrorTable t : dm.getError()) {
				JSONObject o = new JSONObject();
				o.put(ErrorTable.CONTEXT, t.getContext());
				o.put(ErrorTable.DATE, t.getDate());
				o.put(ErrorTable.TIME, t.getTime());
				arr.put(o);
				ids.add(t.get_id());
			}
			putTable(body, ErrorTable.TABLE_NAME, arr, ids);
			
			arr = new JSONArray();
			ids = new ArrayList<String>();
			for (LocationTable t : dm.getLocation()) {
				JSONObject o = new JSONObject();
				o.put(LocationTable.LAT, t.getLat());
				o.put(LocationTable.LON, t.getLon());
				o.put(LocationTable.GPS_TIME, t.getGps_time());
				arr.put(o);
				ids.add(t.get_id());
			}
			putTable(body, LocationTable.TABLE_NAME, arr, ids);
			
			// idsMap is empty exactly when no table had rows, so nothing is uploaded then.
			if (idsMap.isEmpty()) {
				return "";
			}
			JSONObject log = new JSONObject();
			// The context must be an Activity here, because the header singleton takes its screen
			// size from one.
			log.put("header", HeaderData.getInstance((Activity) context).getHeader());
			log.put("body", body);
			return log.toString();
		} catch (JSONException e) {
			AppLogger.e(e.getMessage());
			// A half-built upload is dropped with its ids, so no rows are deleted for it.
			cleanIdsMap();
			return "";
		}
	}
	
	private static void putTable(JSONObject body, String tableName, JSONArray arr, ArrayList<String> ids) throws JSONException {
		// An empty table adds neither a body key nor an idsMap entry; e.g. two launch rows with
		// ids 3 and 4 and nothing else give a body with only the launch array and idsMap
		// {LaunchTable.TABLE_NAME: [3, 4]}.
		if (!ids.isEmpty()) {
			body.put(tableName, arr);
			idsMap.put(tableName, ids);
		}
	}
	
	/**
	 * 删除已上传的日志
	 */
	public static void delLogMap(Context context) {
		DatabaseManager dm = DatabaseManager.getInstance(context);
		for (Map.Entry<String, ArrayList<String>> entry : idsMap.entrySet()) {
			// Deletes table by table using the saved ids; nothing is deleted when getLogData found
			// no rows or was not called.
			dm.deleteTableItem(entry.getKey(), entry.getValue());
		}
		// Cleared afterwards so a repeated call deletes nothing.
		cleanIdsMap();
	}
	
	public static void cleanIdsMap() {
		idsMap.clear();
	}
	
}
