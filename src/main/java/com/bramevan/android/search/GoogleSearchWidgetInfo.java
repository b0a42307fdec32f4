/*
 * Describes the search widget to the launcher: its 4-by-1 cell footprint, the layout to inflate,
 * and the icon and title resources used for it.
 */
package com.bramevan.android.search;

import com.bramevan.android.CmaWidgetInfo;
import com.bramevan.android.R;

public class GoogleSearchWidgetInfo extends CmaWidgetInfo {

    public GoogleSearchWidgetInfo() {
        // The spans are fixed here, and getSpanx and getSpanY just return these fields.
        spanX = 4;
        spanY = 1;
    }

    @Override
    public int getInflaterResId() {
        return R.layout.google_search_widget;
    }

    @Override
    public int getSpanx() {
        return spanX;
    }

    @Override
    public int getSpanY() {
        return spanY;
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_shortcutmenu_searcher;
    }

    @Override
    public int getTitleId() {
        return R.string.mobo_searcher_title;
    }
}
