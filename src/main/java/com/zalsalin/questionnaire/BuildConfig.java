package com.zalsalin.questionnaire;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
