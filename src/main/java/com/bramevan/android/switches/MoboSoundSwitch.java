/*
 * Shows whether the ringer is in normal mode and switches between silent and normal.
 * getCurrentStateIcon shows on only for RINGER_MODE_NORMAL, so vibrate mode shows the off icon. A
 * click goes to silent from any non-silent mode and to normal from silent, setting the icon at
 * once. A long click opens sound settings. While registered, a receiver redraws the icon on ringer
 * mode changes and on the two RINGER_MODE_CHANGED actions, and forces the off icon on
 * SOUND_ICON_OFF.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;

public class MoboSoundSwitch extends SwitchItem implements MoboSwitch,
		DragGridItem.OnClickListener, DragGridItem.OnLongClickListener {

	private SoundReceiver soundReceiver;

	public MoboSoundSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	@Override
	public int getCurrentStateIcon() {
		// Example: vibrate mode matches no case and keeps this off icon.
		int icon = R.drawable.ic_settings_sound_off;
		int status = Utils.getRingerMode(mContext);
		switch (status) {
		case AudioManager.RINGER_MODE_NORMAL:
			icon = getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_sound_on
					: R.drawable.ic_settings_sound_on_inside;
			break;
		default:
			break;
		}
		return icon;
	}

	@Override
	public void onLongClick() {
		mContext.startActivity(new Intent(Settings.ACTION_SOUND_SETTINGS));
	}

	@Override
	public void onClick() {
		int status = Utils.getRingerMode(mContext);
		ImageView icon = (ImageView) mView.getTag();
		// Vibrate counts as not silent, so a click in vibrate mode goes to silent, which shows the
		// same off icon.
		if (status != AudioManager.RINGER_MODE_SILENT) {
			closeSoundAndVibrate(icon);
		} else {
			openSoundCloseVibrate(icon);
		}
	}

	private void closeSoundAndVibrate(ImageView iv) {
		iv.setImageResource(R.drawable.ic_settings_sound_off);
		Utils.setRingerMode(mContext, AudioManager.RINGER_MODE_SILENT);
	}

	private void openSoundCloseVibrate(ImageView iv) {
		iv.setImageResource(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_sound_on
				: R.drawable.ic_settings_sound_on_inside);
		// Setting normal mode replaces vibrate as well, since the ringer holds a single mode.
		Utils.setRingerMode(mContext, AudioManager.RINGER_MODE_NORMAL);
	}

	private void closeVibrate() {
		Intent intent = new Intent();
		intent.setAction(SwitchesConstants.VIBRATE_ICON_OFF);
		mContext.sendBroadcast(intent);
	}

	@Override
	public int getTitle() {
		return R.string.switch_sound;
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
		// Created on the first registration and reused for later ones.
		if (soundReceiver == null) {
			soundReceiver = new SoundReceiver();
		}
		soundReceiver.registerself();
	}

	@Override
	public void unregisterBroadcastReceiver() {
		// Does nothing if registration never happened.
		if (soundReceiver != null) {
			soundReceiver.unregisterself();
		}
	}

	class SoundReceiver extends BroadcastReceiver {
		private IntentFilter soundFilter = new IntentFilter();

		public SoundReceiver() {
			soundFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			soundFilter.addAction(SwitchesConstants.RINGER_MODE_CHANGED_UP);
			soundFilter.addAction(SwitchesConstants.RINGER_MODE_CHANGED_DOWN);
			soundFilter.addAction(SwitchesConstants.SOUND_ICON_OFF);
		}

		public void onReceive(Context context, Intent intent) {
			// SOUND_ICON_OFF forces the off icon without reading the ringer mode; every other
			// action in the filter recomputes the icon from the actual mode.
			if (intent.getAction().equals(SwitchesConstants.SOUND_ICON_OFF)) {
				soundIconClose();
			} else {
				updateSwitchState();
			}
		}

		public void registerself() {
			mContext.registerReceiver(this, soundFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}

	/**
	 * Changes only the icon, not the ringer mode. The next updateSwitchState sets the icon again
	 * from the actual mode.
	 */
	public void soundIconClose() {
		ImageView icon = (ImageView) mView.getTag();
		icon.setImageResource(R.drawable.ic_settings_sound_off);
	}
}
