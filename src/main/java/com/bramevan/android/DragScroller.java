/*
 * Callbacks for scroll-area entry and exit and left or right scrolling.
 */
package com.bramevan.android;

public interface DragScroller {
    public boolean onEnterScrollArea(int x, int y, int direction);
    public void scrollLeft();
    public void scrollRight();
    public boolean onExitScrollArea();
}
