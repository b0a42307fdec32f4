package com.bramevan.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Icon helpers.
 */
public final class Utilities {
	/** Icon size in pixels, set by LauncherAppState from the system's app icon size. */
	public static int sIconWidth = -1;
	/**
	 * Both stay -1 until a LauncherAppState is created, and createBitmap throws on such a size.
	 */
	public static int sIconHeight = -1;
	private static Bitmap sFreeBitmap;

	/**
	 * Draws the drawable into a new bitmap of the icon size.
	 */
	public static Bitmap createIconBitmap(Drawable icon, Context context) {
		Bitmap bitmap = Bitmap.createBitmap(sIconWidth, sIconHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		icon.setBounds(0, 0, sIconWidth, sIconHeight);
		icon.draw(canvas);
		// Detaches the canvas so it no longer holds the returned bitmap.
		canvas.setBitmap(null);
		return bitmap;
	}

	public static Drawable createIconDrawable(Bitmap icon) {
		FastBitmapDrawable d = new FastBitmapDrawable(icon);
		// Bounds are the icon size, whatever the bitmap's own size.
		d.setBounds(0, 0, sIconWidth, sIconHeight);
		return d;
	}

	/**
	 * A small bitmap to park a canvas on, so the canvas lets go of the bitmap it drew into.
	 */
	public static Bitmap getFreeBitmap() {
		if (sFreeBitmap == null) {
			sFreeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}
		return sFreeBitmap;
	}
}
