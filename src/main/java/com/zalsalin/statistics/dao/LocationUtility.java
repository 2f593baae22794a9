/*
 * Takes the most recent fix among the enabled location providers and hands it to a RecordLogThread
 * of type 4, which writes the location row off the calling thread. Latitude, longitude and fix
 * time are passed as text. The method returns without waiting for that write.
 */
package com.zalsalin.statistics.dao;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.ZalsalinConfig;
import com.zalsalin.statistics.database.table.LocationTable;
import com.zalsalin.statistics.policy.PolicyBean;
import com.zalsalin.statistics.policy.PolicyConst;

public class LocationUtility {
	
	/**
	 * Records the newest last known location of the enabled providers in the location table. It
	 * does so only while ZalsalinConfig.AUTO_LOCATION is on and the policy's gps_switch is
	 * GPS_ON; without location permission or a known location nothing is recorded.
	 */
	public static void recordLocation(Context context) {
		if (!ZalsalinConfig.AUTO_LOCATION || PolicyBean.getInstance(context).getGps_switch() != PolicyConst.IGpsSwitch.GPS_ON) {
			return;
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				// A provider with no fix is skipped. The test is strictly greater, so when two
				// fixes have the same time the first one seen is kept.
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
			if (location != null) {
				LocationTable table = new LocationTable();
				// Numbers become text by string concatenation, so 39.9 is stored as "39.9" and a
				// fix time as its decimal milliseconds.
				table.setLat(location.getLatitude() + "");
				table.setLon(location.getLongitude() + "");
				table.setGps_time(location.getTime() + "");
				// Type 4 selects the addLocation branch of RecordLogThread.run.
				new RecordLogThread(context, table, 4).start();
			}
		} catch (SecurityException e) {
			AppLogger.e(e.getMessage());
		}
	}
	
}
