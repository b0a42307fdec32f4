package com.bramevan.android;

import android.app.Activity;
import android.os.Bundle;

import com.bramevan.android.utils.StatisticUtils;

/**
 * Starts true so the flag reads destroyed until onCreate runs; onDestroy sets it again.
 */
public class PopActivity extends Activity {

	public boolean hasDestroyed = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hasDestroyed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatisticUtils.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticUtils.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hasDestroyed = true;
	}

}
