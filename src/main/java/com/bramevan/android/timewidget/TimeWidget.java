/*
 * Describes the clock widget to the launcher: a removable item two cells wide and one high, with
 * its icon, title and widget_time_layer layout resources.
 */
package com.bramevan.android.timewidget;

import com.bramevan.android.CmaWidgetInfo;
import com.bramevan.android.R;

public class TimeWidget extends CmaWidgetInfo {
    /**
     * The spans are set once here and are returned unchanged by getSpanx and getSpanY.
     */
    public TimeWidget() {
        spanX = 2;
        spanY = 1;
    }
    
    @Override
    public int getIconId() {
        return R.drawable.ic_shortcutmenu_time;
    }
    
    @Override
    public int getTitleId() {
        return R.string.time_layer_title;
    }

    @Override
    public int getInflaterResId() {
        return R.layout.widget_time_layer;
    }
    
    @Override
    public int getSpanx() {
        return spanX;
    }
    
    @Override
    public int getSpanY() {
        return spanY;
    }
    
    /**
     * time widget is removable.
     **/
    @Override
    public boolean canBeRemoved() {
        return true;
    }
	
}
