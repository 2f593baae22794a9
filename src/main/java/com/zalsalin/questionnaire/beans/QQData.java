/*
 * Wraps one QqWeiboMessage under data, so nick sits one level down.
 */
package com.zalsalin.questionnaire.beans;

public class QQData {
	public QqWeiboMessage data;
}
