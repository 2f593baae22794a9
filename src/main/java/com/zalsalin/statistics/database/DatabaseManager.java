/*
 * Wraps the shared SQLite database with insert, read-all and delete operations for each statistics
 * table, mapping rows to and from the table bean classes. getInstance opens two connections once;
 * every insert and delete goes through wsd and every select through rsd. Each method catches and
 * logs every exception. Inserts and deletes therefore never report failure, and reads return the
 * rows gathered before any error, at worst an empty list or map but never null. The _id values the
 * reads return can be passed back to deleteTableItem to remove exactly those rows.
 */
package com.zalsalin.statistics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.database.table.TerminateTable;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseManager {

	/**
	 * Built once by getInstance; every caller shares the same two connections held below.
	 */
	private static DatabaseManager singleton = null;
	private SQLiteDatabase wsd = null;// writable
	private SQLiteDatabase rsd = null;// readable

	private DatabaseManager() {
	}

	/**
	 * The outer null test skips locking once the manager exists. The inner test stops a second
	 * thread that also saw null from building another manager. The writable connection is opened
	 * first, which is when DatabaseHelper.onCreate builds the tables on a fresh database.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (singleton == null) {
			synchronized (DatabaseManager.class) {
				if (singleton == null) {
					DatabaseHelper dbh = DatabaseHelper.getInstance(context);
					SQLiteDatabase wsd = dbh.getWritableDatabase();
					SQLiteDatabase rsd = dbh.getReadableDatabase();

					singleton = new DatabaseManager();
					singleton.wsd = wsd;
					singleton.rsd = rsd;
				}
			}
		}
		return singleton;
	}

	public void addLaunch(LaunchTable launch) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("session_id", launch.getSession_id());
			cv.put("date", launch.getDate());
			cv.put("time", launch.getTime());
			// Passing _id as the null-column hack lets an all-empty row still be inserted. The row
			// id that insert returns is discarded, so callers cannot tell whether the row was
			// written.
			wsd.insert("launch", "_id", cv);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}

	}

	/**
	 * Removes every launch row, including rows added after the caller last read the table.
	 * deleteTableItem removes only chosen rows.
	 */
	public void deleteLaunch() {
		try {
			String sql = "delete from launch";
			wsd.execSQL(sql);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public ArrayList<LaunchTable> getLaunch() {
		ArrayList<LaunchTable> launchs = new ArrayList<LaunchTable>();
		String sql = "select * from launch";
		try {
			// select * guarantees that every column looked up by name below exists. Each value,
			// including the integer _id, is read back as text.
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				String _id = c.getString(c.getColumnIndex("_id"));
				String session_id = c.getString(c.getColumnIndex("session_id"));
				String date = c.getString(c.getColumnIndex("date"));
				String time = c.getString(c.getColumnIndex("time"));
				
				LaunchTable table = new LaunchTable();
				table.set_id(_id);
				table.setDate(date);
				table.setSession_id(session_id);
				table.setTime(time);
				launchs.add(table);
			}
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		// After an error this still returns the list, holding the rows read before the failure.
		return launchs;
	}

	public void addActivities(ActivitiesTable actv) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("session_id", actv.getSession_id());
			cv.put("duration", actv.getDuration());
			cv.put("actv_name", actv.getActv_name());
			// Only these three columns exist in the activities table, so the beans built by
			// getActivities carry nothing else.
			wsd.insert("activities", "_id", cv);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public void deleteActivities() {
		try {
			String sql = "delete from activities";
			wsd.execSQL(sql);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * Builds a map from session_id to that session's activity rows. Rows (s1,A), (s1,B) and (s2,C)
	 * give {s1=[A,B], s2=[C]}. Order within a list is whatever SQLite returns, since no ordering
	 * is requested.
	 */
	public HashMap<String, ArrayList<ActivitiesTable>> getActivities() {
		HashMap<String, ArrayList<ActivitiesTable>> actvMap = new HashMap<String, ArrayList<ActivitiesTable>>();
		// group by yields one row per distinct session_id. Only that column is used from each
		// grouped row.
		String sql = "select * from activities group by session_id";
		try {
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				String session_id = c.getString(c.getColumnIndex("session_id"));
				ArrayList<ActivitiesTable> list = new ArrayList<ActivitiesTable>();
				// The list enters the map before it is filled. If the inner query then throws, the
				// session is left in the map with only the rows read so far, and the outer loop
				// stops.
				actvMap.put(session_id, list);
				String sql2 = "select * from activities where session_id = ?";
				// The session id is bound as a parameter instead of being placed in the SQL text.
				Cursor c2 = rsd.rawQuery(sql2, new String[] { String.valueOf(session_id) });
				while (c2.moveToNext()) {
					String _id = c2.getString(c2.getColumnIndex("_id"));
					String actvName = c2.getString(c2
							.getColumnIndex("actv_name"));
					String duration = c2.getString(c2
							.getColumnIndex("duration"));
					ActivitiesTable actv = new ActivitiesTable();
					actv.set_id(_id);
					actv.setSession_id(session_id);
					actv.setActv_name(actvName);
					actv.setDuration(duration);
					list.add(actv);
				}
				// Each inner cursor is closed before the outer loop advances, so at most two
				// cursors are open at once.
				c2.close();
			}
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return actvMap;
	}

	public void addTerminate(TerminateTable terminate) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("session_id", terminate.getSession_id());
			cv.put("duration", terminate.getDuration());
			cv.put("date", terminate.getDate());
			cv.put("time", terminate.getTime());
			cv.put("dntr", terminate.getDntr());
			cv.put("uptr", terminate.getUptr());
			// Every column named here must exist in CREATE_TERMINATE_TABLE_SQL. Otherwise insert
			// writes no row, and nothing reaches the caller.
			wsd.insert("terminate", "_id", cv);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public void deleteTerminate() {
		try {
			String sql = "delete from terminate";
			wsd.execSQL(sql);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public ArrayList<TerminateTable> getTerminate() {
		ArrayList<TerminateTable> terminates = new ArrayList<TerminateTable>();
		String sql = "select * from terminate";
		try {
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				// As in the other reads, every value, including duration, comes back as text and
				// is passed to the bean unchanged.
				String _id = c.getString(c.getColumnIndex("_id"));
				String session_id = c.getString(c.getColumnIndex("session_id"));
				String duration = c.getString(c.getColumnIndex("duration"));
				String date = c.getString(c.getColumnIndex("date"));
				String time = c.getString(c.getColumnIndex("time"));
				String dntr = c.getString(c.getColumnIndex("dntr"));
				String uptr = c.getString(c.getColumnIndex("uptr"));
				
				TerminateTable table = new TerminateTable();
				table.set_id(_id);
				table.setDate(date);
				table.setSession_id(session_id);
				table.setTime(time);
				table.setDuration(duration);
				table.setDntr(dntr);
				table.setUptr(uptr);
				terminates.add(table);
			}
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return terminates;
	}

	public void addEvent(EventTable event) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("session_id", event.getSession_id());
			cv.put("acc", event.getAcc());
			cv.put("date", event.getDate());
			cv.put("du", event.getDu());
			cv.put("label", event.getLabel());
			cv.put("tag", event.getTag());
			cv.put("time", event.getTime());
			// The keys match CREATE_EVENT_TABLE_SQL. Renaming a column in only one of the two
			// places leaves event rows unwritten without any error reaching the caller.
			wsd.insert("event", "_id", cv);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public void deleteEvent() {
		try {
			String sql = "delete from event";
			wsd.execSQL(sql);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public ArrayList<EventTable> getEvent() {
		ArrayList<EventTable> events = new ArrayList<EventTable>();
		String sql = "select * from event";
		try {
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				String _id = c.getString(c.getColumnIndex("_id"));
				String session_id = c.getString(c.getColumnIndex("session_id"));
				String acc = c.getString(c.getColumnIndex("acc"));
				String date = c.getString(c.getColumnIndex("date"));
				String time = c.getString(c.getColumnIndex("time"));
				String label = c.getString(c.getColumnIndex("label"));
				String tag = c.getString(c.getColumnIndex("tag"));
				// The du column holds the event duration and is handed to setDu.
				String duration = c.getString(c.getColumnIndex("du"));
				
				EventTable table = new EventTable();
				table.set_id(_id);
				table.setDate(date);
				table.setSession_id(session_id);
				table.setTime(time);
				table.setAcc(acc);
				table.setDu(duration);
				table.setLabel(label);
				table.setTag(tag);
				events.add(table);
			}
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return events;
	}

	public void addEkv(EkvTable ekv) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("session_id", ekv.getSession_id());
			cv.put("id", ekv.getId());
			// map_kv is a text column, so the bean's key/value string is stored whole with no
			// length limit.
			cv.put("map_kv", ekv.getMap_kv());
			cv.put("du", ekv.getDu());
			cv.put("date", ekv.getDate());
			cv.put("time", ekv.getTime());
			wsd.insert("ekv", "_id", cv);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public void deleteEkv() {
		try {
			String sql = "delete from ekv";
			wsd.execSQL(sql);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	/**
	 * Uses the same two-step grouping as getActivities. It fills only _id, session_id, id and
	 * map_kv, so du, date and time stay unset on the returned beans, unlike getEkv.
	 */
	public HashMap<String, ArrayList<EkvTable>> getEkvOld() {
		HashMap<String, ArrayList<EkvTable>> ekvMap = new HashMap<String, ArrayList<EkvTable>>();
		String sql = "select * from ekv group by session_id";
		try {
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				String session_id = c.getString(c.getColumnIndex("session_id"));
				ArrayList<EkvTable> list = new ArrayList<EkvTable>();
				ekvMap.put(session_id, list);
				String sql2 = "select * from ekv where session_id = ?";
				Cursor c2 = rsd.rawQuery(sql2, new String[] { String.valueOf(session_id) });
				while (c2.moveToNext()) {
					String _id = c2.getString(c2.getColumnIndex("_id"));
					String id = c2.getString(c2.getColumnIndex("id"));
					String mkv = c2
							.getString(c2.getColumnIndex("map_kv"));
					EkvTable ekv = new EkvTable();
					ekv.set_id(_id);
					ekv.setSession_id(session_id);
					ekv.setId(id);
					ekv.setMap_kv(mkv);
					list.add(ekv);
				}
				c2.close();
			}
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return ekvMap;
	}
	
	/**
	 * Returns a flat list of every ekv row with all seven columns filled, without grouping by
	 * session.
	 */
	public ArrayList<EkvTable> getEkv() {
		ArrayList<EkvTable> list = new ArrayList<EkvTable>();
		String sql = "select * from ekv";
		try {
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				String _id = c.getString(c.getColumnIndex("_id"));
				String id = c.getString(c.getColumnIndex("id"));
				String du = c.getString(c.getColumnIndex("du"));
				String mkv = c.getString(c.getColumnIndex("map_kv"));
				String session_id = c.getString(c.getColumnIndex("session_id"));
				String date = c.getString(c.getColumnIndex("date"));
				String time = c.getString(c.getColumnIndex("time"));
				EkvTable ekv = new EkvTable();
				ekv.set_id(_id);
				ekv.setSession_id(session_id);
				ekv.setId(id);
				ekv.setMap_kv(mkv);
				ekv.setDu(du);
				ekv.setDate(date);
				ekv.setTime(time);
				list.add(ekv);
			}
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return list;
	}
	
	public void addError(ErrorTable error) {
		try {
			ContentValues cv = new ContentValues();
			// The error text is stored in the column named context, which is unrelated to
			// android's Context.
			cv.put("context", error.getContext());
			cv.put("date", error.getDate());
			cv.put("time", error.getTime());
			wsd.insert("error", "_id", cv);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public void deleteError() {
		try {
			String sql = "delete from error";
			wsd.execSQL(sql);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public ArrayList<ErrorTable> getError() {
		ArrayList<ErrorTable> errors = new ArrayList<ErrorTable>();
		String sql = "select * from error";
		try {
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				String _id = c.getString(c.getColumnIndex("_id"));
				String context = c.getString(c.getColumnIndex("context"));
				String date = c.getString(c.getColumnIndex("date"));
				String time = c.getString(c.getColumnIndex("time"));
				ErrorTable table = new ErrorTable();
				table.set_id(_id);
				table.setContext(context);
				table.setDate(date);
				table.setTime(time);
				errors.add(table);
			}
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return errors;
	}
	
	public void addLocation(LocationTable location) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("lat", location.getLat());
			cv.put("lon", location.getLon());
			cv.put("gps_time", location.getGps_time());
			// location has no session_id, so these rows are not tied to any session.
			wsd.insert("location", "_id", cv);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}
	
	/**
	 * Clears every stored location, like the other delete methods, regardless of which rows were
	 * already read.
	 */
	public void deleteLocation() {
		try {
			String sql = "delete from location";
			wsd.execSQL(sql);
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
	}

	public ArrayList<LocationTable> getLocation() {
		ArrayList<LocationTable> locations = new ArrayList<LocationTable>();
		String sql = "select * from location";
		try {
			Cursor c = rsd.rawQuery(sql, null);
			while (c.moveToNext()) {
				String _id = c.getString(c.getColumnIndex("_id"));
				String lat = c.getString(c.getColumnIndex("lat"));
				String lon = c.getString(c.getColumnIndex("lon"));
				String gpsTime = c.getString(c.getColumnIndex("gps_time"));
				LocationTable table = new LocationTable();
				table.set_id(_id);
				table.setLat(lat);
				table.setLon(lon);
				table.setGps_time(gpsTime);
				locations.add(table);
			}
			// The cursor is closed only after the loop completes. The returned list is independent
			// of it and stays usable afterwards.
			c.close();
		}catch (Exception e) {
			AppLogger.e(e.getMessage());
		}
		return locations;
	}
	
	/**
	 * Deletes from the named table the rows whose _id appears in ids. tableName and each id are
	 * concatenated directly into the statement. tableName must therefore be one of the tables
	 * created by DatabaseHelper, and each id an _id value as returned by the get methods.
	 */
	public void deleteTableItem(String tableName,ArrayList<String> ids){
		try {
			StringBuilder idList = new StringBuilder();
			for(int i = 0; i < ids.size(); i++){
				String id = ids.get(i);
				idList.append(id);
				// A comma goes only between items: ids ["3","7","9"] give "3,7,9", so tableName
				// event yields delete from event where _id in (3,7,9).
				if(i != ids.size() - 1){
					idList.append(",");
				}
			}
			String sql = "delete from "+tableName+" where _id in ("+idList.toString()+")";
			wsd.execSQL(sql);
		}catch (Exception e) {
			// A null ids list throws NullPointerException at size() and lands here, so nothing is
			// deleted.
			AppLogger.e(e.getMessage());
		}
	}
}
