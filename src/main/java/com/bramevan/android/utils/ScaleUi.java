/*
 * Makes the app lay out as if every phone's short screen side were 360 dp by swapping the live
 * Resources DisplayMetrics between saved original values and computed mock values. It is a
 * singleton: initialize must run before getInstance, the first call computes the mock metrics and
 * applies them, and later calls only re-apply them. restoreDefaultDpi and adjustDisplayDpi toggle
 * between the two sets in place, so whatever reads the metrics between those calls sees the chosen
 * set.
 */
package com.bramevan.android.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * DisplayMetrics是用来描述当前屏幕的相关信息，可以从DisplayMetrics中获取以下详细信息：
 * widthPixels: 以像素为单位的绝对宽度；
 * heightPixels: 以像素为单位的绝对高度；
 * density: 屏幕密度，即屏幕像素点之间的距离和标准屏幕之间的比例。标准屏幕密度为160dpi, 也即值为1.0;如果相邻两个屏幕像素点之间的距离为标准屏幕像素点之间距离的1/4，则该值应设为0.25；
 * densityDpi: 屏幕精确密度，即每英寸的像素点个数；该值是在product-independant像素的基础上，即density的基础上，提供一个更加详细的像素密度值；
 * scaledDensity: 字体大小缩放比例，一般情况下该值和density相同，但可能随着用户设置项的不同而不同；
 * xdpi: x维度上的物理精确密度，即每英寸的像素在x轴上的个数；该值仅用于预测目的；
 * ydpi: y维度上的物理精确密度，即每英寸的像素在y轴上的个数；同样，该值只是用于预测；
 */
public class ScaleUi {
	
	private static ScaleUi mInstance = null;

	private static final int[] possibleScreenWidth = {240, 320, 480, 720, 800};
	private DisplayMetrics mOriginalDisplayMetrics;
	private DisplayMetrics mMockDisplayMetrics;
	private Context mContext;
	/**
	 * Target width in dp of the short screen side, used as the divisor for the mock density.
	 */
	private int baseDpi = 360;

	private ScaleUi(Context context) {
		mOriginalDisplayMetrics = new DisplayMetrics();
		mMockDisplayMetrics = new DisplayMetrics();
		mContext = context;
		// setTo copies the field values, so later writes to the live metrics leave this saved
		// original unchanged.
		mOriginalDisplayMetrics.setTo(context.getResources().getDisplayMetrics());
		mMockDisplayMetrics.setTo(mOriginalDisplayMetrics);
		computeMockDisplayMetricsPhone();
		adjustDisplayDpi();
	}

	public static void initialize(Context context) {
		if (mInstance == null) {
			mInstance = new ScaleUi(context);
		} else {
			mInstance.adjustDisplayDpi();
		}
	}

	private void computeMockDisplayMetricsPhone() {
		int w = mOriginalDisplayMetrics.widthPixels;
		// Uses the shorter side, so the result is the same in landscape and portrait.
		if (mOriginalDisplayMetrics.widthPixels > mOriginalDisplayMetrics.heightPixels) {
			w = mOriginalDisplayMetrics.heightPixels;
		}
		// Scales density so the short side maps to 360 dp. For example, a 1080 px short side gives
		// a density of 3.0 (480 dpi), and 720 px gives 2.0 (320 dpi).
		float density = (float) w / (float) baseDpi;
		int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
		mMockDisplayMetrics.density = density;
		mMockDisplayMetrics.densityDpi = densityDpi;
		// Keeps the user's font scale: a density of 3.0 with fontScale 1.15 gives a scaledDensity
		// of 3.45.
		mMockDisplayMetrics.scaledDensity = mMockDisplayMetrics.density * mContext.getResources().getConfiguration().fontScale;
		// Physical dpi is reported as the mock dpi on both axes.
		mMockDisplayMetrics.xdpi = densityDpi;
		mMockDisplayMetrics.ydpi = densityDpi;
	}

	public static ScaleUi getInstance() {
		if (mInstance == null) {
			throw new IllegalStateException("should call initialize firstly");
		}
		return mInstance;
	}

	public void adjustDisplayDpi() {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		// Writes into the live metrics object held by Resources rather than replacing it, so every
		// reader of those Resources sees the change.
		displayMetrics.setTo(mMockDisplayMetrics);
	}

	public void restoreDefaultDpi() {
		DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
		displayMetrics.setTo(mOriginalDisplayMetrics);
	}
}
