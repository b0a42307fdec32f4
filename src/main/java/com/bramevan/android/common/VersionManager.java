/*
 * Compares the device API level against a set of named levels.
 */
package com.bramevan.android.common;

import android.os.Build;

public class VersionManager {

    // Android 3.0
    public static final int HONEYCOMB = 11;
    // Android 3.1
    public static final int HONEYCOMB_MR1 = 12;
    // Android 4.0
    public static final int ICE_CREAM_SANDWICH = 14;
    // Android 4.0.3
    public static final int ICE_CREAM_SANDWICH_MR1 = 15;
    // Android 4.1
    public static final int JELLY_BEAN = 16;
    // Android 4.2
    public static final int JELLY_BEAN_MR1 = 17;

    /**
     * Read once when the class loads and fixed for the life of the process.
     */
    static final int sdkInt = Build.VERSION.SDK_INT;

    public static int getCurrentSdkVersion() {
        return sdkInt;
    }

    /**
     * This check is strictly below the level. The isLaterThan methods use >=, so each one includes
     * its own level: on API 15, isLaterThanIceCreamSandwichMr1 is true and isLaterThanJELLYBEAN is
     * false.
     */
    public static boolean isBeforeThanHoneyComb() {
        return getCurrentSdkVersion() < HONEYCOMB;
    }

    public static boolean isLaterThanHoneyComb() {
        return getCurrentSdkVersion() >= HONEYCOMB;
    }

    public static boolean isLaterThanIceCreamSandwichMr1() {
        return getCurrentSdkVersion() >= ICE_CREAM_SANDWICH_MR1;
    }

    public static boolean isLaterThanIceCreamSandwich() {
        return getCurrentSdkVersion() >= ICE_CREAM_SANDWICH;
    }
    
    public static boolean isLaterThanHONEYCOMB_MR1() {
    	return getCurrentSdkVersion() >= HONEYCOMB_MR1;
    }
    
    public static boolean isLaterThanJELLYBEAN_MR1() {
    	return getCurrentSdkVersion() >= JELLY_BEAN_MR1;
    }
    
    public static boolean isLaterThanJELLYBEAN() {
    	return getCurrentSdkVersion() >= JELLY_BEAN;
    }
}
