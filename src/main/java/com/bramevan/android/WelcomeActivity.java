/*
 * Closes itself in onCreate by calling finish, so launching it shows nothing and returns at once.
 */
package com.bramevan.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Dummy activity of pop launcher
 */
public class WelcomeActivity extends Activity {
    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	finish();
    }
}
