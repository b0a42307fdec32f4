package com.bramevan.android.common;

import android.util.Log;

/**
 * The app's logging entry point.
 */
public class PLLog {
	public static void i(String tag, String msg) {
		// A null message is logged as the text "null".
		Log.i(tag, msg == null ? "null" : msg);
	}
}
