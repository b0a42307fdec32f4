/*
 * An ImageView that passes every bitmap set on it through Utilities.createIconBitmap and recycles
 * the bitmap it replaces. It skips drawing when its current bitmap has already been recycled.
 */
package com.bramevan.android.cleanmemory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bramevan.android.Utilities;

public class CmImageView extends ImageView {

    @Override
    public void setImageBitmap(Bitmap newbitmap) {
        Bitmap oldBitmap = null;
        if (getDrawable() != null) {
            oldBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
        }
        super.setImageBitmap(Utilities.createIconBitmap(new BitmapDrawable(getResources(), newbitmap), getContext()));
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
    }

    public CmImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            Bitmap oldBitmap = ((BitmapDrawable) getDrawable()).getBitmap();
            if (oldBitmap != null && !oldBitmap.isRecycled()) {
                super.onDraw(canvas);
            }
        }
    }

}
