/*
 * Holds a single public nick string, which QQData nests under data.
 */
package com.zalsalin.questionnaire.beans;

public class QqWeiboMessage
{
	public String nick;

}
