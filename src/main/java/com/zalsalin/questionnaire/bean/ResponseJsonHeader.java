/*
 * Carries values read from a response header: device and equipment ids, flag, isJoined, timestamp
 * and updateStatus, all stored as strings with plain getters and setters.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 返回头部，分析json
 * 
 *
 */
public class ResponseJsonHeader {
	/**
	 * Every field, isJoined and timestamp included, is a String, so a caller that checks them
	 * compares text and parses numbers itself.
	 */
	private String deviceId;

	private String equipmentid;

	private String flag;

	private String isJoined;

	private String timestamp;

	private String updateStatus;

	public String getDeviceId() {
		return deviceId;
	}

	public String getEquipmentid() {
		return equipmentid;
	}

	public String getFlag() {
		return flag;
	}

	public String getIsJoined() {
		return isJoined;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getUpdateStatus() {
		return updateStatus;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setEquipmentid(String equipmentid) {
		this.equipmentid = equipmentid;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setIsJoined(String isJoined) {
		this.isJoined = isJoined;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setUpdateStatus(String updateStatus) {
		this.updateStatus = updateStatus;
	}

}
