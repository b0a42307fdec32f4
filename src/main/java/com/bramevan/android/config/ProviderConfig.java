/*
 * Holds the authority string that identifies the settings ContentProvider.
 */
package com.bramevan.android.config;

/**
 * Config for ContentProvider.
 */
public class ProviderConfig {

    public static final String AUTHORITY = "com.bramevan.android.settings";
}
