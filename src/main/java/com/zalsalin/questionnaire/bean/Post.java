/*
 * Holds one poster image name, with a getter only.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 活动海报：图片名，由 loadPic 取图。
 */
public class Post {
	private String posterUrl;

	public String getPosterUrl() {
		return posterUrl;
	}
}
