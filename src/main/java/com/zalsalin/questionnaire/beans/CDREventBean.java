/*
 * Holds one CDR event record, with every field, including times and durations, stored as a private
 * String.
 */
package com.zalsalin.questionnaire.beans;

public class CDREventBean {
	private String imei;
	private String gps;
	private String basestationInfo;
	private String siteId;
	private String snsType;
	private String shareMilli;
	private String sharrType;
	/**
	 * Times are kept as text, so ordering or arithmetic on them needs parsing first.
	 */
	private String starttimeMilli;// 活动开始时间
	private String homepagetimeMilli;// 首页时间
	private String quittimeMilli;// 退出时间
	private String inpagetimeMilli;// 页面停留时间
	private String userID;
	private String reason;
	private String nickName;
	private String duration;
	private String activeId;
	private String qid;
	private String appType;// 调查问卷的类型，抽奖，还是投票，还是其他
	private String eventTS;// 			CDR 生成的时间戳
	private String eventType;// ”001”-用户参加问答，”002”-胜利集结码，”  003”-好友信息获取， ”004”- 开机，”005”- 退出程序， ”006”- 点击广告
}
