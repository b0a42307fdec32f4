/*
 * A FrameLayout that scrolls its single child vertically. Its height is measured without limit, so
 * the child may be taller than the view. scrollTo clamps every scroll between -scrollYOffset and
 * the child's overflow. Touch handling takes over a gesture once it has moved past the touch slop
 * vertically. Each later move then scrolls by the finger's movement since the last event.
 */
package com.bramevan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Vertical scroll container of one child; the content can be pulled down up to scrollYOffset
 * pixels past its top (scrollY down to -scrollYOffset).
 */
public class OverScrollView extends FrameLayout {
	/**
	 * Set by subclasses or callers; 0 means no pull past the top.
	 */
	protected int scrollYOffset;
	private final int mTouchSlop;
	private float mDownY;
	private float mLastY;

	public OverScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
		int childWidthSpec = getChildMeasureSpec(widthSpec,
				getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin + widthUsed, lp.width);
		// The width follows the parent spec. The height is UNSPECIFIED, so the child takes its
		// full content height, and that height sets the scroll range.
		child.measure(childWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	public void scrollTo(int x, int y) {
		View child = getChildAt(0);
		// For example, with a 1500 px child, a 1000 px view and scrollYOffset 200, y is clamped to
		// -200..500. Without a child the range is -scrollYOffset..0.
		int max = child == null ? 0 : Math.max(0, child.getHeight() - getHeight());
		// Calls through scrollBy land here too, so touch scrolling cannot leave this range.
		super.scrollTo(x, Math.max(-scrollYOffset, Math.min(y, max)));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down position is the reference for both the slop test and the first scroll
			// delta.
			mDownY = mLastY = ev.getY();
		}
		// Only a vertical move beyond the slop steals the gesture from children; taps and
		// horizontal moves pass through.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mDownY) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Last minus current Y: dragging the finger down 30 px scrolls by -30, so the content
			// follows the finger and can enter the pulled-down area.
			scrollBy(0, (int) (mLastY - ev.getY()));
		}
		// This is updated on every event, including a DOWN that reaches this view directly, so
		// each move is measured from the previous event.
		mLastY = ev.getY();
		return true;
	}
}
