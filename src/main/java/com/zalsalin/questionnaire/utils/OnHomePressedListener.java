/*
 * Callback contract for reacting to a short or a long press of the Home key.
 */
package com.zalsalin.questionnaire.utils;

public interface OnHomePressedListener {
	public void onHomePressed();
	public void onHomeLongPressed();
}
