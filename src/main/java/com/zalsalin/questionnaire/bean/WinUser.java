/*
 * Holds a winner's name and phone as strings, both null until set, with no logic beyond get and
 * set.
 */
package com.zalsalin.questionnaire.bean;

public class WinUser {
	private String winnerName;
	private String winnerPhone;
	
	public String getWinnerName() {
		return winnerName;
	}
	public String getWinnerPhone() {
		return winnerPhone;
	}
	public void setWinnerName(String winnerName) {
		this.winnerName = winnerName;
	}
	public void setWinnerPhone(String winnerPhone) {
		this.winnerPhone = winnerPhone;
	}

	
}
