/*
 * Holds a single public name string with no other state.
 */
package com.zalsalin.questionnaire.beans;

public class RenRenInfo {
	public String name;
}
