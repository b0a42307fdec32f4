/*
 * Shows a full-screen settings panel with a drag grid of switch tiles and three seek bars for ring
 * volume, media volume and screen brightness. The static launch methods start it, and one of them
 * can hand over a Launcher whose current wallpaper page becomes the backdrop. onCreate registers
 * an inner receiver, builds the views, fills the grid and sets the background; onResume broadcasts
 * refresh requests and resyncs the volume bars. Moving a seek bar writes to AudioManager or to the
 * brightness setting, and the broadcasts that come back keep the bars in step with the system
 * values. The hardware volume keys are taken over to step the media or ring stream.
 */
package com.bramevan.android.switchwidget;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.bramevan.android.CmaActivity;
import com.bramevan.android.DragGridItem;
import com.bramevan.android.Launcher;
import com.bramevan.android.R;
import com.bramevan.android.switches.MoboSwitch;
import com.bramevan.android.switches.MoboSwitchesFactory;
import com.bramevan.android.switches.SwitchesConstants;
import com.bramevan.android.switches.SwitchesDragGridAdapter;
import com.bramevan.android.switches.SwitchesDragGridView;
import com.bramevan.android.util.Utils;
import com.bramevan.android.utils.BluUtil;

import java.util.List;

public class SwitchSettingsActivity extends CmaActivity{

    public static boolean isEditer = false;
    public static int SCROLL_HEIGHT = 0;
    /**
     * Set by launch before the activity exists and cleared in onDestroy; when non-null,
     * setBackground crops the launcher's wallpaper, otherwise the system wallpaper is used.
     */
    private static Launcher sLauncher;
    /**
     * Set to -1 in onCreate before initSwitches passes it to the switch factory, so that
     * assignment must stay ahead of the call.
     */
    private long mWidgetId;
    private SwitchesDragGridView mGridView;
    private AudioManager mAudioManager;

    private SeekBar mPhoneSeekBar, mMediaSeekBar, mBrightSeekBar;
    private SwitchScrollView mSwitchScrollView;
    private int mMaxPhone;
    private int mMaxMedia;
    private int mCurrentPhone;
    private int mCurrentMedia;
    private int mCurrentBright;
    private ContentResolver resolver;
    private LinearLayout mPhoneLayout;
    private LinearLayout mShowSeekLayout;
    private View mParentView;
    /**
     * Owned by this activity: recycled before a replacement is stored and again in onDestroy.
     */
    private Bitmap mBackground = null;
    
    /**
     * Width-to-height ratio given to the grid items, used together with the spacing and the four
     * columns set in initLayout.
     */
    private static final float SWITCH_WIDTH_HEIGHT_RATIO = 1.27f;
    private static final int SWITCHES_SPCING = 6;    
    private static final int NUM_OF_SWITCHES_IN_ROW = 4;

