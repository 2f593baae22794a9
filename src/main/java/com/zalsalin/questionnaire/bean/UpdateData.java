/*
 * Bundles lists of questions, answers, relations and subjects with a timestamp string. Each stays
 * null until set, and nothing here links the lists to one another.
 */
package com.zalsalin.questionnaire.bean;

import java.util.List;

public class UpdateData {
	/**
	 * Setters store the list given, so later changes to the caller's list show through these
	 * getters.
	 */
	private List<Question> questions;

	private List<Answer> answers;

	private List<Relation> relations;

	private List<Subject> subjects;

	private String timestamp;

	public List<Answer> getAnswers() {
		return answers;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public List<Relation> getRelations() {
		return relations;
	}

	public List<Subject> getSubjects() {
		return subjects;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}

	public void setRelations(List<Relation> relations) {
		this.relations = relations;
	}

	public void setSubjects(List<Subject> subjects) {
		this.subjects = subjects;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	
}
