/*
 * Holds one public screen_name string, which SinaUser nests under user.
 */
package com.zalsalin.questionnaire.beans;

public class SinaWeiboMessage
{
	public String screen_name;
}
