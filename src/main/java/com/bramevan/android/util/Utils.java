/*
 * Static helpers that read and change the device settings the switch screen shows. These cover
 * location, Wi-Fi, mobile data, airplane mode, Bluetooth, account sync, brightness, ringer,
 * rotation and screen timeout. Alongside them are device facts: screen size, an id, this app's
 * version, installed packages, storage and connectivity. Most read Settings.System or
 * Settings.Global with a default for a missing value, or go through a system service, and turn a
 * refused call into false, a log line or a fallback. isNearbyAppsExpires decides from a time
 * string kept in SharedPreferences whether the cached nearby data must be fetched again.
 */
package com.bramevan.android.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.bramevan.android.LauncherAppState;

/**
 * Reads and changes the device settings the switches show, and small device facts.
 */
public class Utils {
	/**
	 * The log tag used when a settings change is refused.
	 */
	private static final String TAG = "Utils";
	/** How long the "shared_nearby" cache (location, city, nearby apps) stays valid. */
	public static final long NEARBY_EXPIRE_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Whitespace-only text counts as empty, so "  " is treated like null.
	 */
	public static boolean contentIsNull(String content) {
		return content == null || content.trim().length() == 0;
	}

	/** True when no nearby answer was cached yet, or the cached one is older than NEARBY_EXPIRE_MILLIS. */
	public static boolean isNearbyAppsExpires() {
		// The saved time is epoch milliseconds as text, read from the "shared_nearby" preferences
		// file through the application context.
		String time = SharedPreUtils.getString(LauncherAppState.getInstance().getContext(),
				"shared_nearby", "shared_nearby_time");
		if (contentIsNull(time)) return true;
		try {
			// For example, a time saved 25 hours ago gives an age of 90,000,000 ms, above the
			// 86,400,000 ms limit, so the data has expired.
			long age = System.currentTimeMillis() - Long.parseLong(time.trim());
			// A negative age means the clock now reads earlier than the saved time; the data then
			// counts as expired rather than fresh.
			return age < 0 || age > NEARBY_EXPIRE_MILLIS;
		} catch (NumberFormatException e) {
			// Text that is not a number is treated like a missing time, so the data is fetched
			// again.
			return true;
		}
	}

	public static int[] getScreenWidthHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// These are the current display metrics, so the pair follows the orientation at the time
		// of the call.
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static String getResolution(Context context) {
		int[] wh = getScreenWidthHeight(context);
		// For example, 1080 by 1920 pixels gives "1080x1920".
		return wh[0] + "x" + wh[1];
	}

	// ---- location ----
	/** GPS receiver switched on. */
	public static boolean getGpsStatus(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider counts here, unlike isGpsEnabled below; a missing LocationManager
		// reads as off.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Some location provider (GPS or network) that can give a fix is on. */
	public static boolean isGpsEnabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either GPS or network location makes this true.
		return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
	}

	/** Apps may not switch GPS themselves: opens the location settings where the user does it. */
	public static void openGPSSettings(Context context) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		// NEW_TASK lets any Context start the settings screen, including one that is not an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	// ---- wifi, mobile data, airplane mode ----
	public static boolean isWifiEnable(Context context) {
		// The manager is taken from the application context, so it is not tied to an Activity.
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm != null && wm.isWifiEnabled();
	}

