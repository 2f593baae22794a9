/*
 * Holds seven int properties for a user action, such as action, activity, subject and user ids
 * plus integral and num. Each reads 0 until set, so an unset id can't be told from a real 0.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 用户实体类
 * 
 */
public class UserBean {

	private int actionId;

	private int actionType;

	private int activityId;

	/**
	 * The integral value is a plain int, and no limit or overflow check applies to it here.
	 */
	private int integral;

	private int num;

	private int subjectId;

	private int userId;

	public int getActionId() {
		return actionId;
	}

	public int getActionType() {
		return actionType;
	}

	public int getActivityId() {
		return activityId;
	}

	public int getIntegral() {
		return integral;
	}

	public int getNum() {
		return num;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public int getUserId() {
		return userId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public void setIntegral(int integral) {
		this.integral = integral;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
