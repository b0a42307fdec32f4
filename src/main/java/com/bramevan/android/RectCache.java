/*
 * Supplies a fresh empty Rect whenever the base class asks for an initial value.
 */
package com.bramevan.android;

import android.graphics.Rect;

class RectCache extends SoftReferenceThreadLocal<Rect> {

	@Override
	protected Rect initialValue() {
		return new Rect();
	}
}
