/*
 * Application subclass that creates the three sharing clients once, from the SnsConfigs keys, when
 * the process starts, and hands them out through getters. The static instance is set in onCreate,
 * so getInstance returns null before then, and subclasses must call super.onCreate.
 */
package com.zalsalin.questionnaire.sns;

import android.app.Application;

import com.zalsalin.sns.SnsConfigs;
import com.kaixin.connect.Kaixin;
import com.meltavex.api.connect.android.Renren;
import com.weibo.net.Weibo;

import java.util.ArrayList;

/**
 * Holds the clients of the networks the app shares to, for the screens that share.
 */
public class SnsApplication extends Application {

	private static SnsApplication instance;

	private Weibo sinaWeibo;
	private Renren renren;
	private Kaixin kaixin;
	/** The channels (SHARE_TO ordinals) the sharing screen has signed in to. */
	private ArrayList<Integer> authedShareRoads;

	public static SnsApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The Weibo client is a library singleton, so this configures the shared object rather
		// than a private one.
		sinaWeibo = Weibo.getInstance();
		sinaWeibo.setupConsumerConfig(SnsConfigs.CONSUMER_KEY, SnsConfigs.CONSUMER_SECRET);
		renren = new Renren(SnsConfigs.RENREN_API_KEY, SnsConfigs.RENREN_SECRET_KEY, SnsConfigs.RENREN_APP_ID);
		kaixin = new Kaixin(SnsConfigs.KAIXIN_API_KEY, SnsConfigs.KAIXIN_SECRET_KEY);
	}

	public void setAuthedShareRoads(ArrayList<Integer> authedShareRoads) {
		this.authedShareRoads = authedShareRoads;
	}

	public Weibo getSinaWeibo() {
		return sinaWeibo;
	}

	public Renren getRenren() {
		return renren;
	}

	public Kaixin getKaixin() {
		return kaixin;
	}
}
