/*
 * Builds blurred background bitmaps for a launcher: one by compositing a crop of the workspace
 * snapshot over the matching wallpaper crop, and one from the wallpaper alone. Both go through
 * getWorkspaceCurPageWallPaperBitmap, which shifts the crop horizontally by the current page's
 * wallpaper scroll offset, and both downscale by the integer part of
 * LauncherApplication.sScaleFactor before calling Blur.fastblur. The caller owns the returned
 * bitmap, while the intermediate bitmaps are recycled here.
 */
package com.bramevan.android.utils;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.bramevan.android.Blur;
import com.bramevan.android.CellLayout;
import com.bramevan.android.DragLayer;
import com.bramevan.android.Launcher;
import com.bramevan.android.LauncherApplication;
import com.bramevan.android.Utilities;
import com.bramevan.android.Workspace;
import com.bramevan.android.common.VersionManager;

public final class BluUtil {

	/**
	 * Uses a blur radius of 15.
	 */
	public static Bitmap createLauncherBlurBitmapBg(Launcher aLauncher, int aStartX, int aStartY, int aBitmapWdith,
			int aBitmapHeight) {
		return createLauncherBlurBitmapBg(aLauncher, aStartX, aStartY, aBitmapWdith, aBitmapHeight, 15);
	}

	/**
	 * Crops the visible workspace at the given rectangle, draws it over the matching wallpaper
	 * crop, downscales by sScaleFactor and blurs it. It restores the default DPI for the duration
	 * and re-applies the scaled DPI before every return. On a capture failure the return may be
	 * the unblurred snapshot or null.
	 */
	public static Bitmap createLauncherBlurBitmapBg(Launcher aLauncher, int aStartX, int aStartY, int aBitmapWdith,
			int aBitmapHeight, int aBlurRadius) {
		LauncherApplication.restoreDefaultDpi();
		CellLayout target = aLauncher.getWorkspace().getCurrentDropLayout();
		if (target != null) {
			// Frees the cached drawing of the current page's first child before the gallery is
			// captured.
			View v = target.getChildAt(0);
			v.destroyDrawingCache();
		}

		View gallery = (View) aLauncher.getWorkspace().getParent();
		int gw = gallery.getWidth();
		int gh = gallery.getHeight();
		// The factor is truncated, so 2.5 becomes 2, and a 300x200 crop is then scaled to 150x100.
		int scaleSample = (int) LauncherApplication.sScaleFactor;
		Bitmap fadeOutBitmap = null;
		try {
			fadeOutBitmap = aLauncher.getDragController().createViewBitmap(gallery);
			// Moves the crop up so it ends at the snapshot's bottom: with a 1280 px tall snapshot,
			// y 1200 and height 200 become y 1080.
			if (aStartY + aBitmapHeight > fadeOutBitmap.getHeight()) {
				aStartY = fadeOutBitmap.getHeight() - aBitmapHeight;
			}

			fadeOutBitmap = Bitmap.createBitmap(fadeOutBitmap, aStartX, aStartY, aBitmapWdith, aBitmapHeight);
		} catch (Exception e) {
			e.printStackTrace();
			LauncherApplication.adjustDisplayDpi();
			// If the crop throws, fadeOutBitmap is still the full uncropped snapshot; if the
			// capture itself throws it is null.
			return fadeOutBitmap;
		} catch (Error e) {
			e.printStackTrace();
			LauncherApplication.adjustDisplayDpi();
			return fadeOutBitmap;
		}

		Bitmap wallpaperBitmap = BluUtil.getWorkspaceCurPageWallPaperBitmap(aLauncher, aStartX, aStartY, aBitmapWdith,
				aBitmapHeight);

		if (wallpaperBitmap == null) {
			LauncherApplication.adjustDisplayDpi();
			// Without a wallpaper crop no background is built at all, not even the unblurred
			// snapshot.
			return null;
		}

		Bitmap blurredBitmap = null;
		try {
			// RGB_565 has no alpha, so the wallpaper is drawn first as an opaque base and the
			// snapshot is drawn over it at the same origin.
			blurredBitmap = Bitmap.createBitmap(aBitmapWdith, aBitmapHeight, Bitmap.Config.RGB_565);
		} catch (Error e) {
			e.printStackTrace();
			LauncherApplication.adjustDisplayDpi();
			return fadeOutBitmap;
		}
		Canvas c = new Canvas();
		c.setBitmap(blurredBitmap);
		if (wallpaperBitmap != null) {
			c.drawBitmap(wallpaperBitmap, 0, 0, null);
		}

		c.drawBitmap(fadeOutBitmap, 0, 0, null);

		// Detaches the canvas from blurredBitmap: later versions pass null, and older ones switch
		// it to the bitmap from Utilities.getFreeBitmap.
		if (VersionManager.isLaterThanHoneyComb()) {
			c.setBitmap(null);
		} else {
			c.setBitmap(Utilities.getFreeBitmap());
		}

		if (wallpaperBitmap != null) {
			wallpaperBitmap.recycle();
		}
		fadeOutBitmap.recycle();
		try {
			// Scaling here is unfiltered; if scaling or blurring throws, the last bitmap assigned
			// is returned, either the full-size composite or the scaled but unblurred one.
			blurredBitmap = Bitmap.createScaledBitmap(blurredBitmap, aBitmapWdith / scaleSample, aBitmapHeight
					/ scaleSample, false);
			blurredBitmap = Blur.fastblur(aLauncher, blurredBitmap, aBlurRadius);
		} catch (Exception e) {
			Log.e("app", "getWallPaperBlurBitmap-->fast blur error", e);
		} catch (Error e) {
			Log.e("app", "getWallPaperBlurBitmap-->fast blur error", e);
		}
		LauncherApplication.adjustDisplayDpi();
		return blurredBitmap;
	}

