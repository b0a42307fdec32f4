package com.bramevan.android;

/**
 * A view that a dragged item can be dropped on.
 */
public interface DropTarget {

	/**
	 * Filled by DragController when a drag starts; x and y change on each move.
	 */
	class DragObject {
		/** The finger's point in the drag layer. */
		public int x;
		public int y;
		/** The view being dragged and the item it shows. */
		public android.view.View dragView;
		public Object dragInfo;
		public DragSource dragSource;
	}

	void onDrop(DragObject dragObject);
}
