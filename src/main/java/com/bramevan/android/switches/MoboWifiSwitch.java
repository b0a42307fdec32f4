/*
 * Shows a Wi-Fi switch whose icon follows the enabled state that Utils.isWifiEnable reports. A tap
 * paints the opposite icon straight away and then asks Utils.setWifiEnable for the inverted state,
 * and a long click opens the Wi-Fi settings screen. The inner WifiReceiver re-reads the state on
 * WifiManager.WIFI_STATE_CHANGED_ACTION, so the icon is corrected once the change actually takes
 * effect. SwitchItem registers that receiver while the item sits in a grid view.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem.OnClickListener;
import com.bramevan.android.DragGridItem.OnLongClickListener;
import com.bramevan.android.R;
import com.bramevan.android.switches.MoboSwitchesFactory.MoboSwitchID;
import com.bramevan.android.util.Utils;

public class MoboWifiSwitch extends SwitchItem implements MoboSwitch, OnClickListener, OnLongClickListener {
	/**
	 * Created lazily by registerBroadcastReceiver and kept for later cycles.
	 * unregisterBroadcastReceiver does nothing while it is still null.
	 */
	private WifiReceiver wifiReceiver;

	public MoboWifiSwitch(Context context, SwitchMode mode, MoboSwitchID id) {
		super(context, mode, id);
		inflateView();
		setOnClickListener(this);
		setOnLongClickListener(this);
	}

	public int getCurrentStateIcon() {
		boolean isNetwork = Utils.isWifiEnable(mContext);
		if (isNetwork)
			return ((getMode() == MoboSwitch.SwitchMode.QUICK_SETTING) ? R.drawable.ic_settings_wifi_on
					: R.drawable.ic_settings_wifi_on_inside);
		else
			return R.drawable.ic_settings_wifi_off;
	}

	public void onLongClick() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		mContext.startActivity(intent);
	}

	public void onClick() {

		boolean isNetwork = Utils.isWifiEnable(mContext);
		ImageView iv = (ImageView) mView.getTag();
		// The icon comes from the state read before the toggle: enabled paints the off icon, and
		// disabled paints the QUICK_SETTING or COMMON_SETTING on icon.
		iv.setImageResource(isNetwork ? R.drawable.ic_settings_wifi_off
				: ((getMode() == MoboSwitch.SwitchMode.QUICK_SETTING) ? R.drawable.ic_settings_wifi_on
						: R.drawable.ic_settings_wifi_on_inside));

		Utils.setWifiEnable(mContext, !isNetwork);
	}

	class WifiReceiver extends BroadcastReceiver {
		private IntentFilter wifiFilter = new IntentFilter();

		public WifiReceiver() {
			wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			updateSwitchState();
		}

		public void registerself() {
			mContext.registerReceiver(this, wifiFilter);
		}

		public void unregisterself() {
			mContext.unregisterReceiver(this);
		}
	}

	public int getTitle() {
		return R.string.switch_wifi;
	}

	public void inflateView() {
		inflateSwitchItem(getCurrentStateIcon(), getTitle());
	}

	public void updateSwitchState() {
		setIconResource(getCurrentStateIcon());

	}

	public void registerBroadcastReceiver() {
		if (wifiReceiver == null) {
			wifiReceiver = new WifiReceiver();
		}
		wifiReceiver.registerself();
	}

	public void unregisterBroadcastReceiver() {
		if (wifiReceiver != null) {
			wifiReceiver.unregisterself();
		}
	}
}
