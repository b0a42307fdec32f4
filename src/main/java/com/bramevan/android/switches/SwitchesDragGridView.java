/*
 * Drag-and-drop grid of SwitchItems with two modes, NORMAL and EDIT, which decide whether a tap or
 * long press reaches the item or starts a drag. In EDIT mode, the first long press captures every
 * child's screen position for the drag logic. The view also collects the items' switch ids and
 * registers or unregisters each item's broadcast receivers together.
 */
package com.bramevan.android.switches;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.DragGridView;
import com.bramevan.android.switchwidget.SwitchSettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class SwitchesDragGridView extends DragGridView {

    /**
     * Local state
     * <ul>
     * <li>{@link #NORMAL}</li>
     * <li>{@link #EDIT}</li>
     * </ul>
     */
    public static enum State {
        NORMAL, EDIT
    }

    /**
     * Switches state
     */
    private State mState = State.NORMAL;

    public SwitchesDragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Set this grid view's state.
     *
     * @param state
     */
    public void setState(State state) {
        this.mState = state;
    }

    /**
     * Gets the on-screen location of every item.
     *
     * @return One location per adapter item, or null if the child count does not match the adapter.
     */
    private List<int[]> getAllItemsLocationOnScreen() {
        List<int[]> coordinates = new ArrayList<int[]>();
        int count = getChildCount();
        int mHeight = SwitchSettingsActivity.SCROLL_HEIGHT;
        // Subtracts SwitchSettingsActivity.SCROLL_HEIGHT from the child count. Positions are
        // collected only when what remains equals the adapter count: for example, 10 children with
        // a value of 2 need exactly 8 adapter items.
        count = count - mHeight;
        if (count == mAdapter.getCount()) {
            for (int i = 0; i < count; ++i) {
                int[] coordinate = new int[2];
                getChildAt(i).getLocationOnScreen(coordinate);
                coordinates.add(coordinate);
            }

            int[] coordinate = coordinates.get(0);
            // A first child reported at (0,0) borrows its x from index getNumColumns, the cell
            // below it in the same column, and its y from index 1, its neighbour in the same row.
            // This read needs more items than columns.
            if (coordinate[0] == 0 && coordinate[1] == 0) {
                coordinate[0] = coordinates.get(getNumColumns())[0];
                coordinate[1] = coordinates.get(1)[1];
            }
            return coordinates;
        }
        return null;
    }

    public List<MoboSwitchesFactory.MoboSwitchID> getAllSwitchIds() {
        List<MoboSwitchesFactory.MoboSwitchID> list = new ArrayList<MoboSwitchesFactory.MoboSwitchID>();
        for (DragGridItem pageItem : mAdapter.getAllItems()) {
            SwitchItem item = ((SwitchItem) pageItem);
            MoboSwitchesFactory.MoboSwitchID id = item.getSwitchId();
            // Items without a switch id are left out, so the list can be shorter than the adapter.
            if (id != null) {
                list.add(id);
            }
        }
        return list;

    }

    public State getState() {
        return mState;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        SwitchItem item = (SwitchItem) mAdapter.getItem(position);
        // Items that cannot move always pass the click on. Movable ones do so in NORMAL mode, but
        // in EDIT mode only when they are quick-setting items; other movable items ignore taps
        // while editing.
        if (!item.canMovePosition()) {
            super.onItemClick(adapter, view, position, id);
        } else if (mState == State.NORMAL
                || (mState == State.EDIT && item.getMode() == MoboSwitch.SwitchMode.QUICK_SETTING)) {
            super.onItemClick(adapter, view, position, id);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean value = false;
        // Positions are captured on demand. If the capture returns null because the counts don't
        // match, it is tried again on the next long press.
        if (mState == State.EDIT && mCoordinates == null) {
            initialItemsCoordinates();
        }

        SwitchItem item = (SwitchItem) mAdapter.getItem(position);
        // In NORMAL mode a movable, non-quick-setting item handles its own long click. In EDIT
        // mode any movable item starts a drag. Returning true consumes the event; otherwise it
        // returns false.
        if (item.canMovePosition()
                && !(item.getMode() == MoboSwitch.SwitchMode.QUICK_SETTING && mState == State.NORMAL)) {
            if (mState == State.NORMAL) {
                item.performLongClick();
            } else {
                prepareDrag(view);
            }
            value = true;
        } else {
            value = false;
        }
        return value;
    }

    @Override
    public void initialItemsCoordinates() {
        mCoordinates = getAllItemsLocationOnScreen();
    }

    public void registerItemsBroadcastReceiver() {
        // Null entries are skipped, and each item decides through its IfNeeded method whether to
        // act. This method and the unregister method below should be called as a pair.
        for (DragGridItem pageItem : mAdapter.getAllItems()) {
            if (pageItem != null) {
                SwitchItem item = ((SwitchItem) pageItem);
                item.registerBroadcastReceiverIfNeeded();
            }
        }
    }

    public void unregisterItemsBroadcastReceiver() {
        for (DragGridItem pageItem : mAdapter.getAllItems()) {
            if (pageItem != null) {
                SwitchItem item = ((SwitchItem) pageItem);
                item.unregisterBroadcastReceiverIfNeeded();
            }
        }
    }

}
