/*
 * Shows the screen-off timeout as a grid tile and steps it through a fixed cycle of preset
 * durations, one step per click. getCurrentStateIcon maps the timeout from Utils to one of seven
 * duration icons and picks the inside variant in COMMON_SETTING mode. onClick writes the next
 * preset and sets the matching icon at once. A long click opens display settings. While
 * registered, a receiver redraws the icon on screen-on broadcasts and on the BATTERY_MODE_CHANGE
 * action, so changes made elsewhere appear on the tile.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;

public class MoboSleepSwitch extends SwitchItem implements MoboSwitch,
		DragGridItem.OnClickListener, DragGridItem.OnLongClickListener {

	private SleepReceiver sleepReceiver;

	/**
	 * Action string of a broadcast this tile listens for; it is only added to the receiver's
	 * filter.
	 */
	private static final String BATTERY_MODE_CHANGE = "com.cyou.cma.battery.modeReceiver";

	public MoboSleepSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		// Every branch of the switch below overwrites this value, including default.
		int icon = R.drawable.ic_settings_sleep_1m_inside;
		int timeout = Utils.getScreenTimeout(mContext);
		// Here the inside variant is chosen when the mode is COMMON_SETTING, whereas the other
		// tiles test for QUICK_SETTING. With only two modes, both tests split the same way.
		boolean commonSetting = getMode() == SwitchMode.COMMON_SETTING;
		// Only exact values match. A timeout outside the seven presets, such as one set from
		// system settings, falls to default and shows the 1m icon.
		switch (timeout) {
		case SwitchesConstants.TimeOut15s:
			icon = commonSetting ? R.drawable.ic_settings_sleep_15s_inside
					: R.drawable.ic_settings_sleep_15s;
			break;
		case SwitchesConstants.TimeOut30s:
			icon = commonSetting ? R.drawable.ic_settings_sleep_30s_inside
					: R.drawable.ic_settings_sleep_30s;
			break;
		case SwitchesConstants.TimeOut1m:
			icon = commonSetting ? R.drawable.ic_settings_sleep_1m_inside
					: R.drawable.ic_settings_sleep_1m;
			break;
		case SwitchesConstants.TimeOut3m:
			icon = commonSetting ? R.drawable.ic_settings_sleep_3m_inside
					: R.drawable.ic_settings_sleep_3m;
			break;
		case SwitchesConstants.TimeOut5m:
			icon = commonSetting ? R.drawable.ic_settings_sleep_5m_inside
					: R.drawable.ic_settings_sleep_5m;
			break;
		case SwitchesConstants.TimeOut10m:
			icon = commonSetting ? R.drawable.ic_settings_sleep_10m_inside
					: R.drawable.ic_settings_sleep_10m;
			break;
		case SwitchesConstants.TimeOut15m:
			icon = commonSetting ? R.drawable.ic_settings_sleep_15m_inside
					: R.drawable.ic_settings_sleep_15m;
			break;
		default:
			icon = commonSetting ? R.drawable.ic_settings_sleep_1m_inside
					: R.drawable.ic_settings_sleep_1m;
			break;
		}
		return icon;
	}

	@Override
	public void onLongClick() {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick() {
		int timeout = Utils.getScreenTimeout(mContext);
		ImageView icon = (ImageView) mView.getTag();
		boolean commonSetting = getMode() == SwitchMode.COMMON_SETTING;
		// The cycle is 15s, 30s, 1m, 3m, 5m, 10m, 15m, then back to 15s. Example: at 1m a click
		// writes the 3m preset and shows the 3m icon. The icon is set before the write so the tile
		// reacts at once.
		switch (timeout) {
		case SwitchesConstants.TimeOut15s:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_30s_inside
					: R.drawable.ic_settings_sleep_30s);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut30s);
			break;
		case SwitchesConstants.TimeOut30s:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_1m_inside
					: R.drawable.ic_settings_sleep_1m);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut1m);
			break;
		case SwitchesConstants.TimeOut1m:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_3m_inside
					: R.drawable.ic_settings_sleep_3m);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut3m);
			break;
		case SwitchesConstants.TimeOut3m:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_5m_inside
					: R.drawable.ic_settings_sleep_5m);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut5m);
			break;
		case SwitchesConstants.TimeOut5m:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_10m_inside
					: R.drawable.ic_settings_sleep_10m);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut10m);
			break;
		case SwitchesConstants.TimeOut10m:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_15m_inside
					: R.drawable.ic_settings_sleep_15m);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut15m);
			break;
		// The longest preset wraps around to the shortest.
		case SwitchesConstants.TimeOut15m:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_15s_inside
					: R.drawable.ic_settings_sleep_15s);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut15s);
			break;
		// Any timeout outside the presets is handled here, so every click writes one of the
		// presets.
		default:
			icon.setImageResource(commonSetting ? R.drawable.ic_settings_sleep_1m_inside
					: R.drawable.ic_settings_sleep_1m);
			Utils.setScreenTimeout(mContext, SwitchesConstants.TimeOut3m);
			break;
		}
	}

	@Override
	public int getTitle() {
		return R.string.switch_sleep;
	}

	@Override
	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	@Override
	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
	}

	@Override
	public void registerBroadcastReceiver() {
		// Created on the first registration and reused across later register cycles.
		if (sleepReceiver == null) {
			sleepReceiver = new SleepReceiver();
		}
		sleepReceiver.registerself();
	}

	@Override
	public void unregisterBroadcastReceiver() {
		// Does nothing if registration never happened.
		if (sleepReceiver != null) {
			sleepReceiver.unregisterself();
		}
	}

	/**
	 * This tile registers no content observer on the timeout setting. Changes made elsewhere
	 * therefore appear after one of these broadcasts or after the next click.
	 */
	class SleepReceiver extends BroadcastReceiver {
		private IntentFilter sleepFilter = new IntentFilter();

		public SleepReceiver() {
			sleepFilter.addAction(Intent.ACTION_SCREEN_ON);
			sleepFilter.addAction(BATTERY_MODE_CHANGE);
		}

		/**
		 * The intent is not inspected: both actions lead to the same refresh from the current
		 * timeout.
		 */
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, sleepFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}
}
