/*
 * Builds the system-settings shortcut switch. It has no state of its own, so its icon is fixed, a
 * tap and a long click both open the system settings screen, and the receiver hooks are empty
 * because there is nothing to watch.
 */
package com.bramevan.android.switches;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.bramevan.android.DragGridItem.OnClickListener;
import com.bramevan.android.DragGridItem.OnLongClickListener;
import com.bramevan.android.R;
import com.bramevan.android.switches.MoboSwitchesFactory.MoboSwitchID;

public class MoboSystemSettingSwitch extends SwitchItem implements MoboSwitch, OnClickListener, OnLongClickListener {

	public MoboSystemSettingSwitch(Context context, SwitchMode mode, MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public int getCurrentStateIcon() {
		return R.drawable.ic_settings_systemsetting;
	}

	public void onLongClick() {
		mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	public void onClick() {
		mContext.startActivity(new Intent(Settings.ACTION_SETTINGS));
	}

	public int getTitle() {
		return R.string.switch_system_setting;
	}

	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	/**
	 * Repaints with the same fixed icon, so calling it never changes what is shown.
	 */
	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
	}

	public void registerBroadcastReceiver() {

	}

	public void unregisterBroadcastReceiver() {

	}

}
