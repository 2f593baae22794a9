/*
 * Holds five strings (channelcode, imei, productcode, system and version), each null until set,
 * with no validation of their format.
 */
package com.zalsalin.questionnaire.bean;

public class Version {

	private String channelcode;

	private String imei;

	private String productcode;

	private String system;

	private String version;

	public String getChannelcode() {
		return channelcode;
	}

	public String getImei() {
		return imei;
	}

	public String getProductcode() {
		return productcode;
	}

	public String getSystem() {
		return system;
	}

	public String getVersion() {
		return version;
	}

	public void setChannelcode(String channelcode) {
		this.channelcode = channelcode;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}

	public void setSystem(String system) {
		this.system = system;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
