/*
 * Slide-in prompt made of an icon and a text label. showPrompt moves both children horizontally
 * toward a given x position together, makes the view visible when the animation starts, and hides
 * it DELAYTIME ms after the animation ends. The children are looked up after inflation, so
 * showPrompt needs onFinishInflate to have run.
 */
package com.bramevan.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class AutoPrompt extends FrameLayout{
    // Animation duration in milliseconds
    public static final long ANIMATIONTIME = 1000;
    // Time the prompt stays visible after the animation, in milliseconds
    public static final long DELAYTIME = 5000;
    ImageView mPromptLeft;
    TextView mPromptRight;
    
    public AutoPrompt(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public AutoPrompt(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPromptLeft = (ImageView) findViewById(R.id.prompt_left);
        mPromptRight = (TextView) findViewById(R.id.prompt_right);
    }
    
    public void showPrompt(final Context context, float bg, final String msg){
        AnimatorSet ani = new AnimatorSet();
        
        int left = context.getResources().getDimensionPixelSize(R.dimen.auto_prompt_width_left);
        int right = context.getResources().getDimensionPixelSize(R.dimen.auto_prompt_width);
        // With bg = 500, left = 20 and right = 100, the icon moves from 480 to 400 while the text
        // moves from 500 to 420, so the text ends left pixels to the right of the icon's new x.
        ValueAnimator ani1 = ObjectAnimator.ofFloat(mPromptLeft, "x", bg - left, bg - right);
        mPromptRight.setText(msg);
        ValueAnimator ani2 = ObjectAnimator.ofFloat(mPromptRight, "x", bg, bg - right + left);
        
        ani.play(ani1).with(ani2);
        ani.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The handler uses the current thread's Looper, and each call to showPrompt
                // schedules its own hide.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AutoPrompt.this.setVisibility(View.GONE);
                    }
                }, DELAYTIME);
            }
            @Override
            public void onAnimationStart(Animator animation) {
                AutoPrompt.this.setVisibility(View.VISIBLE);
            }
        });
        ani.setDuration(ANIMATIONTIME);
        ani.start();
    }
}
