/*
 * Holds one second-level column: its id and name, the content items loaded into it, and
 * per-channel state for loading and showing them. Both constructors create an empty videoList and
 * imageCache, so neither is null at first.
 */
package com.zalsalin.questionnaire.bean.video;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

//一个二级栏目(频道)
public class Channel{
	public String newchannelid;//栏目ID 
	public String channelname;//栏目名             
	public ArrayList<ContentDomain> videoList;
	/**
	 * Starts at -1, before any total has been stored.
	 */
	public int totalVideo = -1;
	public String url;
	public String albumurl;
	//item 图片缓存
	public HashMap<String, SoftReference<Drawable>> imageCache;
	//当前正在刷新列表
	public boolean isFetching;
	
	public Channel(String newchannelid){
		this.newchannelid = newchannelid;
		videoList = new ArrayList<ContentDomain>();
		imageCache = new HashMap<String, SoftReference<Drawable>>();
		
	}

	public Channel(String channelname, String newchannelid){
		this.newchannelid = newchannelid;
		this.channelname = channelname;
		videoList = new ArrayList<ContentDomain>();
		imageCache = new HashMap<String, SoftReference<Drawable>>();

	}
}
