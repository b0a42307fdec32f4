package com.bramevan.android;

import android.graphics.Canvas;

/**
 * Manages a re-usable soft cache of a Canvas.
 */
class CanvasCache extends SoftReferenceThreadLocal<Canvas> {
    /**
     * Each thread gets its own Canvas.
     */
    @Override
    protected Canvas initialValue() {
        return new Canvas();
    }
}
