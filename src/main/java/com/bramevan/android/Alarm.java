package com.bramevan.android;

import android.os.Handler;

/**
 * Calls its listener once the time set by setAlarm has passed, unless cancelled before.
 */
public class Alarm implements Runnable {
	private final Handler mHandler = new Handler();
	private OnAlarmListener mListener;
	private boolean mPending;

	public void setOnAlarmListener(OnAlarmListener listener) {
		mListener = listener;
	}

	public void setAlarm(long millisecondsInFuture) {
		cancelAlarm();
		mPending = true;
		mHandler.postDelayed(this, millisecondsInFuture);
	}

	public void cancelAlarm() {
		mHandler.removeCallbacks(this);
		mPending = false;
	}

	public boolean alarmPending() {
		return mPending;
	}

	public void run() {
		mPending = false;
		if (mListener != null) {
			mListener.onAlarm(this);
		}
	}
}