    private SwitchPhoneRingReceiver mSwitchPhoneRingReceiver;
    private IntentFilter switchPhoneRingIntentFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switches_settings);
        mSwitchPhoneRingReceiver = new SwitchPhoneRingReceiver();
        // The receiver's constructor builds switchPhoneRingIntentFilter, so the receiver must be
        // created on the line above before the filter is used here.
        registerReceiver(mSwitchPhoneRingReceiver, switchPhoneRingIntentFilter);
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        initLayout();        
        mWidgetId = -1L;
        initSwitches();
        setBackground();
    }
 
    private void setBackground() {
        if (sLauncher != null) {
            Display display = getWindowManager().getDefaultDisplay();
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            Bitmap b = BluUtil.getWorkspaceCurPageWallPaperBitmap(sLauncher, 0, 0, screenWidth, screenHeight);
            // Any previous bitmap is recycled before the new one replaces it.
            recyleBackground();
            mBackground = b;
            mParentView.setBackgroundDrawable(new BitmapDrawable(getResources(), mBackground));
        }else{
            // Without a launcher the activity shows the system wallpaper drawable instead of a
            // cropped bitmap.
            mParentView.setBackground(getWallpaper());
        }
    }

    /***
     * launch method
     * @param appilcatoinContext used context instance
     */
    public static final void launch(Context appilcatoinContext) {
        launch(appilcatoinContext, null);
    }

    /***
     * launch method
     * @param applicationContext used context instance
     * @param launcher for setting background if exist
     */
    public static final void launch(Context applicationContext, Launcher launcher) {
        // Kept in a static field because the activity instance is created later by the system;
        // onCreate reads it through setBackground.
        sLauncher = launcher;
        Intent intent = new Intent();
        intent.setClass(applicationContext, SwitchSettingsActivity.class);
        // Starting an activity from a context that may not be an Activity requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        applicationContext.startActivity(intent);
    }

    private void recyleBackground() {
        if (mBackground != null) {
            mBackground.recycle();
            mBackground = null;
        }
    }

    private void initLayout() {
        mParentView = findViewById(R.id.widget_close_layout);
        mSwitchScrollView = (SwitchScrollView) findViewById(R.id.switch_scrollview);
        mShowSeekLayout = (LinearLayout) findViewById(R.id.show_seek_layout);
        mPhoneLayout = (LinearLayout) findViewById(R.id.widget_switch_phone_layout);
        
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The max and current values read here fix the ranges and start positions of the two
        // volume bars below.
        mMaxPhone = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        mMaxMedia = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentPhone = mAudioManager.getStreamVolume(AudioManager.STREAM_RING);
        mCurrentMedia = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        resolver = getContentResolver();
        // Falls back to 255, the top of the brightness bar's range, when the setting is absent.
        mCurrentBright = android.provider.Settings.System.getInt(
                getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 255);
        mGridView = (SwitchesDragGridView)findViewById(R.id.drag_grid);
        mGridView.setItemRatio(SWITCH_WIDTH_HEIGHT_RATIO);
        mGridView.setSpacing(SWITCHES_SPCING);
        mGridView.setAdapter(new SwitchesDragGridAdapter(this,mGridView));
        mGridView.setNumColumns(NUM_OF_SWITCHES_IN_ROW);
        
        // Devices whose model appears in SwitchesConstants.MI get no ring-volume row; the loop
        // stops at the first match.
        for (int i = 0; i < SwitchesConstants.MI.length; i++) {
            if(SwitchesConstants.MI[i].equals(Build.MODEL)){
                mPhoneLayout.setVisibility(View.GONE);
                break;
            }
        }
        mPhoneSeekBar = (SeekBar) findViewById(R.id.widget_switch_phone);
        mPhoneSeekBar.setMax(mMaxPhone);
        mPhoneSeekBar.setProgress(mCurrentPhone);
        mPhoneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
               // Only user drags write the stream level; the ADJUST_SAME call below runs on every
               // change, including setProgress from the resync methods, and shows the volume panel
               // with a sound without changing the level.
               if (fromUser) {
                   mAudioManager.setStreamVolume(AudioManager.STREAM_RING, progress, 0);
               }
               mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                            AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);    

            }

            @Override
			public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
			public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });
        mMediaSeekBar = (SeekBar) findViewById(R.id.widget_switch_media);
        mMediaSeekBar.setMax(mMaxMedia);
        mMediaSeekBar.setProgress(mCurrentMedia);
        mMediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
			public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                if (fromUser) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                }
               mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                       AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);    
            }

            @Override
			public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
			public void onStopTrackingTouch(SeekBar seekBar) {
            }

        });

        mBrightSeekBar = (SeekBar) findViewById(R.id.widget_switch_bright);
        // A range of 0 to 255 matches the brightness setting read in the lines above.
        mBrightSeekBar.setMax(255);
        mBrightSeekBar.setProgress(mCurrentBright);
        // Applies the value just read to this window and writes it back, so window and setting
        // agree before any drag.
        setBrightnesss(mCurrentBright);
        saveBrightness(resolver, mCurrentBright);
        mBrightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
                // Runs for programmatic changes as well, so setProgress calls from the receiver
                // also end up here.
                changeBright(seekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                changeBright(seekBar);
            }
            
            private void changeBright(SeekBar seekBar) {            	
                mCurrentBright = android.provider.Settings.System.getInt(
                        getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS,
                        255);
                // When the read brightness is anything other than 178, automatic brightness is
                // switched off before the bar's value is applied.
                if (mCurrentBright != 178) {
                    Utils.stopAutoBrightness(getApplicationContext());
                    Utils.stopAutoBrightness(getApplicationContext());
                }
                // Applies and saves the bar value, then broadcasts BATTERY_MODE_CHANGE; the inner
                // receiver answers by reading the setting back into the bar and saving it again.
                setChangeBright(seekBar);
                sendBrightBroadCast();
            }

        });
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
    
    /**
     * Applies the bar's current progress to this window and stores it in the system setting.
     */
    private void setChangeBright(SeekBar seekBar) {
        int brightness = seekBar.getProgress();
        setBrightnesss(brightness);
        saveBrightness(resolver, brightness); 
    }
    

    private void initSwitches() {
        // Asks the factory for as many switches as there are MoboSwitchID values and appends
        // whatever it returns to the grid.
        List<DragGridItem> items = MoboSwitchesFactory.createSwitchesFromConfigureForWidget(this, mWidgetId, MoboSwitch.SwitchMode.COMMON_SETTING, MoboSwitchesFactory.MoboSwitchID.values().length);
        mGridView.addGridItems(items); 
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the wallpaper bitmap, drops the static launcher so a later launch without one
        // falls back to the system wallpaper, and unregisters both this receiver and the grid
        // items' receivers.
        recyleBackground();
        sLauncher = null;
        unregisterReceiver(mSwitchPhoneRingReceiver);
        mGridView.unregisterItemsBroadcastReceiver();
    }
    

    @Override
    protected void onResume() {
        // The update broadcasts go out before the volume bars are resynced; BATTERY_MODE_CHANGE
        // also reaches this activity's own receiver, which reloads and reapplies brightness.
        rotationUpdate();
        gpsUpdate();
        batteryUpdate();
        setPhoneSeekBarVolume();
        setMediaSeekBarVolume();
        super.onResume();
    }
    
    private void batteryUpdate() {
        Intent batteryIntent = new Intent();
        batteryIntent.setAction(SwitchesConstants.BATTERY_MODE_CHANGE);
        sendBroadcast(batteryIntent);
    }
    
    private void gpsUpdate() {
        Intent gpsIntent = new Intent();
        gpsIntent.setAction(SwitchesConstants.GPS_CHANGE);
        sendBroadcast(gpsIntent);
    }
    
    private void rotationUpdate() {
        Intent updateIntent = new Intent();
        updateIntent.setAction(SwitchesConstants.UPDATE_ROTATION);
        sendBroadcast(updateIntent);    	
    }
    
    /**
     * Raises the media stream by one step through AudioManager, then moves the bar to the new
     * level.
     */
    private void setMediaUp() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        setMediaSeekBarVolume();  
    }
    
    private void setMediaDown() {
       mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
               AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
       setMediaSeekBarVolume();
    }
    
    /**
     * Raises the ring stream one step, then resyncs the ring bar, which also shows the volume
     * panel through the bar's listener.
     */
    private void setRingUp() {
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        setPhoneSeekBarVolume();
        
    }
    
    private void setRingDown() {  
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
        setPhoneSeekBarVolume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed by returning true and go to the media stream while music is
        // playing, otherwise to the ring stream; every other key gets the default handling.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (mAudioManager.isMusicActive()) {
                   setMediaUp();
                } else {
                   setRingUp(); 
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (mAudioManager.isMusicActive()) {
                   setMediaDown();
                } else {
                   setRingDown();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }        
        return ret;
    }
    
    public void setBrightnesss(int brightness) {
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Values 0 and 1 leave the window unchanged; for example, 128 becomes 128/255, about
        // 0.502, as the window's brightness fraction.
        if (brightness > 1) {
            lp.screenBrightness = brightness / (float) 255;
            getWindow().setAttributes(lp);
        }
    }
        
    /**
     * Writes the system brightness and notifies observers of that setting's Uri so they pick up
     * the new value.
     */
    public static void saveBrightness(ContentResolver resolver, int brightness) {
		Uri uri = android.provider.Settings.System
                .getUriFor(android.provider.Settings.System.SCREEN_BRIGHTNESS);
        android.provider.Settings.System.putInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS,
                brightness);
        resolver.notifyChange(uri, null);
	}


    private class SwitchPhoneRingReceiver extends BroadcastReceiver{

        // Builds the filter that onCreate registers this receiver with
        public SwitchPhoneRingReceiver() {  
            switchPhoneRingIntentFilter = new IntentFilter();
            switchPhoneRingIntentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
            switchPhoneRingIntentFilter.addAction(SwitchesConstants.BATTERY_MODE_CHANGE);
            switchPhoneRingIntentFilter.addAction(SwitchesConstants.CHANGE_BRIGHT);
            switchPhoneRingIntentFilter.addAction(SwitchesConstants.VOLUME_CHANGED_ACTION);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // A ringer mode change resyncs only the ring bar, while the volume action resyncs both
            // volume bars.
            if(intent.getAction().equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
                setPhoneSeekBarVolume();
            } else if(intent.getAction().equals(SwitchesConstants.BATTERY_MODE_CHANGE)) {
                // Reached through sendBrightBroadCast and batteryUpdate; the bar first takes the
                // system brightness, which may have changed meanwhile, then it is reapplied.
                setNewBrightSeekBar();
                setBrightSeekBar(mBrightSeekBar);
            } else if(intent.getAction().equals(SwitchesConstants.CHANGE_BRIGHT)) {
                setNewBrightSeekBar();
            } else if(intent.getAction().equals(SwitchesConstants.VOLUME_CHANGED_ACTION)) {
               setPhoneSeekBarVolume();
               setMediaSeekBarVolume();
            }
        }
        
        /**
         * Uses -1 as the fallback when the setting is missing; the bar clamps a negative progress
         * to its minimum.
         */
        private void setNewBrightSeekBar() {
            int currentBright = android.provider.Settings.System.getInt(
                    getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
            mBrightSeekBar.setProgress(currentBright);
        }
        
    }
    
    /**
     * Reapplies whatever the bar currently shows, along the same path that a drag release takes.
     */
    private void setBrightSeekBar(SeekBar seekbar) {
        setChangeBright(seekbar);
    }
    
    /**
     * Uses the BATTERY_MODE_CHANGE action, which the inner receiver maps to a brightness reload.
     */
    private void sendBrightBroadCast() {
        Intent intent = new Intent();
        intent.setAction(SwitchesConstants.BATTERY_MODE_CHANGE);
        sendBroadcast(intent);
    }
    
    /**
     * Setting progress here triggers the ring listener with fromUser false, so the volume panel is
     * shown but the stream level is not written.
     */
    private void setPhoneSeekBarVolume() {
        mPhoneSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_RING));
    }

    private void setMediaSeekBarVolume() {
        mMediaSeekBar.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
