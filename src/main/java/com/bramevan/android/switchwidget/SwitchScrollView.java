package com.bramevan.android.switchwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroll container of the switch settings screen (id switch_scrollview).
 */
public class SwitchScrollView extends ScrollView {
	/**
	 * Adds nothing to ScrollView and behaves exactly like it.
	 */
	public SwitchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
