/*
 * Locks the activity to portrait when it is created; subclasses that call super.onCreate keep that
 * lock.
 */
package com.bramevan.android;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * An activity that stays in portrait.
 */
public class FixeOrientationActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
}
