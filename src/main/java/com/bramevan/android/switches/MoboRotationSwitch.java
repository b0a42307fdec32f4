/*
 * Shows automatic screen rotation as a grid tile and lets the user turn it on or off.
 * getCurrentStateIcon maps the rotation state from Utils to an icon, and only the on icon varies
 * by mode. A click flips the setting and shows the opposite icon at once, and a long click opens
 * display settings. While registered, two sources redraw the icon: a content observer on the
 * accelerometer rotation system setting and a receiver for the UPDATE_ROTATION action. Register
 * and unregister create each helper once and attach or detach both together.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;

public class MoboRotationSwitch extends SwitchItem implements MoboSwitch,
		DragGridItem.OnClickListener, DragGridItem.OnLongClickListener {

	/**
	 * Created on the first registration and reused for later ones.
	 */
	private RotationReceiver rotationReceiver;

	/**
	 * Created on the first registration and reused. It keeps its own resolver reference for
	 * registering and unregistering itself.
	 */
	private RotationObserver rotationObserver;

	public MoboRotationSwitch(Context context, SwitchMode mode,
			MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		boolean isEnable = Utils.getRotationStatus(mContext);
		// Example: rotation on in COMMON_SETTING gives the inside on icon; rotation off gives the
		// same off icon in either mode.
		return isEnable ? (getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_rotation_on
				: R.drawable.ic_settings_rotation_on_inside)
				: R.drawable.ic_settings_rotation_off;
	}

	@Override
	public void onLongClick() {
		Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
		mContext.startActivity(intent);
	}

	@Override
	public void onClick() {
		boolean isEnable = Utils.getRotationStatus(mContext);
		// The icon is picked from the state read before the write, so it shows the new value: on
		// becomes off, and off becomes on.
		ImageView icon = (ImageView) mView.getTag();
		icon.setImageResource(isEnable ? R.drawable.ic_settings_rotation_off
				: (getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_rotation_on
						: R.drawable.ic_settings_rotation_on_inside));
		// Writes the inverted value. The observer then sees the setting change and calls
		// updateSwitchState, which sets the icon from the stored state.
		Utils.setRotationStatus(mContext, !isEnable);
	}

	@Override
	public int getTitle() {
		return R.string.switch_rotation;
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
		if (rotationObserver == null) {
			// new Handler() binds to the current thread's looper, so registration must run on a
			// looper thread such as the UI thread, and onChange is delivered there.
			rotationObserver = new RotationObserver(new Handler());
		}
		rotationObserver.startObserver();
		if (rotationReceiver == null) {
			rotationReceiver = new RotationReceiver();
		}
		rotationReceiver.registerself();
	}

	@Override
	public void unregisterBroadcastReceiver() {
		if (rotationObserver != null) {
			rotationObserver.stopObserver();
		}
		// rotationReceiver is used without a null check, so this call must follow a
		// registerBroadcastReceiver call.
		rotationReceiver.unregisterself();
	}

	class RotationReceiver extends BroadcastReceiver {
		private IntentFilter rotationFilter = new IntentFilter();

		public RotationReceiver() {
			rotationFilter.addAction(SwitchesConstants.UPDATE_ROTATION);
		}

		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, rotationFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}

	private class RotationObserver extends ContentObserver {
		/**
		 * Taken from the outer mContext when the observer is built and used for both registering
		 * and unregistering.
		 */
		ContentResolver mResolver = mContext.getContentResolver();

		public RotationObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateSwitchState();
		}

		public void startObserver() {
			// notifyForDescendants is false, so only the exact ACCELEROMETER_ROTATION URI triggers
			// onChange.
			mResolver.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
					this);
		}

		public void stopObserver() {
			mResolver.unregisterContentObserver(this);
		}
	}
}
