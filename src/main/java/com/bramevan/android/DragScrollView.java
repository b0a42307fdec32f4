/*
 * Auto-scrolls a folder's vertical content while an item is dragged near its top or bottom edge.
 * The drag layer reports touch points to touchInDragLayer. A touch inside the top or bottom zone,
 * one folder cell high, posts ScrollRunnable after a 500 ms wait. The runnable then scrolls a few
 * pixels every 10 ms until it reaches a limit. A touch in the middle band cancels the pending
 * scroll and re-enables it. The top limit is shifted by the inherited scrollYOffset, and the
 * bottom limit comes from the content's first child.
 */
package com.bramevan.android;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.bramevan.android.common.PLLog;

public class DragScrollView extends OverScrollView implements Folder.VerticalScroller {
    /**
     * Converted to pixels with the display density in the constructor; for example, density 2
     * gives 70 px.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 35;  //max overscroll distance in dp
    private static final int SCROLL_TOP = 0;
    private static final int SCROLL_BOTTOM = 1;
    private static final int SCROLL_DELAY = 500;
    private static final int SCROLL_OUTSIDE_ZONE = 0;
    private static final int SCROLL_WAITING_IN_ZONE = 1;
	private static final float scrollFactor = 1.5f;
	
    private ScrollRunnable mScrollRunnable = new ScrollRunnable();
    private Handler mHandler;
    private int mScrollState = SCROLL_OUTSIDE_ZONE;
    /**
     * Height in pixels of each edge zone, equal to one folder cell.
     */
    private int mScrollZone;
    private Launcher mLauncher;
    private Folder mFolder;
	/**
	 * Pixels scrolled per 10 ms tick: 6, or 6 * 1.5 = 9 on densities above xhigh.
	 */
	private int scrollDistance = 6;
    private int mMaxYOverscrollDistance;
    
	public void setFolder(Folder folder) {
		mFolder = folder;
	}
    
	/**
	 * Must be true for an edge scroll to start; onDragStart and touches in the middle band set it.
	 */
	private boolean moveCenter;
    public  void onDragStart(){
    	moveCenter = true;
    }

    public DragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be a Launcher, or this cast throws.
        mLauncher = (Launcher) context;
        mScrollZone = getResources().getDimensionPixelSize(R.dimen.folder_cell_height);
        mHandler = new Handler();

        DisplayMetrics metrics=this.getResources().getDisplayMetrics();
        mMaxYOverscrollDistance = (int) (metrics.density * MAX_Y_OVERSCROLL_DISTANCE);

    	if (LauncherApplication.sDensityDpi > DisplayMetrics.DENSITY_XHIGH) {
    		scrollDistance *= scrollFactor;
    	}
    	
    }
    
    public void setScrollYOffset(int yoffset) {
    	super.scrollYOffset = yoffset;
    	// Scrolling to -yoffset makes -yoffset the top limit, so at the top the content sits
    	// yoffset pixels lower.
    	scrollTo(0, -yoffset);
    }

    public void touchInDragLayer(int touchX, int touchY, DropTarget target) {
    	// Reacts only when the drop target is this view's folder and that folder can scroll.
    	if ((mFolder != null) && (mFolder == target) && (mFolder.canVertiaclScroll())) {   //点在了该容器范围内
    		int[] mCoordinatesTemp = new int[2];
    		mLauncher.getDragLayer().getLocationInDragLayer(this, mCoordinatesTemp);

            final int height = getHeight();
            // Drag-layer y minus this view's top in the drag layer gives y inside the view.
            int y = touchY - mCoordinatesTemp[1];     //inScrollViewY
            PLLog.i("app","touchY:"+touchY+" inDrayLayerY:"+mCoordinatesTemp[1]+" ScrollHeight:"+height+" childHeight:"+getChildHeight()+" mScrollZone:"+mScrollZone+ " ScrollY:"+getScrollY()+" ScroolOffset:"+scrollYOffset);
            if (y > 0 && y < mScrollZone) {				//向上滑动
                // Starts only from the outside state and when not already at the top limit, so
                // repeated touches in the zone do not queue more runnables.
                if (mScrollState == SCROLL_OUTSIDE_ZONE && getScrollY() > -scrollYOffset && moveCenter) {
                    PLLog.i("app","向上滑-->mScrollY="+getScrollY());
                    mScrollState = SCROLL_WAITING_IN_ZONE;
                    mScrollRunnable.setDirection(SCROLL_TOP);
                    mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);
                }
            } else if (y > height - mScrollZone) {		//向下滑动
                // Starts only while the visible bottom is above the first child's height.
                if (mScrollState == SCROLL_OUTSIDE_ZONE && getScrollY() + getHeight() < getChildHeight() && moveCenter) {
               	 PLLog.i("app","向下滑-->scrollY="+getScrollY()+" scrollheight="+getHeight()+" childHeight="+getChildHeight());
                    mScrollState = SCROLL_WAITING_IN_ZONE;
                    mScrollRunnable.setDirection(SCROLL_BOTTOM);
                    mHandler.postDelayed(mScrollRunnable, SCROLL_DELAY);	
                }
            } else {
            	PLLog.i("app", "不滑动");

                if(mScrollState == SCROLL_WAITING_IN_ZONE) {
                    cancelScroll();
                }
                moveCenter = true;
            }
    	} 
    }
    
    public void cancelScroll() {
    	// Safe to call repeatedly; it only acts while a scroll is waiting or running.
    	if (mScrollState != SCROLL_OUTSIDE_ZONE) {
    		mScrollState = SCROLL_OUTSIDE_ZONE;
    		mHandler.removeCallbacks(mScrollRunnable);
    	}
    }
    

    /**
     * Returns the height of the first child inside the content container.
     */
    private int getChildHeight() {
        ViewGroup container = (ViewGroup) getChildAt(0);
        
        View itemView = container.getChildAt(0);
        MarginLayoutParams mp = (MarginLayoutParams) itemView.getLayoutParams();

        return itemView.getHeight();
    }
    
    private class ScrollRunnable implements Runnable {
        private int mDirection;
        
        ScrollRunnable() {
        }

        /**
         * Reposts itself every 10 ms; on reaching a limit it stops, but the state stays waiting
         * until cancelScroll is called.
         */
        public void run() {
            if (mDirection == SCROLL_TOP){
            	if (getScrollY() <=  -scrollYOffset)
            		return;
            	scrollBy(0, -scrollDistance);
            } else {
            	if (getScrollY() + getHeight() >= getMaxScrollBottomDistance())
            		return;
            	scrollBy(0, scrollDistance);
            }
            mHandler.postDelayed(mScrollRunnable, 10);
        }
        
        void setDirection(int direction)  {
            mDirection = direction;
        }
    }

    private int getMaxScrollBottomDistance() {
        ViewGroup container = (ViewGroup) getChildAt(0);
        
        View itemView = container.getChildAt(0);
        MarginLayoutParams mp = (MarginLayoutParams) itemView.getLayoutParams();

        // The bottom limit is the first child's top margin plus its height.
        return (mp.topMargin + itemView.getHeight());
    }
}
