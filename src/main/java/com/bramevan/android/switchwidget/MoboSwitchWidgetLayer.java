/*
 * The on-screen body of the settings widget. After inflation it sizes its icon frame and makes the
 * whole layer clickable. A click records a usage event, then opens SwitchSettingsActivity. The
 * workspace, screen, page and launcher lifecycle callbacks do nothing.
 */
package com.bramevan.android.switchwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevan.android.ICmaWidgetLayer;
import com.bramevan.android.Launcher;
import com.bramevan.android.R;
import com.bramevan.android.Utilities;
import com.bramevan.android.utils.StatisticUtils;

public class MoboSwitchWidgetLayer extends LinearLayout implements View.OnClickListener, ICmaWidgetLayer {

    private Context mContext;

    public MoboSwitchWidgetLayer(Context context) {
        super(context);
        mContext = context;
    }

    public MoboSwitchWidgetLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MoboSwitchWidgetLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        View iconview = findViewById(R.id.frame_layout);
        ViewGroup.LayoutParams params = iconview.getLayoutParams();
        // The frame takes the shared Utilities icon width and height, so it matches the icon size
        // used elsewhere through Utilities.
        params.height = Utilities.sIconHeight;
        params.width = Utilities.sIconWidth;
        iconview.setLayoutParams(params);

        // The layer itself is the click target, so a tap anywhere on it opens the settings.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_CLICK_SETTINGS_ICON);
        // mContext is cast to Launcher, so this layer must be built with a Launcher context or the
        // click throws ClassCastException.
        SwitchSettingsActivity.launch(mContext.getApplicationContext(), (Launcher) mContext);
    }

    @Override
    public void onDeleteFromWorkspace() {
        // do nothing
    }

    @Override
    public void onScreenOn() {
        // do nothing
    }

    @Override
    public void onScreenOff() {
        // do nothing
    }

    @Override
    public void onLauncherUiLoaded() {
        // do nothing

    }

    @Override
    public TextView getInnerTextViewForDockbar() {
        // The cm_name TextView serves as the label when the widget sits in the dockbar.
        return (TextView) findViewById(R.id.cm_name);
    }

    @Override
    public boolean isNotifyPageChange() {
        // Returns false, matching the empty onPageVisible and onPageInvisible methods below.
        return false;
    }

    @Override
    public void onPageVisible(int pageFrom, int pageTo) {
    }

    @Override
    public void onPageInvisible(int pageFrom, int pageTo) {
    }

    @Override
    public boolean isPersistForDockbar() {
        return false;
    }
}