	/**
	 * Returns a new bitmap cut from the system wallpaper at the requested rectangle, shifted right
	 * by the current page's scroll offset, or null if there is no wallpaper or the cut fails.
	 */
	public static Bitmap getWorkspaceCurPageWallPaperBitmap(Launcher mLauncher, int aStartX, int aStartY,
			int aBitmapWdith, int aBitmapHeight) {
		Bitmap bitmap = null;
		Workspace workspace = mLauncher.getWorkspace();
		DragLayer dragLayer = mLauncher.getDragLayer();

		Drawable wallpaperDrawable = WallpaperManager.getInstance(mLauncher).getDrawable();
		if (wallpaperDrawable == null)
			return null;

		// The cast assumes the wallpaper drawable is a BitmapDrawable.
		Bitmap finalBitmap = ((BitmapDrawable) wallpaperDrawable).getBitmap();
		if (finalBitmap == null)
			return null;

		int workspacePageCount = workspace.getChildCount();
		// Pages minus one gives the number of scroll steps; one page or none still uses 1 so the
		// division below is valid.
		int wallpaperGap = (workspacePageCount > 1) ? (workspacePageCount - 1) : (1);

		// The subtraction and division are integer math: a 1440 px wallpaper, a 720 px drag layer
		// and 5 pages give 180 px per page, so page 2 starts at x 360.
		float wallpaperOffset = (finalBitmap.getWidth() - dragLayer.getMeasuredWidth()) / wallpaperGap;
		// A wallpaper narrower than the drag layer gives a negative step, which is clamped to no
		// shift.
		wallpaperOffset = (wallpaperOffset <= 0f) ? (0f) : (wallpaperOffset);
		int offset = 0;
		offset = (int) (offset + mLauncher.getCurrentWorkspaceScreen() * wallpaperOffset);

		aStartX += offset;
		// Shrinks the width so the crop stops one pixel short of the edge: wallpaper 1440, start
		// 900 and width 720 give width 539.
		if (aStartX + aBitmapWdith >= finalBitmap.getWidth()) {
			aBitmapWdith = finalBitmap.getWidth() - aStartX - 1;
		}

		if (aStartY + aBitmapHeight >= finalBitmap.getHeight()) {
			aBitmapHeight = finalBitmap.getHeight() - aStartY - 1;
		}

		try {
			bitmap = Bitmap.createBitmap(finalBitmap, aStartX, aStartY, aBitmapWdith, aBitmapHeight);
			if (bitmap == finalBitmap) {
				// the wallpaper's own bitmap must not be handed out, callers recycle the result
				bitmap = finalBitmap.copy(finalBitmap.getConfig(), true);
			}
		} catch (Exception e) {
			bitmap = null;
		} catch (Error e) {
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Returns a blurred crop of the wallpaper starting at the origin, or null for a zero size or a
	 * missing wallpaper. The crop is recycled afterwards unless it is itself the result.
	 */
	public static Bitmap getWallPaperBlurBitmap(Launcher mLauncher, int aBitmapWidth, int aBitmapHeight) {
		if (aBitmapWidth == 0 || aBitmapHeight == 0) {
			return null;
		}

		Bitmap finalBitmap = getWorkspaceCurPageWallPaperBitmap(mLauncher, 0, 0, aBitmapWidth, aBitmapHeight);

		Bitmap blurredBitmap = null;
		if (finalBitmap == null) {
			return null;
		}

		Bitmap backupBitmap = finalBitmap;
		int scaleSample = (int) LauncherApplication.sScaleFactor;
		try {
			blurredBitmap = Bitmap.createScaledBitmap(finalBitmap, aBitmapWidth / scaleSample, aBitmapHeight
					/ scaleSample, true);
			blurredBitmap = Blur.fastblur(mLauncher, blurredBitmap, 8);
		} catch (Exception e) {
			Log.e("app", "getWallPaperBlurBitmap-->fast blur error", e);

		} catch (Error e) {

		}

		// With a scale of 1 and a failed blur the result is the crop itself, which must live on.
		if (blurredBitmap != backupBitmap) {
			backupBitmap.recycle();
		}

		// If fastblur threw, this is the scaled but unblurred bitmap; if scaling threw, it is
		// null.
		return blurredBitmap;
	}

}
