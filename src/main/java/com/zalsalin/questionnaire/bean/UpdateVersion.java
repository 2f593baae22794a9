/*
 * Holds six strings describing an available version (name, type, path, description, file size and
 * server time) with getters, setters and a toString.
 */
package com.zalsalin.questionnaire.bean;

/**
 * 升级版本
 * 
 */
public class UpdateVersion {

	private String versionnumber;// 远程版本名称

	private String type;// 类型

	private String path;// 下载路径

	private String description;// 下载描述信息

	/**
	 * The file size is text, so showing or comparing it as a number needs parsing by the caller.
	 */
	private String filesize;// 文件大小

	private String servertime;// 服务器时间

	public String getDescription() {
		return description;
	}

	public String getFilesize() {
		return filesize;
	}

	public String getPath() {
		return path;
	}

	public String getServertime() {
		return servertime;
	}

	public String getType() {
		return type;
	}

	public String getVersionnumber() {
		return versionnumber;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setServertime(String servertime) {
		this.servertime = servertime;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVersionnumber(String versionnumber) {
		this.versionnumber = versionnumber;
	}

	/**
	 * Prints the fields in declaration order; any field left unset prints as "null".
	 */
	@Override
	public String toString() {
		return "UpdateVersion [versionnumber=" + versionnumber + ", type="
				+ type + ", path=" + path + ", description=" + description
				+ ", filesize=" + filesize + ", servertime=" + servertime + "]";
	}

}
