package com.bramevan.android;

import android.graphics.Rect;

/**
 * Interface for objects that want to be informed about their insets at runtime
 */
public interface Insettable {
    /**
     * Called with the current insets whenever they are known or change.
     */
    public void setInsets(Rect insets);
}