	public static void setWifiEnable(Context context, boolean enable) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// Without a WifiManager the call does nothing.
		if (wm != null) wm.setWifiEnabled(enable);
	}

	public static boolean is3GEnable(Context context) {
		// From API 26 the TelephonyManager answers directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// isDataEnabled can throw SecurityException without phone state permission; the method
			// then falls through to the stored setting.
			try {
				return tm != null && tm.isDataEnabled();
			} catch (SecurityException e) {
				// fall back to the stored setting
			}
		}
		// A missing "mobile_data" setting reads as 0, meaning off.
		return Settings.Global.getInt(context.getContentResolver(), "mobile_data", 0) == 1;
	}

	/** Switches mobile data: TelephonyManager from API 26, the hidden ConnectivityManager call before. */
	public static void setNetworkStatus(Context context, boolean enable) {
		// Every exception on either path, including a refused permission or a missing manager, is
		// only logged, so callers get no signal of failure.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				tm.setDataEnabled(enable);
			} else {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Before API 26 the ConnectivityManager method is found by name through reflection
				// and invoked with the wanted state.
				cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enable);
			}
		} catch (Exception e) {
			Log.w(TAG, "setNetworkStatus refused", e);
		}
	}

	public static boolean isAirplaneModeOn(Context context) {
		// Any non-zero value counts as on; a missing setting counts as off.
		return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	public static void setAirplaneMode(Context context, boolean enable) {
		try {
			// The setting is written first and the change broadcast after, with the new state in
			// the "state" extra. If the write throws SecurityException, nothing is broadcast.
			Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, enable ? 1 : 0);
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			intent.putExtra("state", enable);
			context.sendBroadcast(intent);
		} catch (SecurityException e) {
			Log.w(TAG, "setAirplaneMode refused", e);
		}
	}

	// ---- bluetooth, account sync ----
	public static boolean getBluetoothStatus() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without Bluetooth have no adapter and report false, as does a refused
		// permission.
		try {
			return adapter != null && adapter.isEnabled();
		} catch (SecurityException e) {
			return false;
		}
	}

	public static void setBluetoothStatus(boolean enable) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Without an adapter there is nothing to switch.
		if (adapter == null) return;
		try {
			if (enable) adapter.enable(); else adapter.disable();
		} catch (SecurityException e) {
			Log.w(TAG, "setBluetoothStatus refused", e);
		}
	}

	public static boolean getAsynStatus() {
		// Reads the device-wide automatic sync switch for all accounts.
		return ContentResolver.getMasterSyncAutomatically();
	}

	public static void setAsynStatus(boolean enable) {
		ContentResolver.setMasterSyncAutomatically(enable);
	}

	// ---- brightness ----
	public static int getBrightness(Context context) {
		// When the setting is missing, the brightness reads as 255, the top of the 0-255 range.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/** Applies brightness (0-255) to the activity's window at once. */
	public static void setScreenBrightness(Activity activity, int brightness) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The value is clamped to 1..255 and scaled to 0..1. For example, 128 gives about 0.502,
		// and 0 gives 1/255 rather than 0.
		lp.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
		// The attributes must be set back for the window to apply the new brightness. This affects
		// only this window, not the system setting.
		activity.getWindow().setAttributes(lp);
	}

	public static void saveScreenBrightness(ContentResolver resolver, int brightness) {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		// The change is notified on the brightness setting's URI, so observers of that setting
		// hear of the new value.
		resolver.notifyChange(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS), null);
	}

	public static void startAutoBrightness(Context context) {
		// Turns on automatic brightness; stopAutoBrightness sets manual mode so the saved
		// brightness value applies.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
	}

	public static void stopAutoBrightness(Context context) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
	}

	// ---- ringer, rotation, screen timeout ----
	public static int getRingerMode(Context context) {
		// Returns one of AudioManager's ringer modes: normal, vibrate or silent.
		return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
	}

	public static void setRingerMode(Context context, int mode) {
		((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(mode);
	}

	public static boolean getRotationStatus(Context context) {
		// The system stores auto-rotate as 1 or 0; any other value reads as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	public static void setRotationStatus(Context context, boolean enable) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enable ? 1 : 0);
	}

	public static int getScreenTimeout(Context context) {
		// When the setting is missing, the timeout reads as 60000 ms, one minute.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
	}

	public static void setScreenTimeout(Context context, int millis) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
	}

	// ---- device, app, storage, network ----
	/** The IMEI when the app may read it, else the device's ANDROID_ID, else "". */
	public static String getImeiCode(Context context) {
		// The id is tried in three steps: the telephony device id, then ANDROID_ID, then "".
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may throw SecurityException where the app may not read it; the catch
			// below then leaves id null.
			if (tm != null) id = tm.getDeviceId();
		} catch (SecurityException e) {
			// not allowed on this device: use the settings id
		}
		// Both a null and a blank device id fall back to the settings id.
		if (contentIsNull(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Callers never receive null.
		return id == null ? "" : id;
	}

	/** This app's versionName ("" when the package manager does not know it). */
	public static String getCurrenVersion(Context context) {
		try {
			// The version is looked up for this app's own package; a missing versionName gives "".
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isInstallApp(Context context, String packageName) {
		try {
			// Only whether the package is known matters; NameNotFoundException means it is not
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isExternalStorageEnable() {
		// Only the fully mounted state counts; read-only or unmounted media read as false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager or an active network the result is false, and a network
		// that is still connecting also counts as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
