/*
 * Common fields of a content item, with plain getters and setters; it is Serializable, so it can
 * travel in an Intent or be written to a stream.
 */
package com.zalsalin.questionnaire.bean.video;

import java.io.Serializable;

//内容(专辑等)的公共属性
public class ContentDomain implements Serializable {
	/**
	 * Keeping this at 1 lets copies that were stored or passed earlier still be read after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private int id;//内容ID
	private String name;//名称
	private String image_url;//图片地址
	private String description;//简介

	public ContentDomain() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
