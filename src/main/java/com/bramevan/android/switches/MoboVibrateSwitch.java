/*
 * Shows a vibrate switch whose icon follows the ringer mode read through Utils.getRingerMode. A
 * tap switches the ringer to vibrate when it is in any other mode; otherwise it goes through
 * openSoundSetVibrate, which sets the ringer back to normal. The inner VirbateReceiver repaints
 * from the ringer mode on AudioManager.RINGER_MODE_CHANGED_ACTION and forces the off icon on
 * SwitchesConstants.VIBRATE_ICON_OFF. SwitchItem registers that receiver while the item is in a
 * grid view.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem.OnClickListener;
import com.bramevan.android.DragGridItem.OnLongClickListener;
import com.bramevan.android.R;
import com.bramevan.android.switches.MoboSwitchesFactory.MoboSwitchID;
import com.bramevan.android.util.Utils;

public class MoboVibrateSwitch extends SwitchItem implements MoboSwitch, OnClickListener, OnLongClickListener {

	private VirbateReceiver virbateReceiver;
	/**
	 * Field initializers run after the SwitchItem constructor has set mContext, so the ringer mode
	 * can be read here. The field is true when the ringer was normal at the moment the object was
	 * built.
	 */
	private boolean soundRingerStatus = (Utils.getRingerMode(mContext) == AudioManager.RINGER_MODE_NORMAL);

	public MoboVibrateSwitch(Context context, SwitchMode mode, MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public int getCurrentStateIcon() {
		int iconId = R.drawable.ic_settings_vibrate_off;
		int ringerMode = Utils.getRingerMode(mContext);
		// For example, RINGER_MODE_VIBRATE in COMMON_SETTING mode yields
		// ic_settings_vibrate_on_inside. Any value outside the three known modes is returned as
		// the icon id itself.
		switch (ringerMode) {
		// Silent and normal keep the off icon; only vibrate shows the on icon.
		case AudioManager.RINGER_MODE_SILENT:
			break;
		case AudioManager.RINGER_MODE_VIBRATE:
			iconId = (getMode() == MoboSwitch.SwitchMode.QUICK_SETTING) ? R.drawable.ic_settings_vibrate_on
					: R.drawable.ic_settings_vibrate_on_inside;
			break;
		case AudioManager.RINGER_MODE_NORMAL:
			break;
		default:
			iconId = ringerMode;
			break;
		}
		return iconId;
	}

	public void onLongClick() {

		Intent intent = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
		mContext.startActivity(intent);
	}

	public void onClick() {

		int status = Utils.getRingerMode(mContext);
		ImageView iv = (ImageView) mView.getTag();
		// Silent and normal both count as not vibrating, so either one takes the first branch into
		// vibrate mode.
		if (status != AudioManager.RINGER_MODE_VIBRATE) {
			openVibrateCloseSound(iv);
		} else {
			openSoundSetVibrate(iv);
		}
	}

	/**
	 * Each call flips soundRingerStatus and paints the icon from its old value: false paints the
	 * off icon and true paints the mode's on icon. It then sets the ringer to normal whatever the
	 * flag was.
	 */
	private void openSoundSetVibrate(ImageView iv) {

		if (!soundRingerStatus) {
			iv.setImageResource(R.drawable.ic_settings_vibrate_off);
			soundRingerStatus = true;
		} else {
			iv.setImageResource((getMode() == MoboSwitch.SwitchMode.QUICK_SETTING) ? R.drawable.ic_settings_vibrate_on
					: R.drawable.ic_settings_vibrate_on_inside);
			soundRingerStatus = false;
		}
		Utils.setRingerMode(mContext, AudioManager.RINGER_MODE_NORMAL);
	}

	private void openVibrateCloseSound(ImageView iv) {
		Utils.setRingerMode(mContext, AudioManager.RINGER_MODE_VIBRATE);
		iv.setImageResource((getMode() == MoboSwitch.SwitchMode.QUICK_SETTING) ? R.drawable.ic_settings_vibrate_on
				: R.drawable.ic_settings_vibrate_on_inside);

	}

	private void openSilentCloseVibrate(ImageView iv) {
		Utils.setRingerMode(mContext, AudioManager.RINGER_MODE_NORMAL);
		iv.setImageResource(R.drawable.ic_settings_vibrate_off);
	}

	private void closeSoundIconBroad() {
		Intent intent = new Intent();
		intent.setAction(SwitchesConstants.SOUND_ICON_OFF);
		mContext.sendBroadcast(intent);
	}

	private void virbateIconClose() {
		ImageView iv = (ImageView) mView.getTag();
		iv.setImageResource(R.drawable.ic_settings_vibrate_off);
	}

	class VirbateReceiver extends BroadcastReceiver {
		private IntentFilter virbateFilter = new IntentFilter();

		public VirbateReceiver() {
			virbateFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			virbateFilter.addAction(SwitchesConstants.VIBRATE_ICON_OFF);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// One filter carries both actions, so they are told apart by the intent's action name.
			if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(intent.getAction())) {
				updateSwitchState();
			} else if (SwitchesConstants.VIBRATE_ICON_OFF.equals(intent.getAction())) {
				virbateIconClose();
			}
		}

		public void registerself() {
			mContext.registerReceiver(this, virbateFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}

	public int getTitle() {
		return R.string.switch_vibrate;
	}

	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
	}

	public void registerBroadcastReceiver() {
		if (virbateReceiver == null) {
			virbateReceiver = new VirbateReceiver();
		}
		virbateReceiver.registerself();
	}

	public void unregisterBroadcastReceiver() {
		if (virbateReceiver != null) {
			virbateReceiver.unregisterself();
		}
	}

}
