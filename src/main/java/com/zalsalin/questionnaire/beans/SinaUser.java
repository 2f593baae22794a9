/*
 * Wraps a SinaWeiboMessage under user, whose only field is screen_name.
 */
package com.zalsalin.questionnaire.beans;

public class SinaUser 
{
	public SinaWeiboMessage user;
}
