/*
 * Keeps a few app settings in one private SharedPreferences file: the total RAM size, two surface
 * widths, whether the one-key shortcut was created, and whether to show the large-file warning.
 * Every accessor first calls getSharedPreferences, which opens the file on the first call and
 * keeps it in a static field, and then reads or writes that field directly. Writes use commit, so
 * they finish before the method returns. Reads return a fixed default when the key is missing.
 */
package com.bramevan.android.cleanmemory;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceFile {

	public static final String MAIN_PREFER_FILE_NAME = "DoctorOptim";

	/**
	 * A single instance is shared by all callers, so only the Context passed on the first call is
	 * used to open the file.
	 */
	private static SharedPreferences mMainSharedPreference = null;

	public static final String PHONE_RAM_TOTAL_SIZE = "ram_size";

	public static final String SURFACE_BIG_WIDTH = "surface_big_width";
	public static final String SURFACE_SMALL_WIDTH = "surface_small_width";

	public static final String ONE_KEY_WIDGET = "one_key_widget_clean";

	// 第一次启动
	public static final String FIRST_LAUNCH = "first_launch";

	// 大文件清理提醒对话框状态
	public static final String BIGFILE_CLEAR_WARNING_STATE = "bigfile_warning_1";

	private static final SharedPreferences getSharedPreferences(Context context) {
		if (mMainSharedPreference == null) {
			mMainSharedPreference = context.getSharedPreferences(
					MAIN_PREFER_FILE_NAME, Context.MODE_PRIVATE);
		}
		return mMainSharedPreference;
	}

	public static long getPhoneRamTotalSize(Context context) {
		getSharedPreferences(context);
		// The default 0 means the size was never stored, and RamUtils.initPhoneRamInfo treats 0
		// that way.
		return mMainSharedPreference.getLong(PHONE_RAM_TOTAL_SIZE, 0);
	}

	public static void savePhoneRamTotalSize(Context context, long totalSize) {
		getSharedPreferences(context);
		mMainSharedPreference.edit().putLong(PHONE_RAM_TOTAL_SIZE, totalSize)
				.commit();
	}

	public static void saveBigPercentSurfaceWidth(Context context, float size) {
		getSharedPreferences(context);
		mMainSharedPreference.edit().putFloat(SURFACE_BIG_WIDTH, size).commit();
	}
	
	public static float getBigPercentSurfaceWidth(Context context){
		getSharedPreferences(context);
		// Returns 0f until saveBigPercentSurfaceWidth has run; the small-width getter behaves the
		// same way.
		return mMainSharedPreference.getFloat(SURFACE_BIG_WIDTH, 0f);
	}
	
	
	public static void saveSmallPercentSurfaceWidth(Context context, float size) {
		getSharedPreferences(context);
		mMainSharedPreference.edit().putFloat(SURFACE_SMALL_WIDTH, size).commit();
	}
	
	public static float getSmallPercentSurfaceWidth(Context context){
		getSharedPreferences(context);
		return mMainSharedPreference.getFloat(SURFACE_SMALL_WIDTH, 0f);
	}
	

	/**
	 * Only ever writes true, and nothing in this class sets the flag back to false.
	 */
	public static void createOneKeyShortcut(Context context) {
		getSharedPreferences(context);
		mMainSharedPreference.edit()
				.putBoolean(ONE_KEY_WIDGET, true).commit();
	}
	
	public static boolean isCreateOneKeyShortcut(Context context){
		getSharedPreferences(context);
		return 	mMainSharedPreference.getBoolean(ONE_KEY_WIDGET, false);	
	}

	/**
	 * 设置大文件清理提醒对话框状态
	 */
	public static void setStateShowLargeFileWarnningDialog(Context context,
			boolean state) {
		getSharedPreferences(context);
		mMainSharedPreference.edit()
				.putBoolean(BIGFILE_CLEAR_WARNING_STATE, state).commit();
	}

	/**
	 * 获得大文件清理提醒对话框状态
	 */
	public static boolean getStateShowLargeFileWarningDialog(Context context) {
		getSharedPreferences(context);
		// The default is true, so the warning counts as enabled until
		// setStateShowLargeFileWarnningDialog stores false.
		return mMainSharedPreference.getBoolean(BIGFILE_CLEAR_WARNING_STATE,
				true);
	}

}
