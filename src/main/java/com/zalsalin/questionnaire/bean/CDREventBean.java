/*
 * Holds the fields of one recorded app event as plain properties, with a getter and setter for
 * each and no logic or validation. All values except id are strings.
 */
package com.zalsalin.questionnaire.bean;

/**
 * Each field stays null, or 0 for id, until its setter runs, and nothing here checks for missing
 * values.
 */
public class CDREventBean {
	private String activeId;
	private String appType;
	private String basestationInfo;
	private String cdr;
	/**
	 * The duration is a string, so any arithmetic on it needs parsing by the caller.
	 */
	private String duration;
	private String eventTS;
	private String eventType;
	private String gps;
	/**
	 * The ...Milli fields are strings too, and comparing them as text orders them by character,
	 * not by value, unless they have equal length. For example, "999" sorts after "1000".
	 */
	private String homepagetimeMilli;
	/**
	 * The id is the only numeric field; it reads 0 when never set, which can't be told apart from
	 * a real 0.
	 */
	private int id;
	private String inpagetimeMilli;
	private String qid;
	private String quittimeMilli;
	private String reason;
	/**
	 * The accessors keep this spelling, getSharrType and setSharrType, and any mapping by property
	 * name depends on it.
	 */
	private String sharrType;
	private String siteId;
	private String snsType;
	private String starttimeMilli;
	/**
	 * The accessors are getUserID and setUserID, with a capital ID, which name-based mapping must
	 * match.
	 */
	private String userID;
	public String getActiveId() {
		return activeId;
	}
	public String getAppType() {
		return appType;
	}
	public String getBasestationInfo() {
		return basestationInfo;
	}
	public String getCdr() {
		return cdr;
	}
	public String getDuration() {
		return duration;
	}
	public String getEventTS() {
		return eventTS;
	}
	public String getEventType() {
		return eventType;
	}
	public String getGps() {
		return gps;
	}
	public String getHomepagetimeMilli() {
		return homepagetimeMilli;
	}
	public int getId() {
		return id;
	}
	public String getInpagetimeMilli() {
		return inpagetimeMilli;
	}
	public String getQid() {
		return qid;
	}
	public String getQuittimeMilli() {
		return quittimeMilli;
	}
	public String getReason() {
		return reason;
	}
	public String getSharrType() {
		return sharrType;
	}
	public String getSiteId() {
		return siteId;
	}
	public String getSnsType() {
		return snsType;
	}
	public String getStarttimeMilli() {
		return starttimeMilli;
	}
	public String getUserID() {
		return userID;
	}
	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public void setBasestationInfo(String basestationInfo) {
		this.basestationInfo = basestationInfo;
	}
	public void setCdr(String cdr) {
		this.cdr = cdr;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setEventTS(String eventTS) {
		this.eventTS = eventTS;
	}
	public void setEventType(String eventType) {
		this.eventType = eventType;
	}
	public void setGps(String gps) {
		this.gps = gps;
	}
	public void setHomepagetimeMilli(String homepagetimeMilli) {
		this.homepagetimeMilli = homepagetimeMilli;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setInpagetimeMilli(String inpagetimeMilli) {
		this.inpagetimeMilli = inpagetimeMilli;
	}
	public void setQid(String qid) {
		this.qid = qid;
	}
	public void setQuittimeMilli(String quittimeMilli) {
		this.quittimeMilli = quittimeMilli;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public void setSharrType(String sharrType) {
		this.sharrType = sharrType;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public void setSnsType(String snsType) {
		this.snsType = snsType;
	}
	public void setStarttimeMilli(String starttimeMilli) {
		this.starttimeMilli = starttimeMilli;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	
	
	
}
