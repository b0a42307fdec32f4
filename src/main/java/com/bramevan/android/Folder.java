/*
 * Lists one folder's shortcuts in a scroll view and reorders them by drag. A long click hides the
 * touched view and starts a drag with this folder as its source. The DragLayer passes moves to the
 * scroll view and the release to onDrop, which moves both the view and the list entry and saves
 * every entry's place. onDropCompleted then shows all views again.
 */
package com.bramevan.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An open folder: its name above its apps, which scroll in a DragScrollView and can be dragged
 * into another order.
 */
public class Folder extends LinearLayout implements DropTarget, DragSource, View.OnLongClickListener {

	/** Scrolls the folder's apps while a drag rests near an edge. */
	public interface VerticalScroller {
		void touchInDragLayer(int touchX, int touchY, DropTarget target);

		void cancelScroll();
	}

	private final Launcher mLauncher;
	private FolderInfo mInfo;
	private DragScrollView mScrollView;
	private ViewGroup mContent;

	public Folder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLauncher = (Launcher) context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// These lookups must run before bind, which adds views to the content group.
		mScrollView = (DragScrollView) findViewById(R.id.scroll_view);
		mContent = (ViewGroup) findViewById(R.id.folder_content);
		mScrollView.setFolder(this);
	}

	void bind(FolderInfo info) {
		mInfo = info;
		((TextView) findViewById(R.id.folder_name)).setText(info.title);
		for (ShortcutInfo item : info.contents) {
			View v = mLauncher.createShortcut(mContent, item);
			v.setOnLongClickListener(this);
			mContent.addView(v);
		}
	}

	FolderInfo getInfo() {
		return mInfo;
	}

	ViewGroup getContent() {
		return mContent;
	}

	VerticalScroller getScroller() {
		return mScrollView;
	}

	public boolean canVertiaclScroll() {
		return mContent.getHeight() > mScrollView.getHeight();
	}

	public boolean onLongClick(View v) {
		int[] loc = new int[2];
		mLauncher.getDragLayer().getLocationInDragLayer(v, loc);
		// The scroll view is told first; then the drag starts from the middle of the icon.
		mScrollView.onDragStart();
		mLauncher.getDragController().startDrag(v, this, v.getTag(), loc[0] + v.getWidth() / 2,
				loc[1] + v.getHeight() / 2);
		v.setVisibility(View.INVISIBLE);
		return true;
	}

	/**
	 * Puts the dragged app at the place under the finger and stores the new order.
	 */
	public void onDrop(DragObject d) {
		View dragged = null;
		int index = 0;
		int[] loc = new int[2];
		// The new index counts the other views whose vertical middle lies above the finger: with
		// middles at 100, 200 and 300 and the finger at y 250, the app lands at index 2.
		for (int i = 0; i < mContent.getChildCount(); i++) {
			View child = mContent.getChildAt(i);
			if (child.getTag() == d.dragInfo) {
				dragged = child;
				continue;
			}
			mLauncher.getDragLayer().getLocationInDragLayer(child, loc);
			if (d.y > loc[1] + child.getHeight() / 2) {
				index++;
			}
		}
		mContent.removeView(dragged);
		mContent.addView(dragged, index);
		mInfo.contents.remove(d.dragInfo);
		mInfo.contents.add(index, (ShortcutInfo) d.dragInfo);
		// Each entry's cellX becomes its position in the list, which is the order loadWorkspace
		// rebuilds from. Every entry is written back, not only the moved one.
		for (int i = 0; i < mInfo.contents.size(); i++) {
			ShortcutInfo item = mInfo.contents.get(i);
			item.cellX = i;
			LauncherProvider.updateItem(mLauncher, item);
		}
	}

	public void onDropCompleted(View target, DragObject d, boolean success, boolean deferDeleteOp) {
		// Every view is shown again, since the long click hid the dragged one, whether or not it
		// was dropped here.
		for (int i = 0; i < mContent.getChildCount(); i++) {
			mContent.getChildAt(i).setVisibility(View.VISIBLE);
		}
	}

	public boolean supportsFlingToDelete() {
		return false;
	}

	public boolean supportsDeleteDropTarget() {
		return false;
	}

	public boolean supportsAppInfoDropTarget() {
		return false;
	}

	public float getIntrinsicIconScaleFactor() {
		return 1f;
	}

	public void onFlingToDeleteCompleted() {
	}
}
