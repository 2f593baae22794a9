/*
 * Sign-up details for an activity, written through setters only; since there are no getters, the
 * fields are read only by code that accesses them directly, such as a serializer.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 活动报名信息：Gson 写成 submit 的请求，字段名即 JSON 的键。
 */
public class User {
	private String deviceId;
	private Integer activityId;
	private String address;
	private String name;
	private String phoneNumber;
	private String email;

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setActivityId(Integer activityId) {
		this.activityId = activityId;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
