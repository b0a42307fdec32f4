package com.bramevan.android;

import android.app.Activity;

/*
 * 仅仅做个空实现.
 */
public class ToggleWeightWatcher extends Activity {
}
