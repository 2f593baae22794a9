/*
 * Wraps a SouHuMessage under user, whose only field is screen_name.
 */
package com.zalsalin.questionnaire.beans;

public class SouHuInfo {
	public SouHuMessage user;
}
