/*
 * A Paint cache whose initialValue returns null instead of a new Paint.
 */
package com.bramevan.android;

import android.graphics.Paint;

class PaintCache extends SoftReferenceThreadLocal<Paint> {
    protected Paint initialValue() {
        return null;
    }
}
