package com.bramevan.android;

import android.graphics.Bitmap;

/**
 * Manages a re-usable soft cache of a single bitmap.
 */
class BitmapCache extends SoftReferenceThreadLocal<Bitmap> {
    /**
     * No bitmap is cached until one is set.
     */
    @Override
    protected Bitmap initialValue() {
        return null;
    }
}
