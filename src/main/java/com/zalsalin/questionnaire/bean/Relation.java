/*
 * Holds three string ids, its own plus questionsId and subjectId, each null until set, with no
 * logic beyond get and set.
 */
package com.zalsalin.questionnaire.bean;

public class Relation {
	private String id;

	private String questionsId;

	private String subjectId;

	public String getId() {
		return id;
	}

	public String getQuestionsId() {
		return questionsId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setQuestionsId(String questionsId) {
		this.questionsId = questionsId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}
	
	
}
