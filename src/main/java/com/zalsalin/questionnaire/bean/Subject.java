/*
 * Holds a subject's grade, ids, name, operation and two integral values, all strings except
 * nowIntegeral, with plain getters and setters.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 专题实体类
 * 
 */
public class Subject {
	private String grade;

	/**
	 * hightIntegeral is a String while nowIntegeral is an int, so comparing the two requires
	 * parsing hightIntegeral first.
	 */
	private String hightIntegeral;

	private String id;

	private int nowIntegeral;

	private String operation;

	private String pid;

	private String subjectName;

	public String getGrade() {
		return grade;
	}

	public String getHightIntegeral() {
		return hightIntegeral;
	}

	public String getId() {
		return id;
	}

	public int getNowIntegeral() {
		return nowIntegeral;
	}

	public String getOperation() {
		return operation;
	}

	public String getPid() {
		return pid;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setHightIntegeral(String hightIntegeral) {
		this.hightIntegeral = hightIntegeral;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setNowIntegeral(int nowIntegeral) {
		this.nowIntegeral = nowIntegeral;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

}
