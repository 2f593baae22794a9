/*
 * Holds one public screen_name string, which SouHuInfo nests under user.
 */
package com.zalsalin.questionnaire.beans;

public class SouHuMessage 
{
	public String screen_name;
}
