/*
 * Treats null, "" and whitespace-only text such as "  " alike as empty.
 */
package com.zalsalin.questionnaire.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null或只有空白
	 */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
