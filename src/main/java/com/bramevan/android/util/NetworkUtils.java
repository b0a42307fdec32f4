package com.bramevan.android.util;

import com.bramevan.android.LauncherAppState;

/**
 * Network checks against the application context.
 */
public class NetworkUtils {
	public static boolean isNetworkAvailable() {
		// Throws IllegalStateException if setApplicationContext has not run before the first
		// instance.
		return Utils.isNetworkAvailable(LauncherAppState.getInstance().getContext());
	}
}
