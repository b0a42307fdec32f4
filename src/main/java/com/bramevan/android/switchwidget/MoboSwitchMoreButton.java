/*
 * A placeholder switch item with no real state. Its title is -1, its icon is 0, and its state,
 * register and unregister hooks do nothing. The constructor inflates the view at once with those
 * two values.
 */
package com.bramevan.android.switchwidget;

import android.content.Context;

import com.bramevan.android.switches.MoboSwitch;
import com.bramevan.android.switches.SwitchItem;

public class MoboSwitchMoreButton extends SwitchItem implements MoboSwitch {

    public MoboSwitchMoreButton(Context context, SwitchMode mode) {
        super(context, mode, null);
        inflateView();
    }

    @Override
    public int getTitle() {
        return -1;
    }

    @Override
    public int getCurrentStateIcon() {
        return 0;
    }
    @Override
    public void updateSwitchState() {

    }

    @Override
    public void registerBroadcastReceiver() {

    }

    @Override
    public void unregisterBroadcastReceiver() {

    }

    @Override
    public void inflateView() {
        inflateSwitchItem(getCurrentStateIcon(), getTitle());
    }

}
