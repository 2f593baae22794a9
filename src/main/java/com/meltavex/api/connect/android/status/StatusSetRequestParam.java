/*
 * Builds the parameters for setting a status text of at most 200 characters. getParams rejects a
 * null or empty status with code -1. It rejects an over-long one with code -3, using checkFeed,
 * which returns a bit flag. trunc can be called beforehand to shorten the text so the check
 * passes. Only the method name and the status go into the request, and only the status goes into a
 * parcel.
 */
package com.meltavex.api.connect.android.status;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.api.connect.android.common.RequestParam;
import com.meltavex.api.connect.android.exception.RenrenException;

/**
 * StatusSetRequestParam
 * 发布一条人人网状态
 */
public class StatusSetRequestParam extends RequestParam implements Parcelable {

	/*****************************
	 * feed异常代码 0x00000010 状态长度过长
	 ***************************/
	public static final int STATUS_TOO_LONG = 0x00000010;
	/**
	 * This is checkFeed's result when every check passes; each failing check ORs in its own bit,
	 * such as STATUS_TOO_LONG.
	 */
	public static final int NORMAL_LENGTH = 0x00000000;
	private final static int STATUS_MAX_LENGTH = 200;
	private static final String METHOD = "status.set";
	private String status;
	private String place_id = "";

	/**
	 * 发布一条人人网状态
	 * 
	 * @param status
	 *            ： 状态内容，不能超过200个字符
	 */
	public StatusSetRequestParam(String status) {
		this.status = status;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		Bundle bundle = new Bundle();

		if (status != null) {
			bundle.putString("status", this.status);
		}
		// Only status is written to the parcel. place_id is not.
		dest.writeBundle(bundle);
	}
 
	@Override
	public Bundle getParams() throws RenrenException {
		if (status == null || status.length() == 0) {
			String errorMsg = "Required parameter could not be null.";
			throw new RenrenException(-1, errorMsg, errorMsg);
		}

		// A status over 200 characters throws code -3. Call trunc() first to cut it down to the
		// limit.
		if (checkFeed() != NORMAL_LENGTH) {
			String errorMsg = "Some parameter is illegal for feed.";
			throw new RenrenException(-3, errorMsg, errorMsg);
		}

		Bundle params = new Bundle();
		params.putString("method", METHOD);

		if (status != null) {
			params.putString("status",this.status);
		}

		return params;
	}

	/*********************************
	 * 名称：checkFeed 描述：判断Feed各项参数是否合法
	 */
	private int checkFeed() {
		// The flag starts at zero, so any nonzero result means at least one check failed;
		// getParams compares only against NORMAL_LENGTH, not against which bit is set.
		int flag = NORMAL_LENGTH;

		// Returns 0 when the length is within the limit, or 0x10 when it is longer than
		// STATUS_MAX_LENGTH.
		if (this.status != null && this.status.length() > STATUS_MAX_LENGTH) {
			flag |= STATUS_TOO_LONG;
		}

		return flag;
	}

	/**
	 * Changes the stored status in place; a null status, or one of 200 units or fewer, is left as
	 * it is.
	 */
	public void trunc() {
		if (this.status != null && this.status.length() > STATUS_MAX_LENGTH) {
			// Length counts UTF-16 units. For example, a 250-unit status keeps units 0 to 199.
			this.status = this.status.substring(0, STATUS_MAX_LENGTH);
		}
	}

}
