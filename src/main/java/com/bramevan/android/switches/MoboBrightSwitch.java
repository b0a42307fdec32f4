/*
 * A brightness switch tile that steps the screen through fixed levels on each click. Each step
 * stops or starts automatic brightness, applies the level to the activity window, saves it to
 * system settings and broadcasts CHANGE_BRIGHT. The icon is chosen from the stored brightness
 * value. It is refreshed by a ContentObserver on the brightness and brightness-mode settings and
 * by a receiver for BATTERY_MODE_CHANGE. A long click opens the display settings instead.
 */
package com.bramevan.android.switches;

import android.app.Activity;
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

public class MoboBrightSwitch extends SwitchItem implements MoboSwitch, DragGridItem.OnClickListener,DragGridItem.OnLongClickListener{
    private BrightReceiver brightReceiver; 
    private BrightObserver brightObserver;
    
    /**
     * These thresholds use the 0 to 255 raw brightness scale. The int brightness is widened to
     * float for every comparison.
     */
    static final float BRIGHTNESS_50_THRESHOLD = 127.0f;
    static final float BRIGHTNESS_75_THRESHOLD = 178.0f;
    static final float BRIGHTNESS_100_THRESHOLD = 255.0f;
    static final float BRIGHTNESS_25_THRESHOLD = 63.0f;
    /**
     * This value equals the 75% threshold, so a stored 178 is read as the auto state rather than
     * as the 75% level.
     */
    static final float BRIGHTNESS_AUTO_THRESHOLD = 178.0f; 
    
    public MoboBrightSwitch(Context context, SwitchMode mode, MoboSwitchesFactory.MoboSwitchID switchId) {
        super(context, mode, switchId); 
        inflateView();
        setOnClickListener(this);
        setOnLongClickListener(this); 
    } 

    public int getCurrentStateIcon() {
        int result = R.drawable.ic_settings_bright_25;
        int brightness = Utils.getBrightness(mContext);  
        boolean common_settings = getMode() == SwitchMode.COMMON_SETTING;
        // Example icon mapping: 0 to 126 shows 25%, 127 to 177 shows 50%, 178 shows auto, 179 to
        // 254 shows 75%, and 255 shows 100%.
        if(brightness == BRIGHTNESS_AUTO_THRESHOLD){
            result = common_settings?R.drawable.ic_settings_bright_a_inside : R.drawable.ic_settings_bright_a;
        }else {
            // The two conditions together amount to brightness < 127.
            if(brightness < BRIGHTNESS_25_THRESHOLD 
                    || (brightness >= BRIGHTNESS_25_THRESHOLD && brightness < BRIGHTNESS_50_THRESHOLD)){
                result = common_settings?R.drawable.ic_settings_bright_25_inside : R.drawable.ic_settings_bright_25;
            }else if(brightness >= BRIGHTNESS_50_THRESHOLD && brightness < BRIGHTNESS_75_THRESHOLD){
                result = common_settings?R.drawable.ic_settings_bright_50_inside : R.drawable.ic_settings_bright_50;
            }else if(brightness > BRIGHTNESS_75_THRESHOLD && brightness < BRIGHTNESS_100_THRESHOLD){
                result = common_settings?R.drawable.ic_settings_bright_75_inside : R.drawable.ic_settings_bright_75;
            }else if(brightness == BRIGHTNESS_100_THRESHOLD){
                result = common_settings?R.drawable.ic_settings_bright_100_inside : R.drawable.ic_settings_bright_100;
            }else{
                result = common_settings?R.drawable.ic_settings_bright_a_inside : R.drawable.ic_settings_bright_a;
            }
        } 
        return result;
    }

    public void onLongClick() {
        Intent brightSetter = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
        mContext.startActivity(brightSetter);
    }

