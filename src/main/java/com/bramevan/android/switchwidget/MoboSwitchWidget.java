/*
 * Describes a one-by-one launcher widget for the settings entry. It supplies the widget's icon,
 * title and layout resource ids, and returns the spans set in the constructor.
 */
package com.bramevan.android.switchwidget;

import com.bramevan.android.CmaWidgetInfo;
import com.bramevan.android.R;

public class MoboSwitchWidget extends CmaWidgetInfo {

    public MoboSwitchWidget() {
        spanX = 1;
        spanY = 1;
    }

    @Override
    public int getIconId() {
        return R.drawable.ic_widget_settings;
    }

    @Override
    public int getTitleId() {
        return R.string.settting_widget_title;
    }

    @Override
    public int getInflaterResId() {
        return R.layout.widget_settings_layer;
    }

    @Override
    public int getSpanx() {
        return spanX;
    }

    @Override
    public int getSpanY() {
        return spanY;
    }

}
