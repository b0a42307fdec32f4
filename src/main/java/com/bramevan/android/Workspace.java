/*
 * A ViewGroup that lays its CellLayout pages side by side, each one view-width wide, and shows one
 * page through the horizontal scroll offset. A horizontal drag past the touch slop scrolls with
 * the finger. On release, snapToPage picks the current, next or previous page. Widget host views
 * that register through mPageMoveListener are told when their page leaves the screen or comes onto
 * it. This happens only on a real page change.
 */
package com.bramevan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The home screen's pages (CellLayouts), side by side; a horizontal swipe moves to the next or the
 * previous page.
 */
public class Workspace extends ViewGroup {

	/** Takes the host views of widgets that want to hear of page changes. */
	public interface CmaWidgetPageMoveListener {
		void addHostView(CmaWidgetHostView hostView);
	}

	/** Whether a touch above the open menu may close it. */
	public static boolean sIsNeedHideMenu = true;

	/**
	 * This index is the single source of the scroll position: snapToPage, drag scrolling and
	 * onLayout all compute the offset as mCurrentPage * width.
	 */
	private int mCurrentPage;
	private float mDownX;
	private final int mTouchSlop;
	private final ArrayList<CmaWidgetHostView> mHostViews = new ArrayList<CmaWidgetHostView>();

	final CmaWidgetPageMoveListener mPageMoveListener = new CmaWidgetPageMoveListener() {
		public void addHostView(CmaWidgetHostView hostView) {
			// Registering the same host view twice keeps one entry, so it gets one callback per
			// page change.
			if (!mHostViews.contains(hostView)) {
				mHostViews.add(hostView);
			}
		}
	};

	public Workspace(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	void removeHostView(CmaWidgetHostView hostView) {
		mHostViews.remove(hostView);
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public CellLayout getCurrentDropLayout() {
		return (CellLayout) getChildAt(mCurrentPage);
	}

	/**
	 * Makes the page current and tells the widgets on it that it became visible.
	 */
	public void snapToPage(int page) {
		// Clamps to 0..childCount-1; with no pages the index becomes 0. For example, page 7 with 5
		// pages becomes 4.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int oldPage = mCurrentPage;
		mCurrentPage = page;
		// The scroll is set even when the page does not change, so a released drag springs back to
		// the current page.
		scrollTo(page * getWidth(), 0);
		if (page == oldPage) {
			return;
		}
		// The loop works on a copy, so a callback that calls removeHostView does not change the
		// list being iterated.
		for (CmaWidgetHostView hostView : new ArrayList<CmaWidgetHostView>(mHostViews)) {
			if (hostView.getPage() == oldPage) {
				hostView.onPageInvisible(page, oldPage);
			} else if (hostView.getPage() == page) {
				hostView.onPageVisible(page, hostView.getPage());
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		}
		// Only a horizontal move beyond the slop takes the gesture from the page's children.
		return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// dx is measured from the down X seen by onInterceptTouchEvent or by the DOWN case below.
		float dx = ev.getX() - mDownX;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging left gives a negative dx and so a larger offset, showing the next page.
			scrollTo((int) (mCurrentPage * getWidth() - dx), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int page = mCurrentPage;
			// The page moves only past a quarter of the width. For example, at width 1080 a dx of
			// -300 exceeds 270 and goes to the next page; -200 snaps back.
			if (Math.abs(dx) > getWidth() / 4) {
				page += dx < 0 ? 1 : -1;
			}
			snapToPage(page);
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec);
		int h = MeasureSpec.getSize(heightSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Every page gets exactly the workspace's own size.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Page i spans i*w to (i+1)*w, so an offset of page*w shows exactly that page.
			child.layout(i * w, 0, (i + 1) * w, b - t);
		}
		// This re-aligns the offset with the current page after a size change moves the page
		// edges.
		scrollTo(mCurrentPage * w, 0);
	}
}
