/*
 * Draws a horizontal highlight image that sweeps down over the view while a scan runs, and the
 * view's own image once scanning stops. The inner animation turns its time into a percent from 0
 * to 100 and passes it to setPercent, which clamps it, stores it and invalidates; onDraw then
 * places the highlight at that fraction of the height. start and stop share the isEnd flag: the
 * end listener starts a new cycle unless stop has set it. The highlight bitmap is recycled on
 * detach and decoded again on attach.
 */
package com.bramevan.android.lbs.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

import com.bramevan.android.R;

public class LbsScanAnimation extends ImageView {
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 拿到图片画笔
	private Paint mHightPaint = new Paint();// 高亮边缘画笔
	private RectF mBitmapRectF;// 原图矩阵
	private Bitmap mBitmap;// 原图
	private Bitmap mLightBitmap;// 高亮图
	private int mLightBitmapWidth;// 高亮图宽
	private int mLightBitmapHeight;// 高亮图高
	private BitmapSrcAnimation mSrcAnimation; // 动画执行类
	private Context mContext;

	/**
	 * Last value written by setPercent, from 0 to 100; onDraw maps it to a y position.
	 */
	private int mPercent = 0;// 进度
	/**
	 * Set by stop and cleared by start; onDraw reads it to choose between the plain image and the
	 * highlight, and the end listener reads it to decide whether to restart.
	 */
	private boolean isEnd = false;// 是否结束
	private static final int ANIMATION_INTERNAL = 1200;

	/**
	 * Clamps before storing, so 130 becomes 100 and -5 becomes 0, then invalidates so onDraw
	 * redraws the highlight at the new place.
	 */
	public void setPercent(int percent) {
		if (percent < 0)
			percent = 0;
		if (percent > 100)
			percent = 100;
		mPercent = percent;
		invalidate();
	}

	public LbsScanAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);
		mContext = context;
		// 高亮设置画笔
		mHightPaint.setAntiAlias(true);
		mBitmapRectF = new RectF();
		// 设置原图矩
		mBitmapRectF.left = 0;
		mBitmapRectF.top = 0;
		// 拿到原图
		BitmapDrawable bd = (BitmapDrawable) getDrawable();
		if (bd != null)
			mBitmap = bd.getBitmap();
		// 设置动画
		mSrcAnimation = new BitmapSrcAnimation();
		mSrcAnimation.setDuration(ANIMATION_INTERNAL);
		mSrcAnimation.setRepeatMode(Animation.INFINITE);
		mSrcAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
		mSrcAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isEnd) {
					// Resets the inner animation's last percent before the next cycle, because
					// applyTransformation only calls setPercent when the percent differs from it.
					mSrcAnimation.oldPercent = 0;
					start();
				}
			}
		});
		// 拿到高亮图
		mLightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.lbs_scaning_highlight);
		// 拿到高亮图宽
		mLightBitmapWidth = mLightBitmap.getWidth();
		// 拿到高亮图高
		mLightBitmapHeight = mLightBitmap.getHeight();
	}

	/**
	 * 设置图片显示区域动画过程
	 *
	 */
	public class BitmapSrcAnimation extends Animation {
		// 进度最大值
		private int maxPercent = 100;
		private int oldPercent = 0;

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation t) {
			super.applyTransformation(interpolatedTime, t);
			// Example: interpolatedTime 0.37 gives (int) 37.0 = 37; the cast truncates, so the
			// value moves in whole percents from 0 to 100.
			int percent = (int) (Math.abs(interpolatedTime)*maxPercent);
			// Frames that land on the same whole percent skip setPercent and so skip a redraw that
			// would put the highlight in the same place.
			if (oldPercent != percent) {
				oldPercent = percent;
				setPercent(oldPercent);
			}
		}

	}

	public void start() {
		isEnd = false;
		startAnimation(mSrcAnimation);
	}

	/**
	 * Only sets the flag: the running cycle continues to its end, but onDraw already draws the
	 * plain image and the end listener does not restart.
	 */
	public void stop() {
		isEnd = true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 动画结束时直接画图
		if (isEnd) {
			// The ImageView's own drawable is drawn only in this branch; while scanning, only the
			// highlight is drawn.
			super.onDraw(canvas);
		} else {
			// 保存画布状态
			canvas.save();
			// 动画过程中画上高亮线
			float y = (getHeight() / 100f) * mPercent;
			// Example: a height of 400 and a percent of 25 give y = 100; a 40 px tall highlight is
			// then drawn with its top at 80, centred on y.
			canvas.drawBitmap(mLightBitmap, 0, y - mLightBitmapHeight/2f, mHightPaint);
			// 恢复画布状态
			canvas.restore();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The highlight recycled on an earlier detach is decoded again.
		if (mLightBitmap.isRecycled()) {
			mLightBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.lbs_scaning_highlight);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// onAttachedToWindow decodes the highlight again if the view comes back.
		if(!mLightBitmap.isRecycled()) {
			mLightBitmap.recycle();
		}
	}
}
