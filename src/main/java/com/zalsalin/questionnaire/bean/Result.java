/*
 * Holds a subject name with right, wrong and score counts as ints that default to 0; nothing here
 * keeps the score consistent with the counts.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 答题结果实体类
 * 
 * 
 */
public class Result {

	private int rightNum;

	private int score;

	private String subject;

	private int wrongNum;

	public int getRightNum() {
		return rightNum;
	}

	public int getScore() {
		return score;
	}

	public String getSubject() {
		return subject;
	}

	public int getWrongNum() {
		return wrongNum;
	}

	public void setRightNum(int rightNum) {
		this.rightNum = rightNum;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setWrongNum(int wrongNum) {
		this.wrongNum = wrongNum;
	}

}
