/*
 * Lays out one home screen page as a grid of 4 columns by 5 rows. The page holds a single inner
 * container. Each item view added through addViewToCell carries its ItemInfo as a tag. The
 * container sizes and places each view from that item's cells and spans.
 */
package com.bramevan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * One workspace page: a grid of cells. Its items sit in a child container that lays each one out
 * over the cells it spans.
 */
public class CellLayout extends ViewGroup {
	public static final int COUNT_X = 4;
	public static final int COUNT_Y = 5;

	public static final class CellInfo {
		/** The page this layout is. */
		public long screenId;
	}

	private final CellInfo mCellInfo = new CellInfo();
	private final ViewGroup mContainer;

	public CellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Each child is measured to its span and placed at its cell, both read from the child's
		// ItemInfo tag, so every child must carry one.
		mContainer = new ViewGroup(context) {
			@Override
			protected void onMeasure(int widthSpec, int heightSpec) {
				int w = MeasureSpec.getSize(widthSpec);
				int h = MeasureSpec.getSize(heightSpec);
				for (int i = 0; i < getChildCount(); i++) {
					ItemInfo info = (ItemInfo) getChildAt(i).getTag();
					// The multiply comes before the integer division: on a 720 pixel wide page,
					// spanX 2 gives a width of 720 * 2 / 4 = 360.
					getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w * info.spanX / COUNT_X, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(h * info.spanY / COUNT_Y, MeasureSpec.EXACTLY));
				}
				setMeasuredDimension(w, h);
			}

			@Override
			protected void onLayout(boolean changed, int l, int t, int r, int b) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					ItemInfo info = (ItemInfo) child.getTag();
					// Cell origins use the same scale: on a 720 pixel wide page, cellX 3 starts at
					// 720 * 3 / 4 = 540.
					int x = (r - l) * info.cellX / COUNT_X;
					int y = (b - t) * info.cellY / COUNT_Y;
					child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
				}
			}
		};
		addView(mContainer);
	}

	public CellInfo getCellInfo() {
		return mCellInfo;
	}

	/**
	 * Places the view over the cells of its item, which also becomes its tag.
	 */
	public void addViewToCell(View view, ItemInfo info) {
		view.setTag(info);
		mContainer.addView(view);
	}

	public void removeViewFromCell(View view) {
		mContainer.removeView(view);
	}

	public ViewGroup getItemContainer() {
		return mContainer;
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		int w = MeasureSpec.getSize(widthSpec);
		int h = MeasureSpec.getSize(heightSpec);
		mContainer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mContainer.layout(0, 0, r - l, b - t);
	}
}
