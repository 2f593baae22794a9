/*
 * Names one playable variant of an episode, with its URL and code.
 */
package com.zalsalin.questionnaire.bean.video;

import java.io.Serializable;

public class VideoDefinition implements Serializable{
	public String definitionName;
	public String definitionUrl;
	public String definitioncode;
}
