package com.bramevan.android;

import android.content.ComponentName;
import android.graphics.Bitmap;

/**
 * An installed launchable activity.
 */
public class AppInfo extends ItemInfo {
	/** Set in flags for apps that are not part of the system image. */
	public static final int DOWNLOADED_FLAG = 1;

	public ComponentName componentName;
	public Bitmap iconBitmap;
	/**
	 * Copied into the shortcut's flags when the default layout is stored.
	 */
	public int flags;
}
