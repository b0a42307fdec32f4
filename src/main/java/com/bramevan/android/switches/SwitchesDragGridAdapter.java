/*
 * Supplies grid cells for the switch grid: each position's SwitchItem provides its own view, sized
 * to the grid view's cell dimensions.
 */
package com.bramevan.android.switches;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.bramevan.android.DragGridAdapter;

public class SwitchesDragGridAdapter extends DragGridAdapter {

    private SwitchesDragGridView mGridView;

    public SwitchesDragGridAdapter(Context context, SwitchesDragGridView gridView) {
        super(context);
        mGridView = gridView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view comes from the item itself, so convertView is never reused.
        SwitchItem item = (SwitchItem) getAllItems().get(position);
        View view = item.getView();
        // The size is set again on every bind, so each cell matches the grid view's current item
        // width and height.
        view.setLayoutParams(new AbsListView.LayoutParams(mGridView.getItemWidth(), mGridView.getItemHeight()));
        return view;
    }

    /**
     *
     * @param position
     *            item position in gridview
     */
    public void updateItemIcon(int position) {
        // Refreshes one cell by delegating to that item's own state update.
        SwitchItem item = (SwitchItem) getItem(position);
        item.updateSwitchState();
    }

}
