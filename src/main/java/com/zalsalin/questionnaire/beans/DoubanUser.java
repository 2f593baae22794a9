/*
 * Wraps a list of DouBanNick entries, each carrying one name, under author.
 */
package com.zalsalin.questionnaire.beans;

import java.util.List;

public class DoubanUser {
	public List<DouBanNick> author;
}
