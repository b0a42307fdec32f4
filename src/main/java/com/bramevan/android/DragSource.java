package com.bramevan.android;

import android.view.View;

/**
 * Interface defining an object that can originate a drag.
 */
public interface DragSource {
    /**
     * Used to determine whether the dragged item can be flung to delete
     */
    boolean supportsFlingToDelete();

    /**
     * Used to determine if the drag can be deleted at all
     */
    boolean supportsDeleteDropTarget();

    /**
     * Used to determine whether to show an app info drop target
     */
    boolean supportsAppInfoDropTarget();

	/**
	 * @return dragged icon view intrinsic scale factor
	 */
	float getIntrinsicIconScaleFactor();

    /**
     * Called once a fling-to-delete has finished.
     */
    void onFlingToDeleteCompleted();

    /**
     * If the drag ends with some action other than a flingToDelete, then this method is called.
     */
    void onDropCompleted(View target, DropTarget.DragObject d, boolean success,boolean deferDeleteOp);
}
