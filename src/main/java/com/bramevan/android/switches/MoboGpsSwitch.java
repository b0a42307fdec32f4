/*
 * A GPS switch tile whose icon shows the location status read from Utils.getGpsStatus. A click
 * hands off to Utils.openGPSSettings, and a long click opens the system location source settings.
 * The icon is refreshed only when the receiver gets the GPS_CHANGE action from SwitchesConstants.
 */
package com.bramevan.android.switches;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;

public class MoboGpsSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener, DragGridItem.OnLongClickListener{
    private GPSReceiver gpsReceiver;

    public MoboGpsSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID switchId) {
        super(context, mode, switchId); 
        inflateView();
        setOnClickListener(this);
        setOnLongClickListener(this); 
    }
    public int getCurrentStateIcon() {
        boolean status = Utils.getGpsStatus(mContext);
        // Only the "on" icon differs by mode. The "off" icon is shared by both modes.
        return status?(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_gps_on : 
            R.drawable.ic_settings_gps_on_inside) : R.drawable.ic_settings_gps_off;
    }

    public void onLongClick() {
        Intent it1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        mContext.startActivity(it1);
    }
    public void onClick() {  
        // Unlike the other switches, this click does not set the icon itself. The icon changes
        // through updateSwitchState when a GPS_CHANGE broadcast arrives.
        Utils.openGPSSettings(mContext); 
    }
    public int getTitle() {
        return R.string.switch_gps;
    }
    public void inflateView() {
        inflateSwitchItem(getCurrentStateIcon(), getTitle());
    } 
    
    public void updateSwitchState() { 
        setIconResource(getCurrentStateIcon());
    }

    /**
     * The receiver is built once and reused on later registrations.
     */
    public void registerBroadcastReceiver() {
        if(gpsReceiver == null){
            gpsReceiver = new GPSReceiver();
        }
        gpsReceiver.registerself();
    }

    /**
     * Call this only after registerBroadcastReceiver, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterBroadcastReceiver() {
        if(gpsReceiver != null)
            gpsReceiver.unregisterself();
    }
    
    class GPSReceiver extends BroadcastReceiver {
        private IntentFilter gpsFilter = new IntentFilter(); 
        public GPSReceiver(){
            gpsFilter.addAction(SwitchesConstants.GPS_CHANGE);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSwitchState();
        }

        public void registerself(){
            mContext.registerReceiver(this, gpsFilter);
        }
        
        public void unregisterself(){
            mContext.unregisterReceiver(this);
        }
    } 
    
}
