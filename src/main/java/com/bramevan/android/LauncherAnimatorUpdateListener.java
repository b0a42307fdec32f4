/*
 * Splits each animated Float value v into the pair (1 - v, v) for subclasses, so an animated value
 * of 0.25 yields (0.75, 0.25).
 */
package com.bramevan.android;

import android.animation.ValueAnimator;

abstract class LauncherAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    abstract void onAnimationUpdate(float a, float b);

    public void onAnimationUpdate(ValueAnimator animation) {
        float b = ((Float) animation.getAnimatedValue()).floatValue();
        onAnimationUpdate(1.0f - b, b);
    }
}
