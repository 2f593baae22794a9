/*
 * Holds a downloadable resource and its XML companion file, each as address, size and MD5 strings
 * in public fields, with a toString that prints all six.
 */
package com.zalsalin.questionnaire.download.bean;

public class ResouseBean {
	public String netAddress;
	public String fileSize;
	public String MD5;
	public String xmlAddress;
	public String xmlSize;
	public String xmlMD5;
	@Override
	public String toString() {
		return "ResouseBean [netaddress=" + netAddress + ", fileSize="
				+ fileSize + ", MD5=" + MD5 + ", xmlAddress=" + xmlAddress
				+ ", xmlSize=" + xmlSize + ", xmlMD5=" + xmlMD5 + "]";
	}
	
}
