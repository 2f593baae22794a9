/*
 * Holds one album's metadata as public fields, with its poster URLs and one SingleVideoInfo per
 * episode. As a ContentDomain it can sit in a Channel's videoList, and it is Serializable so it
 * can be passed as a whole object.
 */
package com.zalsalin.questionnaire.bean.video;

import java.io.Serializable;
import java.util.ArrayList;

//专辑
public class AlbumDomain extends ContentDomain implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String albumid;//专辑id 
	public float score;//评分
	public String click;//专辑点击量          
	public String director;//导演           
	public String actor;//演员            
	public String area;//地区             
	public String language;//语言       
	public String playtimes;//播放量
	public String releasedate;//上映日期         
	public String duration;//时长            
	public String image_ad;//角标           
	public String boxoffice;//票房             
	public String fav;//是否收藏  
	public int voteup;//顶的数量
	public int votedown;//踩的数量
	public String type;//专辑类型：1-多集电影；2-多集电视剧；3-一个分类下的现场直播；4-多集综艺；5----单个分类下的多个直播剧；6----单集电影；7---单集电视剧；8---一个分类下的单个直播；9---单集综艺
	public String exttype;//扩展类型：1----单集（分类下的多个豪华影院）；2--单集（分类下的多个直播）；3---栏目下分类；4---多个直播；5----多个回播   
	/**
	 * Both lists start empty rather than null, so callers can add to them or loop over them at
	 * once.
	 */
	public ArrayList<String> posters = new ArrayList<String>();
	public ArrayList<SingleVideoInfo> singleVideoInfos = new ArrayList<SingleVideoInfo>();
}
