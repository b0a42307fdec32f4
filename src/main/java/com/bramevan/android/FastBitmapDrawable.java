/*
 * Draws a bitmap with filtering, stretched into its bounds, which start at the bitmap's own size.
 */
package com.bramevan.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable that draws its bitmap scaled into its bounds.
 */
public class FastBitmapDrawable extends Drawable {
	private final Bitmap mBitmap;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public FastBitmapDrawable(Bitmap b) {
		mBitmap = b;
		if (b != null) {
			setBounds(0, 0, b.getWidth(), b.getHeight());
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Nothing is drawn for a missing or recycled bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
		}
	}

	@Override
	public int getOpacity() {
		// Always reported as translucent, whatever pixels the bitmap holds.
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and the color filter are kept on the paint, so they apply to every later draw.
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getIntrinsicWidth() {
		// With no bitmap, the intrinsic size is zero by zero.
		return mBitmap == null ? 0 : mBitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return mBitmap == null ? 0 : mBitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}
}
