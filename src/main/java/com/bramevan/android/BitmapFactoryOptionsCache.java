package com.bramevan.android;

import android.graphics.BitmapFactory;

/**
 * Manages a re-usable soft cache of a BitmapFactory.Options object.
 */
class BitmapFactoryOptionsCache extends SoftReferenceThreadLocal<BitmapFactory.Options> {
    /**
     * Each thread starts with its own fresh Options object.
     */
    @Override
    protected BitmapFactory.Options initialValue() {
        return new BitmapFactory.Options();
    }
}
