/*
 * Holds an id and a count as ints, both 0 until their setters run, with no logic beyond get and
 * set.
 */
package com.zalsalin.questionnaire.bean;

public class Prop {
	private int propCount;

	private int id;

	public int getId() {
		return id;
	}

	public int getPropCount() {
		return propCount;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPropCount(int propCount) {
		this.propCount = propCount;
	}
	

}
