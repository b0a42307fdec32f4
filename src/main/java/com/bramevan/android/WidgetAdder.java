/*
 * Empty activity with no behaviour beyond what Activity itself provides.
 */
package com.bramevan.android;

import android.app.Activity;

public class WidgetAdder extends Activity {
}
