package com.bramevan.android;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DragGridAdapter extends BaseAdapter {
	private List<DragGridItem> mList;

	public DragGridAdapter(Context c) {
		mList = new ArrayList<DragGridItem>();
	}

	/**
	 * A fixed item records its index on adding, so fixed items must be added in their final order.
	 */
	public void addItem(DragGridItem item) {
		mList.add(item);
		item.onAddedToGridView();

		if (!item.canMovePosition()) {
			item.setInitPosition(mList.indexOf(item));
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	public List<DragGridItem> getAllItems() {
		return mList;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns false and leaves the list unchanged if either index is out of range, for example 5
	 * in a list of 5.
	 */
	public boolean moveItem(int fromPosition, int toPosition) {
		boolean moved = true;

		if ((fromPosition < 0) || (fromPosition >= mList.size()) || (toPosition < 0) || (toPosition >= mList.size())) {
			moved = false;
		} else {
			Object item = getItem(fromPosition);
			mList.remove(item);
			mList.add(toPosition, (DragGridItem) item);

			// If there is an item that can't move its position, we should
			// restore it to its initial position.
			restoreUnremovedItem(fromPosition, toPosition);

			notifyDataSetChanged();
		}
		return moved;
	}

	/**
	 * Puts every fixed item in the moved range back at its recorded index; the range is normalised
	 * so either drag direction works. All of them are taken out first and then put back in the
	 * order they stand, so putting one back cannot shift another already back in place.
	 */
	private void restoreUnremovedItem(int fromPosition, int toPosition) {
		int tmp;
		if (fromPosition >= toPosition) {
			tmp = fromPosition;
			fromPosition = toPosition;
			toPosition = tmp;
		}

		List<DragGridItem> fixed = new ArrayList<DragGridItem>();
		for (int i = fromPosition; i <= toPosition; ++i) {
			DragGridItem item = mList.get(i);
			if (!item.canMovePosition()) {
				fixed.add(item);
			}
		}
		mList.removeAll(fixed);
		for (DragGridItem item : fixed) {
			mList.add(item.getInitPosition(), item);
		}
	}

	/**
	 * A plain swap that ignores fixed items, unlike moveItem.
	 */
	public boolean exchangeItem(int position1, int position2) {
		boolean exchanged = true;
		if ((position1 < 0) || (position1 >= mList.size()) || (position2 < 0) || (position2 >= mList.size())) {
			exchanged = false;
		} else {
			Object item1 = getItem(position1);
			Object item2 = getItem(position2);

			mList.set(position1, (DragGridItem) item2);
			mList.set(position2, (DragGridItem) item1);

			notifyDataSetChanged();
		}
		return exchanged;
	}

	/**
	 * The old item gets its removal callback before the new one is inserted at the same index.
	 */
	public boolean updateItem(int position, DragGridItem newItem) {
		boolean updated = true;

		if ((position < 0) || (position >= mList.size())) {
			updated = false;
		} else {
			DragGridItem oldItem = (DragGridItem) getItem(position);
			oldItem.onRemovedFromGridView();
			mList.remove(oldItem);
			mList.add(position, newItem);
			newItem.onAddedToGridView();

			notifyDataSetChanged();
		}
		return updated;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);
}
