/*
 * Holds one answer option as plain strings. Every field has a getter, but only answer and options
 * have setters, so the other fields are set only by code that fills them directly.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 答案实体类：题库更新时由Gson按字段名填入，答题时answer为"1"的选项是正确答案
 */
public class Answer {
	private String answer;

	private String id;

	private String operation;

	private String options;

	private String questionsId;

	public String getAnswer() {
		return answer;
	}

	public String getId() {
		return id;
	}

	public String getOperation() {
		return operation;
	}

	public String getOptions() {
		return options;
	}

	public String getQuestionsId() {
		return questionsId;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setOptions(String options) {
		this.options = options;
	}

}
