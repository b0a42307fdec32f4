package com.bramevan.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
