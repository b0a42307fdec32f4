/*
 * Stand-in for Umeng's analytics SDK (com.umeng.analytics.MobclickAgent), which is not served
 * by any public registry. Written from the calls in utils/StatisticUtils: instead of sending
 * events to Umeng it records them in memory and in the log.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static final List<String> sEvents = new ArrayList<String>();
	private static long sResumedAt;

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		record("event " + eventId + " " + map);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
		record("event " + eventId + " " + map + " value=" + value);
	}

	public static void onResume(Context context) {
		sResumedAt = System.currentTimeMillis();
		record("resume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		long shown = sResumedAt == 0 ? 0 : System.currentTimeMillis() - sResumedAt;
		sResumedAt = 0;
		record("pause " + context.getClass().getName() + " after " + shown + "ms");
	}

	/** The entries recorded so far, oldest first. */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(sEvents);
	}

	private static synchronized void record(String entry) {
		// Unlike Umeng's SDK, which uploads events, this keeps only the newest 1000 entries in
		// memory.
		if (sEvents.size() >= 1000) sEvents.remove(0);
		sEvents.add(entry);
		Log.i(TAG, entry);
	}
}
