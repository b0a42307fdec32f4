/*
 * Presents the sync-account switch as a grid item whose icon mirrors the status that
 * Utils.getAsynStatus reports. A tap flips that status and repaints the icon at once, and a long
 * click opens the system sync settings. The inner SyncReceiver listens for
 * SwitchesConstants.SYNC_CONN_STATUS_CHANGED and re-reads the status into the icon. SwitchItem
 * registers and unregisters that receiver as the item joins and leaves a grid view.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem.OnClickListener;
import com.bramevan.android.DragGridItem.OnLongClickListener;
import com.bramevan.android.R;
import com.bramevan.android.switches.MoboSwitchesFactory.MoboSwitchID;
import com.bramevan.android.util.Utils;

public class MoboSyncAccountSwitch extends SwitchItem implements MoboSwitch, OnClickListener, OnLongClickListener {

	/**
	 * Created on first registration and reused afterwards, so repeated register and unregister
	 * cycles share one receiver and one filter.
	 */
	private SyncReceiver syncReceiver;

	public MoboSyncAccountSwitch(Context context, SwitchMode mode, MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	/**
	 * Only the on state differs by mode: QUICK_SETTING and COMMON_SETTING each get their own on
	 * icon, while both share the off icon.
	 */
	public int getCurrentStateIcon() {
		boolean status = Utils.getAsynStatus();
		if (status)
			return ((getMode() == MoboSwitch.SwitchMode.QUICK_SETTING) ? R.drawable.ic_settings_autosync_on
					: R.drawable.ic_settings_autosync_on_inside);
		else
			return R.drawable.ic_settings_autosync_off;
	}

	public void onLongClick() {
		Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
		mContext.startActivity(intent);
	}

	public void onClick() {
		boolean status = Utils.getAsynStatus();
		ImageView iv = (ImageView) mView.getTag();
		// The icon is chosen from the status read before the toggle below. A true status paints
		// the off icon, and a false one paints the mode's on icon, ahead of the actual change.
		iv.setImageResource((status) ? R.drawable.ic_settings_autosync_off
				: ((getMode() == MoboSwitch.SwitchMode.QUICK_SETTING) ? R.drawable.ic_settings_autosync_on
						: R.drawable.ic_settings_autosync_on_inside));

		Utils.setAsynStatus(!status);
	}

	class SyncReceiver extends BroadcastReceiver {
		private IntentFilter syncFilter = new IntentFilter();

		public SyncReceiver() {
			syncFilter.addAction(SwitchesConstants.SYNC_CONN_STATUS_CHANGED);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, syncFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}

	public int getTitle() {
		return R.string.switch_sync_account;
	}

	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());
	}

	public void registerBroadcastReceiver() {
		if (syncReceiver == null) {
			syncReceiver = new SyncReceiver();
		}
		syncReceiver.registerself();

	}

	public void unregisterBroadcastReceiver() {
		if (syncReceiver != null) {
			syncReceiver.unregisterself();
		}
	}

}
