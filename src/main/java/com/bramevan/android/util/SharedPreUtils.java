package com.bramevan.android.util;

import android.content.Context;

/**
 * String values kept in a named SharedPreferences file.
 */
public class SharedPreUtils {
	/** The stored value, or null when the key was never written. */
	public static String getString(Context context, String file, String key) {
		// Private to this app; each file name is its own store.
		return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	public static void putString(Context context, String file, String key, String value) {
		// commit() blocks until the file is written.
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
