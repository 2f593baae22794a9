/*
 * Writes one operation log row through UMDBDAO, using fixed codes and a timestamp derived from the
 * event key.
 */
package com.zalsalin.questionnaire.utils;

import com.zalsalin.questionnaire.utils.data.UMDBDAO;

public class UserOperationLogUtils {
	
	public static void insertOpertionRecord(UMDBDAO dbdao,int eventId,String eventKey,String content)
	{
		dbdao.saveCommonLog(eventId, "100", "00", CommonUtils.getEventTs(eventKey), 
				"7",content);
	}
}
