/*
 * Shared constants for the switch screens: intent action strings, brightness levels, screen
 * timeout lengths and device model names. The action strings mix standard Android broadcast
 * actions, such as RINGER_MODE_CHANGED, SCREEN_ON and CONNECTIVITY_CHANGE, with custom ones under
 * this app's own prefixes.
 */
package com.bramevan.android.switches;

public class SwitchesConstants {
    public static final String UPDATE_ROTATION = "com.android.rotation";
    public static final String GPS_CHANGE = "android.gps.change";
    public static final String SYNC_CONN_STATUS_CHANGED = "com.android.sync.SYNC_CONN_STATUS_CHANGED";
    public static final String SOUND_ICON_OFF = "com.android.sound.off";
    public static final String VIBRATE_ICON_OFF = "com.android.vibrate.off";
    public static final String VIBRATE_ICON_ON = "com.android.vibrate.on";
    public static final String CHANGE_BRIGHT = "com.android.change.bright";
    public static final String BATTERY_MODE_CHANGE = "com.cyou.cma.battery.modeReceiver";
    public static final String RINGER_MODE_CHANGED = "android.media.RINGER_MODE_CHANGED";
    public static final String RINGER_MODE_CHANGED_DOWN = "com.android.volume.down";
    public static final String RINGER_MODE_CHANGED_UP = "com.android.volume.up";
    public static final String FLIGHT_TO_NETWORK_ACTION = "com.android.close3g";
    public static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    public static final String SLEEP_SWITCH_SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";
    public static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    /**
     * Brightness values use the 0–255 scale, and the percentage levels are that scale's maximum
     * times the fraction with the decimals dropped: 255 × 0.7 = 178.5 gives 178, and 255 × 0.25 =
     * 63.75 gives 63.
     */
    public static final float FULL_BRIGHTNESS = 255f;
    public static final float BRIGHTNESS_70 = 178f;
    public static final float BRIGHTNESS_75 = 191f;
    public static final float BRIGHTNESS_50 = 127f;
    public static final float BRIGHTNESS_25 = 63f;
    public static final float BRIGHTNESS_auto = 102f;

    /**
     * Timeouts are in milliseconds: 10 × 60 × 1000 = 600000.
     */
    public static final int TimeOut10m = 600000;
    public static final int TimeOut15m = 900000;
    public static final int TimeOut5m = 300000;
    public static final int TimeOut3m = 180000;
    public static final int TimeOut1m = 60000;
    public static final int TimeOut30s = 30000;
    public static final int TimeOut15s = 15000;

    public static final String MI2 = "MI 2";
    public static final String MI2S = "MI 2S";
    public static final String MI1S = "MI 1S";
    public static final String MI2A = "MI 2A";
    public static final String MI1SC = "MI 1SC";
    public static final String MI3 = "MI 3";
    public static final String MI2C = "MI 2C";
    /**
     * Collects the model-name strings declared above into one array so they can be checked as a
     * group.
     */
    public static final String[] MI = { MI2, MI2S, MI1S, MI2A, MI1SC, MI1SC, MI3, MI2C };
}
