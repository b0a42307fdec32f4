/*
 * Shows mobile data as a grid tile and lets the user turn it on or off. getCurrentStateIcon reads
 * airplane mode and the data state through Utils. The constructor builds the view from that icon,
 * and updateSwitchState applies it again whenever the receiver or the settings observer fires. A
 * click flips data and sets the new icon at once, and a long click opens a system settings screen.
 * registerBroadcastReceiver and unregisterBroadcastReceiver work as a pair: the receiver and the
 * observer stay attached to the context until unregister runs.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;

/**
 * Passes itself as both click listeners, so the tile handles its own taps and long presses.
 */
public class MoboMobileNetworkSwitch extends SwitchItem implements MoboSwitch,
		DragGridItem.OnClickListener, DragGridItem.OnLongClickListener {

	/**
	 * Created on the first registration and reused afterwards, so each register/unregister cycle
	 * goes through the same receiver instance.
	 */
	private G3Receiver g3Receiver;
	/**
	 * Assigned a new observer on each registration; unregisterBroadcastReceiver detaches whichever
	 * one was assigned last.
	 */
	private ContentObserver mMobileDataObserver;

	public MoboMobileNetworkSwitch(Context context, SwitchMode mode,
			MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		// Builds the tile from the current state, so the icon is right before any broadcast or
		// settings change arrives.
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	private void registerMobileObserver(Context context) {
		Uri mobileUri = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// from API 17 on, mobile_data lives in the global settings table
			mobileUri = Uri.parse("content://settings/global/mobile_data");
		} else {
			mobileUri = Uri.parse("content://settings/secure/mobile_data");
		}
		// new Handler() binds to the calling thread's looper, so registration has to run on a
		// looper thread such as the UI thread, and onChange is delivered there.
		mMobileDataObserver = new ContentObserver(new Handler()) {
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateSwitchState();
			}
		};
		// notifyForDescendants is true, so changes to URIs below this path also trigger the
		// observer.
		mContext.getContentResolver().registerContentObserver(mobileUri, true,
				mMobileDataObserver);
	}

	@Override
	public int getCurrentStateIcon() {
		// Off is the default. Example: airplane mode on with data on still gives the off icon,
		// because the data state is checked only when airplane mode is off.
		int icon = R.drawable.ic_settings_3g_off;
		boolean isAirplaneEnable = Utils.isAirplaneModeOn(mContext);
		if (!isAirplaneEnable) {
			boolean enable3G = Utils.is3GEnable(mContext);
			if (enable3G) {
				// Only the on icon depends on the mode: QUICK_SETTING uses the plain drawable and
				// the other mode uses the inside variant.
				icon = getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_3g_on
						: R.drawable.ic_settings_3g_on_inside;
			}
		}
		return icon;
	}

	@Override
	public void onLongClick() {
		// Tries the roaming settings screen first. If starting it throws, for example when no
		// activity handles the action, control falls through to the data usage screen.
		try {
			Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
			mContext.startActivity(intent);
			return;
		} catch (Exception e) {
			// fall back to the data usage screen below
		}

		try {
			Intent intent = new Intent();
			// Names the settings component directly. If this also fails, the exception is only
			// printed and the long click does nothing visible.
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.Settings$DataUsageSummaryActivity"));
			mContext.startActivity(intent);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick() {
		// The icon ImageView is read from the tag of mView.
		ImageView icon = (ImageView) mView.getTag();
		boolean isAirplaneEnable = Utils.isAirplaneModeOn(mContext);
		// In airplane mode a click does nothing, which matches the off icon that
		// getCurrentStateIcon shows there.
		if (!isAirplaneEnable) {
			boolean enable3G = Utils.is3GEnable(mContext);
			if (enable3G) {
				// The icon is set before the setting is written so the tile reacts at once. A
				// later observer or broadcast refresh recomputes it from the actual state.
				icon.setImageResource(R.drawable.ic_settings_3g_off);
				Utils.setNetworkStatus(mContext, false);
			} else {
				icon.setImageResource(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_3g_on
						: R.drawable.ic_settings_3g_on_inside);
				Utils.setNetworkStatus(mContext, true);
			}
		}
	}

	@Override
	public int getTitle() {
		return R.string.switch_mobile_network;
	}

	@Override
	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	@Override
	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
	}

	/**
	 * The mobile data observer follows the receiver, so a tile taken off the grid is let go.
	 */
	@Override
	public void registerBroadcastReceiver() {
		if (g3Receiver == null) {
			g3Receiver = new G3Receiver();
		}
		g3Receiver.registerself();
		registerMobileObserver(mContext);
	}

	@Override
	public void unregisterBroadcastReceiver() {
		if (g3Receiver != null) {
			g3Receiver.unregisterself();
		}
		// The observer is passed without a null check, so this call assumes
		// registerBroadcastReceiver ran first.
		mContext.getContentResolver().unregisterContentObserver(mMobileDataObserver);
	}

	/**
	 * Listens only for SwitchesConstants.FLIGHT_TO_NETWORK_ACTION and, on each match, redraws the
	 * icon from the current state.
	 */
	class G3Receiver extends BroadcastReceiver {
		private IntentFilter g3Filter = new IntentFilter();

		public G3Receiver() {
			g3Filter.addAction(SwitchesConstants.FLIGHT_TO_NETWORK_ACTION);
		}

		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, g3Filter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}
}
