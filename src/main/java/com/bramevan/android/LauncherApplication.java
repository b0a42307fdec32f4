/*
 * Records screen metrics in static fields when the application is created, so other code can read
 * width, height, density and a scale factor without a Context. On large or extra-large screen
 * layouts it also initializes ScaleUi. The static dpi helpers forward to ScaleUi only in that
 * case. The launcher app state is given this context before its instance is first fetched.
 */
package com.bramevan.android;

import android.app.Application;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.bramevan.android.utils.ScaleUi;

public class LauncherApplication extends Application {

	public static final String TAG = "LauncherApplication";
	private static float sScreenDensity;
	private static boolean sIsScreenLarge;
	private static int sScreenWidth;
	private static int sScreenHeight;
	public static int sDensityDpi;
	public static final int DEFAULT_SIZE = Configuration.SCREENLAYOUT_SIZE_NORMAL;
	
	public static float sScaleFactor;

	@Override
	public void onCreate() {
		super.onCreate();
		LauncherAppState.setApplicationContext(this);
		LauncherAppState.getInstance();
		int size = DEFAULT_SIZE;
		if (getResources() != null && getResources().getConfiguration() != null) {
			size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		} 
    	sScreenDensity = getResources().getDisplayMetrics().density;
    	sScreenWidth = getResources().getDisplayMetrics().widthPixels;
    	sScreenHeight = getResources().getDisplayMetrics().heightPixels;
    	sDensityDpi = getResources().getDisplayMetrics().densityDpi;
    	sIsScreenLarge = ( (size ==  Configuration.SCREENLAYOUT_SIZE_LARGE) || (size == Configuration.SCREENLAYOUT_SIZE_XLARGE) );
    	if (sIsScreenLarge) {
    		ScaleUi.initialize(LauncherApplication.this);
    	}

    	// The checks run in order, and width over 1000 px or density of at least 3.0 wins first;
    	// for example, a 720 px wide screen at 320 dpi (density 2.0) matches neither 160 nor 240
    	// dpi and gets 4.0.
    	if(getScreenWidth() > 1000 || getScreenDensity() >= 3.0){
    		sScaleFactor = 6.0f;
    	} else if(sDensityDpi == DisplayMetrics.DENSITY_DEFAULT) {
    		sScaleFactor = 2.0f;
    	} else if(sDensityDpi == DisplayMetrics.DENSITY_HIGH){
    		sScaleFactor = 3.0f;
    	} else {
    		sScaleFactor = 4.0f;
    	}

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		LauncherAppState.getInstance().onTerminate();
	}
	
	public static int getScreenWidth() {
		return sScreenWidth;
	}
	
	public static int getScreenHeight() {
		return sScreenHeight;
	}
	
	public static float getScreenDensity() {
		return sScreenDensity;
	}
	
    /**
     * Does nothing unless onCreate classed the screen as large, because ScaleUi is initialized
     * only in that case.
     */
    public static void adjustDisplayDpi() {
    	if (sIsScreenLarge) {
    		ScaleUi.getInstance().adjustDisplayDpi();
    	}
    }
    
    public static void restoreDefaultDpi() {
    	if (sIsScreenLarge) {
    		ScaleUi.getInstance().restoreDefaultDpi();
    	}
    }
}
