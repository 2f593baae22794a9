/*
 * Measures the offset between the server clock and the device clock. The offset is stored through
 * SettingUtility only when it is large and has moved enough. The method returns true only when a
 * new offset was saved.
 */
package com.zalsalin.statistics.dao.net;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.ZalsalinConst;
import com.zalsalin.statistics.dao.SettingUtility;

import java.util.Calendar;

public class UtcTimeDao {
	public static boolean doUtcTime(Context context){
		String zone_id = Calendar.getInstance().getTimeZone().getID();
		UtcTimeBean bean = new UtcTimeBean(context, zone_id);
		if(bean.getNetUtcTime()){
			long serverTime = bean.getCurTime();
			long clientTime = System.currentTimeMillis();
			// A positive intv means the device clock is behind the server: a server time of
			// 1,000,500 and a client time of 1,000,000 give 500.
			long intv = serverTime - clientTime;
			AppLogger.i("net utc intv = "+intv);
			if(Math.abs(intv) > ZalsalinConst.TIME_INTV){
				long prevIntv = SettingUtility.getNormTimeInterval(context);
				// A large offset is re-saved only when it differs from the stored one by at least
				// TIME_INTV, so small jitter does not rewrite the setting.
				if(Math.abs(prevIntv - intv) >= ZalsalinConst.TIME_INTV){
					SettingUtility.setNormTimeInterval(context, intv);
					return true;
				}
			}else if(Math.abs(intv) < ZalsalinConst.TIME_INTV){
				SettingUtility.setNormTimeInterval(context, 0L);
			}
		}else{
			AppLogger.i("get net utc time fail..");
		}
		return false;
	}
}
