/*
 * Keeps the application context in a static field and hands out one lazily built instance.
 * setApplicationContext must run before the first getInstance, because the constructor throws
 * without a context. The constructor also sets Utilities' icon width and height from the system
 * app icon size. onTerminate drops the instance, so the next getInstance builds a new one.
 */
package com.bramevan.android;

import android.content.Context;

/**
 * Process-wide state of the launcher: the application context and the icon size.
 */
public class LauncherAppState {
	private static Context sContext;
	private static LauncherAppState INSTANCE;

	public static void setApplicationContext(Context context) {
		// Only the application context is kept, so the static field does not hold an Activity.
		sContext = context.getApplicationContext();
	}

	public static LauncherAppState getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new LauncherAppState();
		}
		return INSTANCE;
	}

	private LauncherAppState() {
		if (sContext == null) {
			throw new IllegalStateException("setApplicationContext() must be called first");
		}
		// Both icon dimensions get the same square size from android.R.dimen.app_icon_size.
		Utilities.sIconWidth = Utilities.sIconHeight =
				sContext.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
	}

	public Context getContext() {
		return sContext;
	}

	public void onTerminate() {
		INSTANCE = null;
	}
}
