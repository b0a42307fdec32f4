package com.bramevan.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * Carries a picture of a view under the finger across the drag layer and hands it to the drop
 * target on release.
 */
public class DragController {
	private final Launcher mLauncher;
	private DropTarget.DragObject mDragObject;
	private int mOffsetX;
	private int mOffsetY;

	public DragController(Launcher launcher) {
		mLauncher = launcher;
	}

	public Bitmap createViewBitmap(View v) {
		// At least 1 by 1, since a bitmap can't have a zero side, as for a view not yet laid out.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Undoes the view's scroll so its visible part lands in the bitmap.
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		c.setBitmap(null);
		return b;
	}

	/**
	 * Starts dragging v, whose picture follows the finger from the point (x, y) of the drag layer.
	 */
	public void startDrag(View v, DragSource source, Object dragInfo, int x, int y) {
		DragLayer dragLayer = mLauncher.getDragLayer();
		int[] loc = new int[2];
		dragLayer.getLocationInDragLayer(v, loc);
		// Distance from the view's corner to the finger, kept so the picture doesn't jump to put
		// its corner under the finger.
		mOffsetX = x - loc[0];
		mOffsetY = y - loc[1];
		ImageView dragView = new ImageView(mLauncher);
		dragView.setImageBitmap(createViewBitmap(v));
		dragLayer.addView(dragView, new DragLayer.LayoutParams(v.getWidth(), v.getHeight()));
		mDragObject = new DropTarget.DragObject();
		mDragObject.dragView = dragView;
		mDragObject.dragInfo = dragInfo;
		mDragObject.dragSource = source;
		onMove(x, y);
	}

	public boolean isDragging() {
		return mDragObject != null;
	}

	void onMove(int x, int y) {
		mDragObject.x = x;
		mDragObject.y = y;
		mDragObject.dragView.setTranslationX(x - mOffsetX);
		mDragObject.dragView.setTranslationY(y - mOffsetY);
	}

	/**
	 * Ends the drag at the last point; the target, if any, takes the drop.
	 */
	void endDrag(DropTarget target) {
		DropTarget.DragObject d = mDragObject;
		// Cleared first so isDragging is false while the target and source handle the drop.
		mDragObject = null;
		mLauncher.getDragLayer().removeView(d.dragView);
		if (target != null) {
			target.onDrop(d);
		}
		// The source is always told, with success false when there is no target.
		d.dragSource.onDropCompleted((View) target, d, target != null, false);
	}
}
