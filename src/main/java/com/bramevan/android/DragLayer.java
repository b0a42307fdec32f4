/*
 * Takes over touch handling while a DragController drag runs. During a drag, every touch is
 * intercepted and each move updates the dragged picture and the open folder's scroller. On
 * release, the drag goes to the open folder if the finger is inside it. With no drag, a press
 * outside the open folder closes it.
 */
package com.bramevan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Root view of the launcher; while a drag runs it takes all touches and moves the drag.
 */
public class DragLayer extends FrameLayout {
	private DragController mDragController;
	private Folder mFolder;

	public DragLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	void setup(DragController controller) {
		mDragController = controller;
	}

	void setOpenFolder(Folder folder) {
		mFolder = folder;
	}

	/**
	 * Writes the position of the descendant's top left corner in this layer's coordinates.
	 */
	public void getLocationInDragLayer(View descendant, int[] loc) {
		// Walks up from the descendant, adding each view's left, top and translation and
		// subtracting the scroll of each parent other than this layer. A view at left 10 inside a
		// parent at left 50 that is scrolled down by 30 gives (60, -30).
		int x = 0;
		int y = 0;
		View v = descendant;
		while (v != this && v != null) {
			x += v.getLeft() + (int) v.getTranslationX();
			y += v.getTop() + (int) v.getTranslationY();
			// If the chain leaves the view tree before reaching this layer, the sum so far is used
			// as it stands.
			if (!(v.getParent() instanceof View)) {
				break;
			}
			v = (View) v.getParent();
			if (v != this) {
				x -= v.getScrollX();
				y -= v.getScrollY();
			}
		}
		loc[0] = x;
		loc[1] = y;
	}

	private boolean isInside(View v, int x, int y) {
		int[] loc = new int[2];
		getLocationInDragLayer(v, loc);
		return x >= loc[0] && x < loc[0] + v.getWidth() && y >= loc[1] && y < loc[1] + v.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// During a drag, every event is taken here, so pages and icons do not react to the moving
		// finger.
		if (mDragController != null && mDragController.isDragging()) {
			return true;
		}
		// A touch outside the open folder closes it.
		if (mFolder != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& !isInside(mFolder, (int) ev.getX(), (int) ev.getY())) {
			((Launcher) getContext()).closeFolder();
			// The press that closes the folder is consumed, so it does not also reach the view
			// below.
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragController == null || !mDragController.isDragging()) {
			return super.onTouchEvent(ev);
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// Only the open folder accepts drops; a release anywhere else ends the drag with no
		// target.
		DropTarget target = mFolder != null && isInside(mFolder, x, y) ? mFolder : null;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragController.onMove(x, y);
			if (mFolder != null) {
				mFolder.getScroller().touchInDragLayer(x, y, target);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragController.onMove(x, y);
			if (mFolder != null) {
				mFolder.getScroller().cancelScroll();
			}
			// A cancel ends the drag with no target, so nothing is dropped.
			mDragController.endDrag(ev.getAction() == MotionEvent.ACTION_UP ? target : null);
			break;
		}
		return true;
	}
}
