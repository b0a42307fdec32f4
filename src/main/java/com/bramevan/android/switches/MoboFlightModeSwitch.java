/*
 * An airplane-mode switch tile that shows the current mode and reacts to taps. On Android 4.2
 * (JELLY_BEAN_MR1) and later, a click opens the system wireless or airplane settings. On older
 * versions, a click flips the icon, broadcasts FLIGHT_TO_NETWORK_ACTION and toggles the mode
 * directly. A receiver for the system airplane-mode broadcast keeps the icon in line with the real
 * state.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;

public class MoboFlightModeSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener, DragGridItem.OnLongClickListener{
    private FlightModeReceiver airReceiver;

    public MoboFlightModeSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID switchId) {
        super(context, mode, switchId);
        inflateView();
        setOnClickListener(this);
        setOnLongClickListener(this); 
    }
    
    public int getCurrentStateIcon() { 
        boolean status = Utils.isAirplaneModeOn(mContext); 
        return status?(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_airplane_on : 
            R.drawable.ic_settings_airplane_on_inside) : R.drawable.ic_settings_airplane_off;
    }

    
    public void onLongClick() {
        // A long click always opens the settings screen, whatever the platform version.
        flyToFlightMode();
    }
    public void onClick() { 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 
            flyToFlightMode();
        } else {
            boolean status = Utils.isAirplaneModeOn(mContext);
            ImageView iv = (ImageView)mView.getTag();    
            // The icon is set from the inverse of the state read just before, ahead of the actual
            // change.
            iv.setImageResource(status?R.drawable.ic_settings_airplane_off : (getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_airplane_on : 
                R.drawable.ic_settings_airplane_on_inside)); 
            Intent intent = new Intent();
            intent.setAction(SwitchesConstants.FLIGHT_TO_NETWORK_ACTION);
            // The broadcast is sent before setAirplaneMode is called.
            mContext.sendBroadcast(intent); 
            Utils.setAirplaneMode(mContext, !status);
        }
    }

    private void flyToFlightMode() {
        // The wireless settings screen is tried first. If starting it throws, such as
        // ActivityNotFoundException, the airplane mode settings screen is tried next, and a second
        // failure is only printed.
        boolean bSuccess = false;
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
            mContext.startActivity(intent);
            bSuccess = true;
        } catch (Exception e) {

        }
        if (!bSuccess) {
            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getTitle() {
        return R.string.switch_airplane;
    }

    public void inflateView() {
        inflateSwitchItem(getCurrentStateIcon(), getTitle());
    }
    
    public void updateSwitchState() { 
        setIconResource(getCurrentStateIcon());
    }

    /**
     * The receiver is created lazily, and the same instance is reused on later registrations.
     */
    public void registerBroadcastReceiver() {
        if(airReceiver == null){
            airReceiver = new FlightModeReceiver();
        }
        airReceiver.registerself();
    }

    /**
     * Call this only after registerBroadcastReceiver, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterBroadcastReceiver() {
        if(airReceiver != null)
            airReceiver.unregisterself();
    }
    class FlightModeReceiver extends BroadcastReceiver {
        private IntentFilter airFilter = new IntentFilter(); 
        public FlightModeReceiver(){
            airFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        }
        @Override
        public void onReceive(Context context, Intent intent) { 
            updateSwitchState();
        }

        public void registerself(){
            mContext.registerReceiver(this, airFilter);
        }
        
        public void unregisterself(){
            mContext.unregisterReceiver(this);
        }
    }
}
