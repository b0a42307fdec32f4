/*
 * Wraps exactly one child that implements ICmaWidgetLayer, passes page-visible calls to it, and
 * detects long presses on its own. When attached, it reads its page from the CellLayout two levels
 * up and registers with the page-move listener. The listener must therefore be set before
 * attachment, unless the child does not ask for page-change notices. On touch down it posts a
 * delayed long-press check, and on up or cancel it removes that check. Once a long press has
 * fired, the next event is intercepted, which takes the rest of the gesture from the child.
 */
package com.bramevan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 
 * CMA手机屏保widget相应的HostView,WidgetView如果需要监听Page切换的话，必须把自身挂在此类之下。
 * 
 */
public class CmaWidgetHostView extends FrameLayout {

	/**
	 * Set only by the two-argument constructor, which casts the context to Launcher; the
	 * one-argument constructor leaves it null.
	 */
	Launcher mlauncher;
	Workspace.CmaWidgetPageMoveListener mPageSwitchListener;
	/**
	 * Copied from the enclosing CellLayout's screenId in onAttachedToWindow; it stays 0 until
	 * then.
	 */
	private int mPage;
	public boolean isNotifyPageChange() {
		checkChildCount("isNotifyPageChange()");
		return ((ICmaWidgetLayer) this.getChildAt(0)).isNotifyPageChange();
	}
	
	public CmaWidgetHostView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mlauncher = (Launcher) context;
	}

	public CmaWidgetHostView(Context context) {
		super(context);
	}

	/**
	 * Enforces the one-child rule: throws RuntimeException when there is no child, naming the
	 * calling method, or when there is more than one.
	 */
	private void checkChildCount(String methodName) {
		int childCnt = getChildCount();
		if (childCnt == 0) {
			throw new RuntimeException("  if you do not add child view , please do not call " + methodName);
		}
		if (childCnt > 1) {
			throw new RuntimeException("  CmaWidgetHoseView have only 1 child view  ");
		}
	}

	public void onPageVisible(int currentWorkspacePage, int page) {
		checkChildCount("onPageVisible(int currentPage)");
		((ICmaWidgetLayer) this.getChildAt(0)).onPageVisible(currentWorkspacePage, page);
	}

	/**
	 * Does nothing; page-hidden events are not passed on to the child.
	 */
	public void onPageInvisible(int currentWorkspacePage, int pageBeforeMove) {

	}

	public int getPage() {
		return mPage;
	}

	public void setPageSwitchListener(Workspace.CmaWidgetPageMoveListener listener) {
		mPageSwitchListener = listener;
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// 获取此HostView所在CellLayout的screenId,即所在页面
		CellLayout cellLayout = (CellLayout) getParent().getParent();
		mPage = (int) (cellLayout.getCellInfo().screenId);
		// Without a listener, isNotifyPageChange also needs exactly one child, so attaching before
		// the child is added throws.
		if (mPageSwitchListener != null) {
			mPageSwitchListener.addHostView(this);
		} else {
			if (isNotifyPageChange()) {
				throw new RuntimeException(" the  CmaWidgetHoseView shold notify page change, but you do not have  mPageSwitchListener ,why ?? ");
			}
		}
	}

	private boolean mHasPerformedLongPress;
	private CheckForLongPress mPendingCheckForLongPress;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// Set when a long press fired during this gesture; intercepting steals the following
		// events from the child, and clearing the flag here makes it apply once.
		if (mHasPerformedLongPress) {
			mHasPerformedLongPress = false;
			intercept = true;
		} else {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				postCheckForLongClick();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mHasPerformedLongPress = false;
				if (mPendingCheckForLongPress != null) {
					this.removeCallbacks(mPendingCheckForLongPress);
				}
				break;
			}
		}
		return intercept;
	}

	/**
	 * Reuses one runnable and records the window attach count, so a check that runs after a detach
	 * and reattach is ignored. It is posted after the system long-press timeout.
	 */
	private void postCheckForLongClick() {
		mHasPerformedLongPress = false;
		if (mPendingCheckForLongPress == null) {
			mPendingCheckForLongPress = new CheckForLongPress();
		}
		mPendingCheckForLongPress.rememberWindowAttachCount();
		this.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout());
	}

	@Override
	public void cancelLongPress() {
		super.cancelLongPress();
		mHasPerformedLongPress = false;
		if (mPendingCheckForLongPress != null) {
			this.removeCallbacks(mPendingCheckForLongPress);
		}
	}

	@Override
	public int getDescendantFocusability() {
		return ViewGroup.FOCUS_BLOCK_DESCENDANTS;
	}

	class CheckForLongPress implements Runnable {
		private int mOriginalWindowAttachCount;

		public void run() {
			// Fires only while the view still has a parent, the window has focus, the view has not
			// been reattached since the down event, and no long press has fired yet. The flag is
			// set only when performLongClick reports the click was handled.
			if ((CmaWidgetHostView.this.getParent() != null) && CmaWidgetHostView.this.hasWindowFocus() && (mOriginalWindowAttachCount == CmaWidgetHostView.this.getWindowAttachCount()) && !CmaWidgetHostView.this.mHasPerformedLongPress) {
				if (CmaWidgetHostView.this.performLongClick()) {
					CmaWidgetHostView.this.mHasPerformedLongPress = true;
				}
			}
		}

		public void rememberWindowAttachCount() {
			mOriginalWindowAttachCount = CmaWidgetHostView.this.getWindowAttachCount();
		}
	}

}
