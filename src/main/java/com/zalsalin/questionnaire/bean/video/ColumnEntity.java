/*
 * Forms a column tree: each node keeps its children in childrens and a back link to its parent,
 * and the whole tree is Serializable.
 */
package com.zalsalin.questionnaire.bean.video;

import java.io.Serializable;
import java.util.ArrayList;

public class ColumnEntity implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;//栏目ID
	public String title;//栏目名
	public boolean isHasChildren;//是否含有二级栏目
	public String poster;
	public String localposter;
	public String businesscode;
	public String type;//栏目类型（0-标准回播，1-栏目）
	public ArrayList<ColumnEntity> childrens = new ArrayList<ColumnEntity>();
	public ColumnEntity parent;

}
