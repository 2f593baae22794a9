package com.zalsalin.statistics.policy;

import android.content.Context;

import com.zalsalin.common.AppLogger;
import com.zalsalin.statistics.StatisService;
import com.zalsalin.statistics.dao.net.PolicyDao;
import com.zalsalin.statistics.dao.net.UtcTimeDao;

/**
 * Background thread that fetches the server policy, syncs UTC time, then reports location, in that
 * order. An exception skips the remaining steps and is only logged.
 */
public class UpdateConfigThread extends Thread {
	private Context context;

	public UpdateConfigThread(Context _context) {
		this.context = _context;
	}

	@Override
	public void run() {
		try {
			PolicyDao.getNetPolicy(context);
			UtcTimeDao.doUtcTime(context);
			StatisService.getInstance().reportLocation(context);
		} catch (Exception e) {
			AppLogger.e(e.getMessage());  
		}
	}

}