    public void onClick() {  

        int brightness = Utils.getBrightness(mContext); 
        // The context must be an Activity, because setScreenBrightness is given the activity to
        // apply the level to.
        Activity activityContext = (Activity) mContext;
        ImageView iv = (ImageView)mView.getTag(); 
        // The click cycle is 63 to 127 to 191 to 255 to 178 (auto) and back to 63. A value below
        // 63 or equal to 178 jumps to 63, and 191 falls in the 179 to 254 branch, so it goes to
        // full.
        if(brightness == BRIGHTNESS_AUTO_THRESHOLD){
            setNextBright25(activityContext, iv);
            sendSwitchBrightBroadCast(); 
        }else if(brightness < BRIGHTNESS_25_THRESHOLD){
            setNextBright25(activityContext, iv);
            sendSwitchBrightBroadCast(); 
        } else if(brightness >= BRIGHTNESS_25_THRESHOLD && brightness < BRIGHTNESS_50_THRESHOLD){
            setNextBright50(activityContext, iv);
            sendSwitchBrightBroadCast(); 
        }else if(brightness >= BRIGHTNESS_50_THRESHOLD && brightness < BRIGHTNESS_75_THRESHOLD){
            setNextBright75(activityContext, iv);
            sendSwitchBrightBroadCast(); 
        }else if(brightness > BRIGHTNESS_75_THRESHOLD && brightness < BRIGHTNESS_100_THRESHOLD){
            setNextBrightFull(activityContext, iv);
            sendSwitchBrightBroadCast(); 
        }else if(brightness == BRIGHTNESS_100_THRESHOLD){
            setNextBrightAuto(activityContext, iv); 
            sendSwitchBrightBroadCast();
        }
    } 
    private void sendSwitchBrightBroadCast() {
        Intent mIntent = new Intent();
        mIntent.setAction(SwitchesConstants.CHANGE_BRIGHT);
        mContext.sendBroadcast(mIntent);
    }
    private void setNextBright25(Activity activityContext, ImageView iv) {
        iv.setImageResource(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_bright_25 : R.drawable.ic_settings_bright_25_inside);
        // Automatic brightness is stopped before the manual level is set, which every manual step
        // does.
        Utils.stopAutoBrightness(mContext);
        Utils.setScreenBrightness(activityContext, 63);
        Utils.saveScreenBrightness(mContext.getContentResolver(), 63);
    }

    private void setNextBrightFull(Activity activityContext, ImageView iv) {
        iv.setImageResource(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_bright_100 : R.drawable.ic_settings_bright_100_inside); 
        Utils.stopAutoBrightness(mContext);
        Utils.setScreenBrightness(activityContext, 255);
        Utils.saveScreenBrightness(mContext.getContentResolver(), 255);
    }

    private void setNextBright75(Activity activityContext, ImageView iv) {
        iv.setImageResource(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_bright_75 : R.drawable.ic_settings_bright_75_inside);
        Utils.stopAutoBrightness(mContext);
        Utils.setScreenBrightness(activityContext, 191);
        Utils.saveScreenBrightness(mContext.getContentResolver(), 191);
    }

    private void setNextBright50(Activity activityContext, ImageView iv) {
        iv.setImageResource(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_bright_50 : R.drawable.ic_settings_bright_50_inside);
        Utils.stopAutoBrightness(mContext);
        Utils.setScreenBrightness(activityContext, 127);
        Utils.saveScreenBrightness(mContext.getContentResolver(), 127);
    }

    private void setNextBrightAuto(Activity activityContext, ImageView iv) {
        iv.setImageResource(getMode() == SwitchMode.QUICK_SETTING ? R.drawable.ic_settings_bright_a : R.drawable.ic_settings_bright_a_inside);
        // The manual value 178 is written alongside auto mode so that the next read matches
        // BRIGHTNESS_AUTO_THRESHOLD and the switch is seen as being in the auto state.
        Utils.setScreenBrightness(activityContext, 178);
        Utils.startAutoBrightness(mContext);
        Utils.saveScreenBrightness(mContext.getContentResolver(), 178);
    }

    public int getTitle() {
        return R.string.switch_bright;
    }

    public void inflateView() {
        inflateSwitchItem(getCurrentStateIcon(), getTitle());
    }

    public void updateSwitchState() {
        setIconResource(getCurrentStateIcon());
    }

    /**
     * The observer catches setting changes from any source, and the receiver refreshes the icon on
     * BATTERY_MODE_CHANGE. Both are created once and reused on later registrations.
     */
    public void registerBroadcastReceiver() {
        if(brightObserver == null){
            brightObserver = new BrightObserver(new Handler());
        }
        brightObserver.startObserver();
        if(brightReceiver == null){
            brightReceiver =  new BrightReceiver();
        } 
        brightReceiver.registerself();
    }

    /**
     * Call this only after registerBroadcastReceiver, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void unregisterBroadcastReceiver() {  
        if(brightObserver!=null)
            brightObserver.stopObserver();
        if(brightReceiver!=null)
            brightReceiver.unregisterself();
    }
    
    class BrightReceiver extends BroadcastReceiver {
        private IntentFilter brightFilter = new IntentFilter(); 
        public BrightReceiver(){
            brightFilter.addAction(SwitchesConstants.BATTERY_MODE_CHANGE);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            updateSwitchState();
        }

        public void registerself(){
            mContext.registerReceiver(this, brightFilter);
        }
        
        public void unregisterself(){
            mContext.unregisterReceiver(this);
        }
    }
    
    private class BrightObserver extends ContentObserver {
        /**
         * The resolver is taken from the outer switch's mContext when the observer is constructed.
         */
        ContentResolver mResolver = mContext.getContentResolver();
        public BrightObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateSwitchState();
        } 
        public void startObserver() {
            // notifyForDescendants is false, so only these exact setting URIs trigger onChange.
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
            mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false, this);
        }
        public void stopObserver() {
            // A single call removes both URI registrations made in startObserver.
            mResolver.unregisterContentObserver(this);
        }
    }
    
    
}
