/*
 * A serializable tree node that links up to its parent and down to its children.
 */
package com.zalsalin.questionnaire.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class ColumnEntity implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String businesscode;
	public String poster;
	public String localposter;
	public String title;
	public ColumnEntity parent;
	public boolean isHasChildren;// 是否有子节点
	public String type;
	/**
	 * Starts empty rather than null, so children can be added directly.
	 */
	public ArrayList<ColumnEntity> childrens = new ArrayList<ColumnEntity>();
}
