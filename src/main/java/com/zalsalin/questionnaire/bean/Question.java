/*
 * Describes one question and its answers. It holds an id and text, codes with matching display
 * names for classify, difficulty and category, and url, type, deleted and operation as strings. It
 * has only getters, setters and a toString that prints every field.
 */
package com.zalsalin.questionnaire.bean;

import java.util.List;

/**
 * 问卷/问题实体类
 * 
 */
public class Question {
	/**
	 * setAnswers stores the list reference it is given, and toString prints it through each
	 * Answer's own toString.
	 */
	private List<Answer> answers;

	private String category;

	private String categoryName;

	private String classify;

	private String classifyName;

	/**
	 * The deleted field is a String rather than a boolean, so any test of it compares text.
	 */
	private String deleted;

	private String difficulty;

	private String difficultyName;

	private String id;

	private String operation;

	private String question;

	private String type;

	private String url;

	public List<Answer> getAnswers() {
		return answers;
	}

	public String getCategory() {
		return category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getClassify() {
		return classify;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public String getDeleted() {
		return deleted;
	}

	public String getDifficulty() {
		return difficulty;
	}

	public String getDifficultyName() {
		return difficultyName;
	}

	public String getId() {
		return id;
	}

	public String getOperation() {
		return operation;
	}

	public String getQuestion() {
		return question;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setClassify(String classify) {
		this.classify = classify;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public void setDifficultyName(String difficultyName) {
		this.difficultyName = difficultyName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Fields print in a different order from their declaration, and any field left unset prints as
	 * "null".
	 */
	@Override
	public String toString() {
		return "Question [id=" + id + ", question=" + question + ", classify="
				+ classify + ", classifyName=" + classifyName + ", difficulty="
				+ difficulty + ", difficultyName=" + difficultyName
				+ ", category=" + category + ", categoryName=" + categoryName
				+ ", url=" + url + ", type=" + type + ", deleted=" + deleted
				+ ", operation=" + operation + ", answers=" + answers + "]";
	}

}
