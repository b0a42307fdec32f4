package com.bramevan.android;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * The host's wallpaper for Robolectric 4.18.1 on SDK 35, whose own WallpaperManager shadow needs a
 * class of a later SDK and fails to load (listed in robolectric.properties).
 */
@Implements(WallpaperManager.class)
public class HostWallpaperManager {
	/**
	 * Null means no wallpaper; reset() clears it between tests.
	 */
	static Bitmap sWallpaper;

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		// Returns the context's system service instead of building a manager.
		return (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);
	}

	@Implementation
	protected Drawable getDrawable() {
		return sWallpaper == null ? null : new BitmapDrawable(sWallpaper);
	}

	@Resetter
	public static void reset() {
		sWallpaper = null;
	}
}
