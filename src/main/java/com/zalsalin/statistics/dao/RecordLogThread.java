/*
 * Writes one statistics row to the database on a thread of its own, choosing the DatabaseManager
 * add method by a numeric type code. Callers build the matching table object, start the thread and
 * do not wait for it. Every run first reads the policy's sdk_switch, which can turn the write into
 * a purge of all seven log tables or into nothing at all.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.database.DatabaseManager;
import com.zalsalin.statistics.database.table.ActivitiesTable;
import com.zalsalin.statistics.database.table.BaseTable;
import com.zalsalin.statistics.database.table.EkvTable;
import com.zalsalin.statistics.database.table.ErrorTable;
import com.zalsalin.statistics.database.table.EventTable;
import com.zalsalin.statistics.database.table.LaunchTable;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.database.table.TerminateTable;
import com.zalsalin.statistics.policy.PolicyBean;
import com.zalsalin.statistics.policy.PolicyConst;

/**
 * 写日志线程。type: 1 launch, 2 activities, 3 terminate, 4 location, 5 error, 6 event, 7 ekv.
 * While the policy's sdk_switch is off nothing is written; SDK_OFF also deletes the logs kept so
 * far, SDK_OFF_NO_RECORD keeps them.
 */
public class RecordLogThread extends Thread {
	
	/**
	 * The context, row and type are fixed at construction and only read in run.
	 */
	private Context context;
	private BaseTable table;
	private int type;
	
	public RecordLogThread(Context context, BaseTable table, int type) {
		this.context = context;
		this.table = table;
		this.type = type;
	}
	
	@Override
	public void run() {
		DatabaseManager dm = DatabaseManager.getInstance(context);
		// The switch is read when the thread runs, not when it was created, so a policy change in
		// between already applies to this row.
		int sdkSwitch = PolicyBean.getInstance(context).getSdk_switch();
		if (sdkSwitch == PolicyConst.ISdkSwitch.SDK_OFF) {
			AppLogger.d("Sdk_Switch - SDK OFF , delete logs ");
			// All seven tables are emptied and the row handed in is dropped. Each delete is a
			// separate call, so there is no single transaction around them.
			dm.deleteLaunch();
			dm.deleteActivities();
			dm.deleteTerminate();
			dm.deleteLocation();
			dm.deleteError();
			dm.deleteEvent();
			dm.deleteEkv();
			return;
		}
		if (sdkSwitch == PolicyConst.ISdkSwitch.SDK_OFF_NO_RECORD) {
			AppLogger.d("Sdk_Switch - SDK OFF , no record ");
			return;
		}
		// The type must match the table's class. A LocationTable passed with type 1 fails the cast
		// with ClassCastException on this thread. A type outside 1 to 7 matches no case and writes
		// nothing.
		switch (type) {
		case 1:
			dm.addLaunch((LaunchTable) table);
			break;
		case 2:
			dm.addActivities((ActivitiesTable) table);
			break;
		case 3:
			dm.addTerminate((TerminateTable) table);
			break;
		case 4:
			dm.addLocation((LocationTable) table);
			break;
		case 5:
			dm.addError((ErrorTable) table);
			break;
		case 6:
			dm.addEvent((EventTable) table);
			break;
		case 7:
			dm.addEkv((EkvTable) table);
			break;
		}
	}
	
}
