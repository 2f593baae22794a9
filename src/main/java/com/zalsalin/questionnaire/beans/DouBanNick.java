/*
 * Holds one name string, the element type of DoubanUser's author list.
 */
package com.zalsalin.questionnaire.beans;

public class DouBanNick {
	public String name;
}
