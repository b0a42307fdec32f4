/*
 * Provides a grid whose cells can be reordered by long-press dragging. A touch-down is intercepted
 * to record the touch point and its screen offset. A long click then snapshots the cell into an
 * enlarged bitmap, shows it in a window-manager overlay and hides the real cell. Move events slide
 * the overlay, and hovering over a movable cell for a short delay rearranges the items.
 * Rearranging either swaps two items or shifts the run between them, with TranslateAnimation, and
 * then commits the change to the adapter. On release the overlay flies back to a cell position
 * supplied by the subclass through mCoordinates. The flags mItemsMoving, mDragStopping and
 * mDragStopped decide which asynchronous callback removes the overlay.
 */
package com.bramevan.android;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.util.List;

/**
 * Registers itself as its own click and long-click listener; the adapter must be a DragGridAdapter
 * whose items are DragGridItem objects.
 */
public abstract class DragGridView extends GridView implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Holds the adapter given to setAdapter; until then it is null, and the add methods return
	 * false.
	 */
	protected DragGridAdapter mAdapter;
	private static final float DEFAULT_DRAG_PREVIEW_SCALE_RATIO = 1.1f;
	private static final float DEFAULT_HEIGHT_WIDTH_RATIO = 1.0f;
	private static final String LOG_TAG = "DragGridView";

	/**
	 * Cell height per unit of cell width, applied in getItemHeight.
	 */
	private float mItemRatio = DEFAULT_HEIGHT_WIDTH_RATIO;
	private int mSpacing;
	/**
	 * A ratio of 1.1 makes the preview 10% larger; offsets elsewhere use (ratio - 1) / 2 so the
	 * enlargement stays centred.
	 */
	private float mDragPreviewScaleRatio = DEFAULT_DRAG_PREVIEW_SCALE_RATIO;
	/**
	 * When false, move events are dropped, so the preview stays where it is.
	 */
	private boolean mCanSlipping = true;

	private static final int ITEM_MOVING_DURATION = 200;
	/**
	 * Milliseconds the pointer must stay over a new cell before the items rearrange.
	 */
	private static final int DRAG_HOVER_EDIT_DELAY = 300;

	/**
	 * True while a rearrangement animation runs; further rearrangements and move events are
	 * ignored until it ends.
	 */
	private boolean mItemsMoving = false;
	/**
	 * True while the preview flies back after a drop; move events are dropped meanwhile.
	 */
	private boolean mDragStopping = false;

	/**
	 * Number of squeeze-step cells not yet finished; when it reaches zero the move is committed to
	 * the adapter.
	 */
	private int mAimationEndCount;
	/**
	 * True when no drag is active; pending hover tasks and rearrangements check it.
	 */
	private boolean mDragStopped = true;
	/**
	 * Counts cell changes during a drag; a hover task compares it with its own snapshot to tell
	 * whether the pointer has moved on.
	 */
	private int dragOverCount;

	/**
	 * Screen coordinates of each cell, indexed by adapter position. When null, or an entry is (0,
	 * 0), the preview is removed at once instead of flying back.
	 */
	protected List<int[]> mCoordinates = null;

	/**
	 * True swaps the two items; false shifts every movable item between them.
	 */
	private boolean mExchangePosition = true;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setSpacing(0);
		setOnItemLongClickListener(this);
		setOnItemClickListener(this);
	}

	public void setItemRatio(float ratio) {
		mItemRatio = ratio;
	}

	public void setDragPreviewScaleRatio(float ratio) {
		mDragPreviewScaleRatio = ratio;
	}

	public int getSpacing() {
		return mSpacing;
	}

	public void setSpacing(int spacing) {
		mSpacing = spacing;
		setHorizontalSpacing(mSpacing);
		setVerticalSpacing(mSpacing);
	}

	public boolean canSlipping() {
		return mCanSlipping;
	}

	public void setSlipping(boolean canSlipping) {
		this.mCanSlipping = canSlipping;

	}

	// Adapter operations
	public boolean addGridItem(DragGridItem item) {
		if (item != null && mAdapter != null && item.getView() != null) {
			mAdapter.addItem(item);
			return true;
		}

		return false;
	}

	/**
	 * Stops at the first null item or item with a null view and returns false; items added before
	 * it stay in the adapter and no data-change notification is sent.
	 */
	public boolean addGridItems(List<DragGridItem> items) {
		if (mAdapter != null) {
			for (DragGridItem item : items) {
				if (item != null && item.getView() != null)
					mAdapter.addItem(item);
				else
					return false;
			}
			mAdapter.notifyDataSetChanged();
			return true;
		}

		return false;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// A non-DragGridAdapter adapter makes this cast throw a ClassCastException.
		mAdapter = (DragGridAdapter) adapter;
	}

	public int getItemWidth() {
		// Column width minus spacing, with integer division; for example, width 400, 4 columns and
		// spacing 10 give 400 / 4 - 10 = 90.
		return getWidth() / getNumColumns() - mSpacing;
	}

	public int getItemHeight() {
		// Truncated to an int; for example, width 90 with ratio 1.5 gives 135.
		return (int) (getItemWidth() * mItemRatio);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		DragGridItem item = (DragGridItem) mAdapter.getItem(position);

		item.performClick();
	}

	// Drag object and operations
	private class DragObject {
		int x;
		int y;
		ImageView dragPreview;
		View dragItemView;

		/**
		 * Screen position minus view position, used to turn view coordinates into overlay window
		 * coordinates.
		 */
		int dragOffsetX;
		int dragOffsetY;

		/**
		 * dragPosition follows the dragged item through each rearrangement; curPosition is the
		 * last movable cell hovered.
		 */
		int dragPosition;
		int curPosition;

		/**
		 * Point inside the enlarged preview that sits under the finger.
		 */
		int dragPointX;
		int dragPointY;
	}

	private DragObject mDragObj;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ret = true;

		// Returning true for a down sends the rest of the gesture to this view's onTouchEvent
		// rather than to the children; other actions use GridView's handling.
		if (ev.getAction() != MotionEvent.ACTION_DOWN) {
			ret = super.onInterceptTouchEvent(ev);
		} else {
			if (mDragObj == null)
				mDragObj = new DragObject();

			mDragObj.x = (int) ev.getX();
			mDragObj.y = (int) ev.getY();

			// For example, rawX 300 with local x 20 gives an offset of 280.
			mDragObj.dragOffsetX = (int) (ev.getRawX() - mDragObj.x);
			mDragObj.dragOffsetY = (int) (ev.getRawY() - mDragObj.y);

			ret = true;
		}

		return ret;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		DragGridItem gi = (DragGridItem) mAdapter.getItem(position);
		gi.performLongClick();

		prepareDrag(view);

		return false;
	}

	protected void prepareDrag(View view) {
		// Drags start only in touch mode, not from key or trackball long presses.
		if (!view.isInTouchMode())
			return;

		// -1 matches no cell, so the first move always counts as a cell change.
		mDragObj.curPosition = -1;
		int x = view.getLeft();
		int y = view.getTop();

		// The position is taken from the cell's top-left corner; if that maps to no cell, no drag
		// starts.
		mDragObj.dragPosition = pointToPosition(x, y);

		if (mDragObj.dragPosition == INVALID_POSITION)
			return;

		// For example, touch x 150, left 100, width 100 and ratio 1.1 give 50 + 100 * 0.1 / 2 =
		// 55, so the touched spot stays under the finger in the enlarged preview.
		mDragObj.dragPointX = (int) (mDragObj.x - view.getLeft() + view
				.getWidth() * (mDragPreviewScaleRatio - 1) / 2);
		mDragObj.dragPointY = (int) (mDragObj.y - view.getTop() + view
				.getHeight() * (mDragPreviewScaleRatio - 1) / 2);

		Bitmap bm = getViewBitmap(view, mDragPreviewScaleRatio);

		mDragObj.dragItemView = view;

		startDrag(bm);
	}

	private Bitmap getViewBitmap(View view, float scaleRatio) {
		// Focus and pressed state are cleared so the snapshot shows the cell's plain look.
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		float alpha = view.getAlpha();
		// Forces the view opaque so the snapshot is opaque even if the view was faded.
		view.setAlpha(1.0f);

		// A cache built over a non-transparent background is discarded so the rebuilt one uses the
		// transparent colour.
		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();

		Bitmap cacheBitmap = view.getDrawingCache();
		// A view too large for the drawing cache yields null; the view is restored and the caller
		// then shows an empty preview.
		if (cacheBitmap == null) {
			Log.e(LOG_TAG, "failed getViewBitmap(" + view + ")",
					new RuntimeException());
			view.setAlpha(alpha);
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);
			return null;
		}

		Matrix mat = new Matrix();
		mat.postScale(scaleRatio, scaleRatio);

		// The matrix scales the copy by scaleRatio; the true argument enables filtering when it is
		// scaled.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap, 0, 0,
				cacheBitmap.getWidth(), cacheBitmap.getHeight(), mat, true);

		// Restore the view
		view.destroyDrawingCache();
		// Restores the alpha, cache flag and background colour saved above.
		view.setAlpha(alpha);
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	private void startDrag(Bitmap bitmap) {
		windowParams = new WindowManager.LayoutParams();

		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Places the overlay in screen coordinates so dragPoint lies under the touch-down point.
		windowParams.x = mDragObj.x - mDragObj.dragPointX + mDragObj.dragOffsetX;
		windowParams.y = mDragObj.y - mDragObj.dragPointY + mDragObj.dragOffsetY;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay is not focusable or touchable, so touches keep reaching the grid;
		// FLAG_LAYOUT_IN_SCREEN lets it be placed with raw screen coordinates.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bitmap);
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		windowManager.addView(imageView, windowParams);
		mDragObj.dragPreview = imageView;

		if (mDragObj.dragItemView != null
				&& mDragObj.dragItemView.getVisibility() == View.VISIBLE) {
			// Hides the real cell so the preview appears lifted out of the grid.
			mDragObj.dragItemView.setVisibility(View.INVISIBLE);
		}

		mDragStopped = false;
		mDragStopping = false;

		dragOverCount = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean ret = true;

		final int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE
				&& (!mCanSlipping || mDragStopping || mItemsMoving)) {
			// dragStopping or mItemsMoving, drop the action
		} else if (mDragObj.dragPreview == null
				|| mDragObj.dragPosition == INVALID_POSITION) {
			// With no active drag, the event gets normal GridView handling such as scrolling and
			// item clicks.
			ret = super.onTouchEvent(ev);
		} else {
			int x = (int) ev.getX();
			int y = (int) ev.getY();

			switch (action) {
			// A down needs nothing here, because the drag began from a long press in the same
			// gesture.
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				onDrag(x, y);
				break;
			case MotionEvent.ACTION_UP:
				onDrop(x, y);
				break;
			case MotionEvent.ACTION_CANCEL:
				// Marks the drag stopped so a pending hover task no longer rearranges items.
				mDragStopped = true;
				dropEnd();
				break;
			}
		}

		return ret;
	}

	private void onDrag(int x, int y) {
		int position = pointToPosition(x, y);

		if (position != mDragObj.curPosition) {
			dragOverCount++;

			// Only movable cells schedule a rearrangement, but every cell change increments the
			// counter, which voids any pending task.
			if (position != INVALID_POSITION
					&& ((DragGridItem) mAdapter.getItem(position))
							.canMovePosition()) {
				mDragObj.curPosition = position;
				// The new Handler runs the task on the calling UI thread after the delay.
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					// For example, entering cell 3 and then cell 4 within 300 ms raises the
					// counter twice, so only the task for cell 4 still matches and runs.
					private int overCount = dragOverCount;

					public void run() {
						if (dragOverCount == overCount) {
							animateUpdateGridView(mDragObj.dragPosition,
									mDragObj.curPosition, false);
						}
					}
				}, DRAG_HOVER_EDIT_DELAY);
			}
		}

		// Moves the overlay so it keeps following the finger.
		windowParams.x = x - mDragObj.dragPointX + mDragObj.dragOffsetX;
		windowParams.y = y - mDragObj.dragPointY + mDragObj.dragOffsetY;

		windowManager.updateViewLayout(mDragObj.dragPreview, windowParams);
	}

	private void animateUpdateGridView(int dragPosition, int curPosition,
			boolean onDrop) {
		// While no drag is active or items are still moving, no rearrangement starts, but a drop
		// still flies the preview back to curPosition.
		if (mDragStopped || mItemsMoving) {
			if (onDrop) {
				mDragStopping = true;
				stopDrag(curPosition);
			}

			return;
		} else {
			mItemsMoving = true;
		}

		// On a drop, the fly-back runs alongside the item animation; each end callback removes the
		// preview only if the other has already finished.
		if (onDrop) {
			mDragStopping = true;
			stopDrag(curPosition);
		}

		if (mExchangePosition)
			animateExchangePosition(dragPosition, curPosition, onDrop);
		else
			animateSqueezePosition(dragPosition, curPosition, onDrop);
	}

	private void animateExchangePosition(final int dragPosition,
			final int curPosition, final boolean onDrop) {
		DragGridItem curItem = (DragGridItem) mAdapter.getItem(curPosition);
		DragGridItem dragItem = (DragGridItem) mAdapter.getItem(dragPosition);

		// Only the item at curPosition is animated, towards the dragged cell, because the dragged
		// cell itself is hidden.
		final View source = curItem.getView();
		View dest = dragItem.getView();

		// The translation is the slot difference; for example, dest left 200 and source left 0
		// move the view 200 px right.
		TranslateAnimation anim = new TranslateAnimation(0, dest.getLeft()
				- source.getLeft(), 0, dest.getTop() - source.getTop());
		anim.setDuration(ITEM_MOVING_DURATION);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
				// The animation is cleared before the adapter swap, so the rebound view is not
				// drawn with a leftover offset.
				source.clearAnimation();

				mAdapter.exchangeItem(dragPosition, curPosition);
				mDragObj.dragPosition = curPosition;
				mItemsMoving = false;

				// The preview is removed here only if its fly-back has already ended.
				if (onDrop && !mDragStopping && mDragObj.dragPreview != null) {
					mDragObj.dragPreview.clearAnimation();
					dropEnd();
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});

		source.setAnimation(anim);
		// Invalidating starts the animations set on the views.
		invalidate();
	}

	private void animateSqueezePosition(final int dragPosition,
			final int curPosition, final boolean onDrop) {
		int start = 0;
		int end = 0;
		int step = 0;

		// For example, dragging 2 onto 5 gives start 3, end 5, step -1, so items 3 to 5 each slide
		// back one movable slot; dragging 5 onto 2 gives start 2, end 4, step +1.
		if (dragPosition > curPosition) {
			start = curPosition;
			end = dragPosition - 1;
			step = 1;
		} else {
			start = dragPosition + 1;
			end = curPosition;
			step = -1;
		}

		// One count per cell in the range; both skipped cells and finished animations decrement
		// it.
		mAimationEndCount = end - start + 1;

		for (int i = start; i <= end; i++) {
			DragGridItem dragItem = (DragGridItem) mAdapter.getItem(i);
			// The target is the nearest movable item in the step direction, so unmovable cells are
			// skipped over.
			DragGridItem curItem = getNextCanMoveItem(i, step);

			if (dragItem.canMovePosition() && curItem != null) {
				final View source = dragItem.getView();
				View dest = curItem.getView();

				TranslateAnimation anim = new TranslateAnimation(0, dest
						.getLeft()
						- source.getLeft(), 0, dest.getTop() - source.getTop());
				anim.setDuration(ITEM_MOVING_DURATION);
				anim.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						mAimationEndCount--;

						source.clearAnimation();

						// If no cell animates at all, this never runs; the loop's end handles that.
						if (mAimationEndCount <= 0) {
							mAdapter.moveItem(dragPosition, curPosition);
							mDragObj.dragPosition = curPosition;
							mItemsMoving = false;

							if (onDrop && !mDragStopping
									&& mDragObj.dragPreview != null) {
								mDragObj.dragPreview.clearAnimation();
								dropEnd();
							}
						}
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});

				source.setAnimation(anim);
			} else {
				// A cell that cannot animate counts as finished immediately.
				mAimationEndCount--;
			}
		}

		// No cell could animate, so no end callback will come: the move ends here. A drop's
		// preview is then removed when its fly-back ends.
		if (mAimationEndCount <= 0) {
			mAdapter.moveItem(dragPosition, curPosition);
			mDragObj.dragPosition = curPosition;
			mItemsMoving = false;
		}

		invalidate();
	}

	/**
	 * Walks from the next position in the step direction and returns null when it leaves the
	 * adapter's range without finding a movable item.
	 */
	private DragGridItem getNextCanMoveItem(int curPositon, int step) {
		int pos = curPositon + step;
		int count = mAdapter.getCount();

		while (pos >= 0 && pos < count) {
			DragGridItem gi = (DragGridItem) mAdapter.getItem(pos);

			if (gi.canMovePosition())
				return gi;

			pos += step;
		}

		return null;
	}

	// TODO maybe add a listener to notify parent that the item movement has
	// been done
	private void onDrop(int x, int y) {
		int pos = pointToPosition(x, y);
		// Releasing over a different movable cell rearranges at once, with fly-back, even without
		// the hover delay.
		if (pos != INVALID_POSITION && pos != mDragObj.dragPosition) {
			DragGridItem gi = (DragGridItem) mAdapter.getItem(pos);
			if (gi.canMovePosition()) {
				animateUpdateGridView(mDragObj.dragPosition, pos, true);
			}
		}

		// When the drop started no rearrangement (one begun while hovering may still run), the
		// preview returns to the drop cell if it is movable, otherwise to the original cell.
		if (!mDragStopped) {
			if (pos == INVALID_POSITION
					|| !((DragGridItem) mAdapter.getItem(pos)).canMovePosition())
				pos = mDragObj.dragPosition;

			// Sets mDragStopped, which voids any hover task still pending.
			stopDrag(pos);
		}
	}

	private void stopDrag(int position) {
		mDragStopped = true;

		// Without coordinates there is nothing to fly to, so the drag ends immediately.
		if (mCoordinates == null) {
			dropEnd();
		} else if (mDragObj.dragPreview != null) {
			// The position must be a valid index into mCoordinates.
			int[] coordinates = mCoordinates.get(position);

			if (coordinates[0] == 0 && coordinates[1] == 0) {
				dropEnd();
			} else {
				// For example, item width 90 and ratio 1.1 give 4 px, so the enlarged preview
				// lands centred on the cell.
				int scaleOffsetX = (int) ((mDragPreviewScaleRatio - 1)
						* getItemWidth() / 2);
				int scaleOffsetY = (int) ((mDragPreviewScaleRatio - 1)
						* getItemHeight() / 2);

				startDragViewCoordinateAnimation(coordinates[0] - scaleOffsetX,
						coordinates[1] - scaleOffsetY);
			}
		}
	}

	private void startDragViewCoordinateAnimation(int x, int y) {
		// Animates the overlay window's x and y from its current position to the target.
		ValueAnimator horAnimator = ValueAnimator.ofInt(windowParams.x, x);
		horAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mDragObj.dragPreview != null) {
					windowParams.x = (Integer) animation.getAnimatedValue();
					windowManager.updateViewLayout(mDragObj.dragPreview,
							windowParams);
				}
			}
		});

		ValueAnimator verAnimator = ValueAnimator.ofInt(windowParams.y, y);
		verAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				if (mDragObj.dragPreview != null) {
					windowParams.y = (Integer) animation.getAnimatedValue();
					windowManager.updateViewLayout(mDragObj.dragPreview,
							windowParams);
				}
			}
		});

		AnimatorSet set = new AnimatorSet();
		set.setDuration(ITEM_MOVING_DURATION);

		set.addListener(new Animator.AnimatorListener() {
			public void onAnimationStart(Animator animation) {
			}

			// Clears the stopping flag; if items are still moving, their end callback removes the
			// preview instead.
			public void onAnimationEnd(Animator animation) {
				mDragStopping = false;

				if (!mItemsMoving && mDragObj.dragPreview != null) {
					mDragObj.dragPreview.clearAnimation();
					dropEnd();
				}
			}

			public void onAnimationCancel(Animator animation) {
			}

			public void onAnimationRepeat(Animator animation) {
			}
		});

		set.playTogether(horAnimator, verAnimator);
		set.start();
	}

	protected void dropEnd() {
		// Shows the real cell again, removes the overlay and nulls the preview, which the
		// animation callbacks check before touching it.
		if (mDragObj.dragItemView != null)
			mDragObj.dragItemView.setVisibility(View.VISIBLE);
		windowManager.removeView(mDragObj.dragPreview);

		// Only a BitmapDrawable background of the preview is recycled, and only if it is not
		// already recycled.
		BitmapDrawable bkg = (BitmapDrawable) mDragObj.dragPreview
				.getBackground();
		if (null != bkg) {
			Bitmap bmap = bkg.getBitmap();
			if (!bmap.isRecycled()) {
				bmap.recycle();
			}
		}

		mDragObj.dragPreview = null;
	}

	protected void setDragPreviewBackgroundResource(int resId) {
		// Applies the resource to the dragged cell's own view, not to the overlay.
		if (mDragObj.dragItemView != null)
			mDragObj.dragItemView.setBackgroundResource(resId);
	}

	// derived class need to init the this.mCoordinates to make the
	// DragGridView able to animate the dragPreview dropping animation
	public abstract void initialItemsCoordinates();

	public void setExchangePositionAction(boolean exchange) {
		mExchangePosition = exchange;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST height this large makes the grid measure to the full height of all its rows;
		// shifting by 2 keeps the size within MeasureSpec's 30 size bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
