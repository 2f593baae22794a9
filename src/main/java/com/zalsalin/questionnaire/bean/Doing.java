/*
 * Read-only description of a draw activity; every field has only a getter, so its values come from
 * code that fills the fields directly.
 */
package com.zalsalin.questionnaire.bean;

import java.util.List;

/**
 * 抽奖活动：Gson 从 DoingList 的 activities 填入。status "2" 为进行中，其余为已结束；
 * url 和 posters 是图片名，由 loadPic 取图。
 */
public class Doing {
	/**
	 * The id is an Integer rather than an int, so a missing id stays null and unboxing it would
	 * throw.
	 */
	private Integer id;
	private String name;
	private String url;
	private String intro;
	/**
	 * Counts are kept as strings, so they must be parsed before any arithmetic.
	 */
	private String consumptionGoldNum;
	private String peopleNum;
	private String status;
	private List<Post> posters;
	private List<WinUser> winners;

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getIntro() {
		return intro;
	}

	public String getConsumptionGoldNum() {
		return consumptionGoldNum;
	}

	public String getPeopleNum() {
		return peopleNum;
	}

	public String getStatus() {
		return status;
	}

	public List<Post> getPosters() {
		return posters;
	}

	public List<WinUser> getWinners() {
		return winners;
	}
}
