/*
 * Pairs a flag string with a list of Doing entries; both are plain properties and stay null until
 * set.
 */
package com.zalsalin.questionnaire.bean;

import java.util.List;

public class DoingList {
	private String flag;
	private List<Doing> activities;

	public List<Doing> getActivities() {
		return activities;
	}

	public String getFlag() {
		return flag;
	}

	public void setActivities(List<Doing> activities) {
		this.activities = activities;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
