/*
 * Describes the clean-memory widget to the launcher: a 1×1 span, the layout to inflate, and the
 * icon and title resources used for its menu entry.
 */
package com.bramevan.android.cleanmemory;

import com.bramevan.android.CmaWidgetInfo;
import com.bramevan.android.R;

public class CleanMemoryWidgetInfo extends CmaWidgetInfo {
    public CleanMemoryWidgetInfo(){
        spanX = 1;
        spanY = 1;
    }
    
    @Override
    public int getInflaterResId() {
        return R.layout.cleanmemory_widget;
    }
    
    @Override
    public int getSpanx(){
        return spanX;
    }

    @Override
    public int getSpanY(){
        return spanY;
    }
    
    
    public int getIconId(){
        return R.drawable.ic_shortcutmenu_cleanmemory;
    }
    
    public int getTitleId(){
        return R.string.clean_memory_title;
    }
}
