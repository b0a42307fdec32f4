/*
 * An entry in a DragGridAdapter grid. Subclasses build mView in inflateView, and the item holds
 * optional click and long-click callbacks, which performClick and performLongClick call only when
 * set. Items are movable by default. A fixed item has its index recorded by the adapter when added
 * and is put back there after each move.
 */
package com.bramevan.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

public abstract class DragGridItem {
	protected Context mContext;
	protected View mView;
	private boolean mCanMovePosition;
	private int mInitPosition;

	protected OnClickListener mOnClickListener;
	protected OnLongClickListener mOnLongClickListener;

	public DragGridItem(Context context) {
		mContext = context;
		mCanMovePosition = true;
		// -1 means no recorded position; the adapter records one only for items that are already
		// fixed when added.
		setInitPosition(-1);
	}

	public abstract void inflateView();

	public View getView() {
		return mView;
	}

	public void setOnClickListener(OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
	}

	public void performClick() {
		if (mOnClickListener != null) {
			mOnClickListener.onClick();
		}
	}

	public void setOnLongClickListener(OnLongClickListener onLongClickListener) {
		mOnLongClickListener = onLongClickListener;
	}

	public void performLongClick() {
		if (mOnLongClickListener != null) {
			mOnLongClickListener.onLongClick();
		}
	}

	public void onAddedToGridView() {

	}

	public void onRemovedFromGridView() {

	}

	/**
	 * mView must have been built by inflateView, since it is read without a null check. The bitmap
	 * is recycled at most once and must not be drawn afterwards.
	 */
	public void release() {
		ImageView imageView = (ImageView) mView.getTag();
		if (imageView != null) {
			BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
			if (bd != null) {
				Bitmap bitmap = bd.getBitmap();
				if ((bitmap != null) && (!bitmap.isRecycled())) {
					bitmap.recycle();
				}
			}
		}
	}

	public boolean canMovePosition() {
		return mCanMovePosition;
	}

	/**
	 * Call before adding the item to the adapter, because a fixed item's position is recorded only
	 * at add time.
	 */
	public void setCanMovePosition(boolean canMovePosition) {
		mCanMovePosition = canMovePosition;
	}

	public int getInitPosition() {
		return mInitPosition;
	}

	public void setInitPosition(int initPosition) {
		this.mInitPosition = initPosition;
	}

	public interface OnClickListener {
		public void onClick();
	}

	public interface OnLongClickListener {
		public void onLongClick();
	}
}
