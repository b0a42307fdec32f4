/*
 * A quick-settings switch tile that shows the Bluetooth state and toggles it on click. A long
 * click opens the system Bluetooth settings. The tile's icon is updated right away on click and
 * then refreshed from the adapter state whenever the registered receiver gets a Bluetooth
 * state-change broadcast.
 */
package com.bramevan.android.switches;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.widget.ImageView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;

public class MoboBluetoothSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener, DragGridItem.OnLongClickListener{
    private BluetoothReceiver bluetoothReceiver;

    public MoboBluetoothSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID switchId) {
        super(context, mode, switchId); 
        inflateView();
        setOnClickListener(this);
        setOnLongClickListener(this); 
    } 

    public int getCurrentStateIcon() {
        boolean status = Utils.getBluetoothStatus();  
        // The "on" icon depends on the mode (QUICK_SETTING or not), while the "off" icon is the
        // same in both modes.
        return status?(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_bluetooth_on : 
            R.drawable.ic_settings_bluetooth_on_inside) : R.drawable.ic_settings_bluetooth_off;
    }

    
    public void onLongClick() {
        Intent it1 = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        mContext.startActivity(it1);
    }
    
    public void onClick() {  
        boolean bluetoothOpened = Utils.getBluetoothStatus();   
        ImageView iv = (ImageView)mView.getTag();
        // The icon is set from the inverse of the state read just before, so it shows the target
        // state before the adapter has finished switching.
        iv.setImageResource(bluetoothOpened?R.drawable.ic_settings_bluetooth_off : (getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_bluetooth_on :
            R.drawable.ic_settings_bluetooth_on_inside));  
        // The later ACTION_STATE_CHANGED broadcast re-reads the real state through
        // updateSwitchState.
        Utils.setBluetoothStatus(!bluetoothOpened);
    }

    public int getTitle() {
        return R.string.switch_bluetooth;
    }
    
    public void inflateView() {
        inflateSwitchItem(getCurrentStateIcon(), getTitle());
          
    }

    public void updateSwitchState() { 
        setIconResource(getCurrentStateIcon());
    }

    /**
     * The receiver is created lazily, and the same instance is reused on every registration.
     */
    public void registerBroadcastReceiver() {
        if(bluetoothReceiver == null){
            bluetoothReceiver =  new BluetoothReceiver();
        }
        bluetoothReceiver.registerself();
    }

    /**
     * Call this only after registerBroadcastReceiver, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterBroadcastReceiver() {
        if(bluetoothReceiver != null)
            bluetoothReceiver.unregisterself();
    }
    
    class BluetoothReceiver extends BroadcastReceiver {
        private IntentFilter bluetoothFilter = new IntentFilter(); 
        public BluetoothReceiver(){
            bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSwitchState();
        }

        public void registerself(){
            mContext.registerReceiver(this, bluetoothFilter);
        }
        
        public void unregisterself(){
            mContext.unregisterReceiver(this);
        }
    } 
 
    
}
