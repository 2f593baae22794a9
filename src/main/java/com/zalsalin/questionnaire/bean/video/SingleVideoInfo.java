/*
 * Describes one episode of an album, with a VideoDefinition for each playable variant and its URL.
 */
package com.zalsalin.questionnaire.bean.video;

import java.io.Serializable;
import java.util.ArrayList;

public class SingleVideoInfo implements Serializable{
	public String playtimes;//单集：播放量
	public String videoname;//视频名字
	public String duration;//单集：时长
	public String detail_image_url;//单集：缩略图
	public ArrayList<VideoDefinition> definitions = new ArrayList<VideoDefinition>();
}
