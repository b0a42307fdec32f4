/*
 * Shows a flip-style digital clock and a localized date line inside a launcher widget layer. Each
 * of the four digits is drawn by a pair of stacked ImageViews. updateTime splits hours and minutes
 * into digits, compares them with cached values and hands changed ones to doAnimation, which swaps
 * the pair with a slide-and-fade. onFinishInflate binds the views and paints the current time
 * without animation. After that, a receiver registered while the view is attached repaints time
 * and date on clock broadcasts. Tapping the date opens a calendar app and tapping the time opens
 * an alarm screen.
 */
package com.bramevan.android.timewidget;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.AlarmClock;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevan.android.ICmaWidgetLayer;
import com.bramevan.android.Launcher;
import com.bramevan.android.R;
import com.bramevan.android.common.VersionManager;

import java.util.Calendar;
import java.util.List;

public class TimeLayer extends LinearLayout implements ICmaWidgetLayer, View.OnClickListener {

    private Context mContext;

    /**
     * These shadow settings apply to the date text only on platforms before Honeycomb: a wide,
     * faint drop shadow offset downward plus a tight, dark shadow on the paint itself.
     */
    static final float SHADOW_LARGE_RADIUS = 2.5f;
    static final float SHADOW_SMALL_RADIUS = 1.75f;
    static final float SHADOW_Y_OFFSET = 3.0f;
    static final int SHADOW_LARGE_COLOUR = 0x50000000;
    static final int SHADOW_SMALL_COLOUR = 0xCC000000;
    static final float CORNER_RADIUS = 4.0f;

    private TextView mDate;
    private ImageView mFirstTop, mFirstBottom;
    private ImageView mSecondTop, mSecondBottom;
    private ImageView mThirdTop, mThirdBottom;
    private ImageView mFourthTop, mFourthBottom;
    private ImageView mTimeLink;

    /**
     * Nothing here reassigns this, so whether digits animate depends on the caller's flag and
     * delay.
     */
    private boolean mNeedAnimation = true;

    /**
     * Holds the last digits shown; -1 matches no digit, so the first updateTime call sets all four
     * images.
     */
    private int mNumFirst = -1, mNumSecond = -1, mNumThird = -1, mNumFourth = -1;
    /**
     * Milliseconds each flip animation runs.
     */
    private final int ANIMATION_DURING = 400;
    private final int ANIMATION_BACK = 100;
    private final int ANIMATION_FINAL = 50;

    /**
     * Stagger in milliseconds between successive digit flips when the receiver updates the time.
     */
    private final int ANIMATION_BETWEEN = 250;
    private BroadcastReceiver mReceiver = null;

    private int mDatePadding;
    
    public TimeLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }


    @Override
    public void onLauncherUiLoaded() {
    	
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mDate = (TextView) findViewById(R.id.date);
        mFirstTop = (ImageView) findViewById(R.id.first_top);
        mFirstBottom = (ImageView) findViewById(R.id.first_bottom);
        mSecondTop = (ImageView) findViewById(R.id.second_top);
        mSecondBottom = (ImageView) findViewById(R.id.second_bottom);
        mThirdTop = (ImageView) findViewById(R.id.third_top);
        mThirdBottom = (ImageView) findViewById(R.id.third_bottom);
        mFourthTop = (ImageView) findViewById(R.id.fourth_top);
        mFourthBottom = (ImageView) findViewById(R.id.fourth_bottom);
        mTimeLink = (ImageView) findViewById(R.id.time_link);

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // A failure to load the asset font is ignored, and the date keeps the default typeface.
        try {
            AssetManager mgr = getResources().getAssets();
            Typeface f = Typeface.createFromAsset(mgr, "font/data_right_slide.ttf");
            mDate.setTypeface(f);
        } catch (Exception ex) {
        }

		// Captured before the first updateTime so its padding nudges are relative to the layout's
		// own left padding, not cumulative.
		mDatePadding = mDate.getPaddingLeft();
        // Passing animation false paints every digit immediately, because each cached value is
        // still -1.
        updateTime(hour, minute, false, 0);
        updateDateUI();
        // Clicks on the time container and on the date both reach onClick, which picks the action
        // by view id.
        findViewById(R.id.time).setOnClickListener(this);
        mDate.setOnClickListener(this);
        
		// Older platforms get a layered shadow and fake bold on the date; requestLayout
		// re-measures the view after its paint changes.
		if(VersionManager.isBeforeThanHoneyComb()){
			mDate.setShadowLayer(SHADOW_LARGE_RADIUS, 0.0f, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
			mDate.getPaint().setShadowLayer(SHADOW_SMALL_RADIUS, 0.0f, 0.0f, SHADOW_SMALL_COLOUR);
			mDate.getPaint().setFakeBoldText(true);
			mDate.requestLayout();
		}
    }

    /**
     * Builds the date line from the current calendar. Weekday and month names come from string
     * resources and are formatted with the day number through time_date_description. Runs at
     * inflation and on each accepted clock broadcast.
     */
    public void updateDateUI() {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayInWeek = calendar.get(Calendar.DAY_OF_WEEK);
        Resources r = getResources();
        String[] WEEK = { r.getString(R.string.time_week_sunday), r.getString(R.string.time_week_monday),
                r.getString(R.string.time_week_tuesday), r.getString(R.string.time_week_wednesday),
                r.getString(R.string.time_week_thursday), r.getString(R.string.time_week_friday),
                r.getString(R.string.time_week_saturday), };
        // Sunday is the default, so it needs no assignment in the switch.
        String strWeek = WEEK[0];
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so, for example, WEDNESDAY maps to
        // WEEK[3].
        switch (dayInWeek) {
            case Calendar.SUNDAY: {

                break;
            }

            case Calendar.MONDAY: {
                strWeek = WEEK[1];
                break;
            }
            case Calendar.TUESDAY: {
                strWeek = WEEK[2];
                break;
            }
            case Calendar.WEDNESDAY: {
                strWeek = WEEK[3];
                break;
            }
            case Calendar.THURSDAY: {
                strWeek = WEEK[4];
                break;
            }

            case Calendar.FRIDAY: {
                strWeek = WEEK[5];
                break;

            }
            case Calendar.SATURDAY: {
                strWeek = WEEK[6];
                break;

            }

        }
        String[] MONTH = { r.getString(R.string.time_month_one), r.getString(R.string.time_month_two),
                r.getString(R.string.time_month_three), r.getString(R.string.time_month_four),
                r.getString(R.string.time_month_five), r.getString(R.string.time_month_six),
                r.getString(R.string.time_month_seven), r.getString(R.string.time_month_eight),
                r.getString(R.string.time_month_nine), r.getString(R.string.time_month_ten),
                r.getString(R.string.time_month_eleven), r.getString(R.string.time_month_twelve), };
        // December (month 12) has no case and keeps this default. For example, Calendar.MONTH 4
        // gives month 5 and selects MONTH[4].
        String strMonth = MONTH[11];
        switch (month) {
            case 1: {
                strMonth = MONTH[0];
                break;
            }
            case 2: {
                strMonth = MONTH[1];
                break;
            }
            case 3: {
                strMonth = MONTH[2];
                break;
            }
            case 4: {
                strMonth = MONTH[3];
                break;

            }
            case 5: {
                strMonth = MONTH[4];
                break;

            }

            case 6: {
                strMonth = MONTH[5];
                break;

            }
            case 7: {
                strMonth = MONTH[6];
                break;

            }
            case 8: {
                strMonth = MONTH[7];
                break;

            }
            case 9: {
                strMonth = MONTH[8];
                break;

            }
            case 10: {
                strMonth = MONTH[9];
                break;

            }
            case 11: {
                strMonth = MONTH[10];
                break;

            }
        }

        String date = getResources().getString(R.string.time_date_description, strWeek, strMonth, day);
        mDate.setText(date);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers at most once per attach; onDetachedFromWindow unregisters the receiver and
        // clears the field, so a later attach registers a fresh one.
        if (mReceiver == null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // Each accepted broadcast reads the clock anew instead of the intent,
                        // animates changed digits with a 250 ms stagger and then refreshes the
                        // date line.
                        if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
                                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)
                                || Intent.ACTION_DATE_CHANGED.equals(action)) {
                            Calendar c = Calendar.getInstance();
                            int hour = c.get(Calendar.HOUR_OF_DAY);
                            int minute = c.get(Calendar.MINUTE);

                            updateTime(hour, minute, true, ANIMATION_BETWEEN);
                            updateDateUI();
                        }
                    }

                }
            };
            IntentFilter filter = new IntentFilter();
            // ACTION_TIME_TICK is delivered once a minute to registered receivers, which drives
            // the minute flips.
            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Maps 1 to 9 to their digit drawables; 0 and any other value keep the zero image.
     */
    private int getImageByNumber(int number) {
        int resourceBitmap = R.drawable.time_num_zero;
        switch (number) {
            case 1:
                resourceBitmap = R.drawable.time_num_one;
                break;
            case 2:
                resourceBitmap = R.drawable.time_num_two;
                break;
            case 3:
                resourceBitmap = R.drawable.time_num_three;
                break;
            case 4:
                resourceBitmap = R.drawable.time_num_four;
                break;
            case 5:
                resourceBitmap = R.drawable.time_num_five;
                break;
            case 6:
                resourceBitmap = R.drawable.time_num_six;
                break;
            case 7:
                resourceBitmap = R.drawable.time_num_seven;
                break;
            case 8:
                resourceBitmap = R.drawable.time_num_eight;
                break;
            case 9:
                resourceBitmap = R.drawable.time_num_nine;
                break;

        }
        return resourceBitmap;
    }

    /**
     * Each digit has two stacked ImageViews. Whichever one is VISIBLE holds the digit on screen
     * and is treated as top.
     */
    private void doAnimation(ImageView one, ImageView two, int resource, boolean animation, long startOffset) {

        ImageView top = null;
        ImageView bottom = null;
        if (one.getVisibility() == View.VISIBLE) {
            top = one;
            bottom = two;
        } else {
            top = two;
            bottom = one;
        }

        // Without animation, the visible view is updated in place and the visibilities stay as
        // they are.
        if (!animation) {
            top.setImageResource(resource);
        } else {
            // The hidden view receives the new digit. After startOffset ms the old view slides
            // down by its own height while fading from 1 to 0. At the same time the new view
            // slides in from one height above, using MyInterpolator.
            bottom.setImageResource(resource);
            AnimationSet mAnimationSet = new AnimationSet(true);
            TranslateAnimation mTransAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1.0f);
            AlphaAnimation mAlphaAnim = new AlphaAnimation(1.0f, 0.0f);
            mAnimationSet.setInterpolator(new AccelerateDecelerateInterpolator());
            mAnimationSet.addAnimation(mAlphaAnim);
            mAnimationSet.addAnimation(mTransAnim);
            mAnimationSet.setStartOffset(startOffset);
            mAnimationSet.setFillAfter(false);
            mAnimationSet.setDuration(ANIMATION_DURING);
            top.startAnimation(mAnimationSet);

            TranslateAnimation mTransAnim2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                    0, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
            mTransAnim2.setStartOffset(startOffset);
            mTransAnim2.setFillAfter(false);
            mTransAnim2.setDuration(ANIMATION_DURING);
            mTransAnim2.setInterpolator(new MyInterpolator());

            bottom.startAnimation(mTransAnim2);

            // Swapping visibility makes the newly filled view the top for the next call;
            // fill-after is off, so neither view keeps an animated offset.
            top.setVisibility(View.INVISIBLE);
            bottom.setVisibility(View.VISIBLE);
        }
    }

    // Overshoots past the end, falls back, then settles at 1 (bounce effect).
    private class MyInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            // For example, input 0.3 returns 0.6, 0.6 peaks at 1.2, 0.85 returns 0.85 and 1.0
            // returns 1.0. The incoming digit therefore passes its resting place by a fifth of its
            // height before settling.
            if (input <= 0.6f) {
                return input * 2;
            } else if (input <= 0.85f) {
                return 1.2f - 1.4f * (input - 0.6f);
            } else {
                return 0.85f + 1.0f * (input - 0.85f);
            }
        }

    }

    /**
     * Applies a time to the four digit pairs and touches only digits that differ from the cached
     * mNum fields. It then adjusts the date padding and the separator image for digits equal to 1.
     */
    private void updateTime(int hour, int minute, boolean animation, int delay) {

        // In 12-hour mode, 0 becomes 12 and 13 to 23 drop by 12. For example, 15:07 yields digits
        // 0,3,0,7 and 00:45 yields 1,2,4,5.
        if (!DateFormat.is24HourFormat(getContext())) {
        	if (hour == 0) {
	        	hour += 12;
	        } else if(hour > 12) {
	            hour -= 12;
	        }
        }
        int numFirst, numSecond, numThird, numFourth;
        numFirst = hour / 10;
        numSecond = hour % 10;
        numThird = minute / 10;
        numFourth = minute % 10;
        long currentDelay = 0;
        boolean animate;
        // Animation needs a positive delay as well as the flag, so the inflation call with delay 0
        // never animates.
        if (animation && delay > 0 && mNeedAnimation) {
            animate = true;
        } else {
            animate = false;
        }
        // currentDelay grows by delay after each changed digit, which staggers the flips. For
        // example, 09:59 to 10:00 with delay 250 starts the four digits at 0, 250, 500 and 750 ms.
        // The first digit always starts at offset 0.
        if (numFirst != mNumFirst) {
            mNumFirst = numFirst;
            // animate
            doAnimation(mFirstTop, mFirstBottom, getImageByNumber(mNumFirst), animate, 0);
            currentDelay += delay;
        }
        if (numSecond != mNumSecond) {
            mNumSecond = numSecond;
            // animate
            if (!animate) {
                doAnimation(mSecondTop, mSecondBottom, getImageByNumber(mNumSecond), false, 0);
            } else {
                doAnimation(mSecondTop, mSecondBottom, getImageByNumber(mNumSecond), true, currentDelay);
            }
            currentDelay += delay;
        }
        if (numThird != mNumThird) {
            mNumThird = numThird;
            // animate
            if (!animate) {
                doAnimation(mThirdTop, mThirdBottom, getImageByNumber(mNumThird), false, 0);
            } else {
                doAnimation(mThirdTop, mThirdBottom, getImageByNumber(mNumThird), true, currentDelay);
            }
            currentDelay += delay;
        }
        if (numFourth != mNumFourth) {
            mNumFourth = numFourth;
            // animate
            if (!animate) {
                doAnimation(mFourthTop, mFourthBottom, getImageByNumber(mNumFourth), false, 0);
            } else {
                doAnimation(mFourthTop, mFourthBottom, getImageByNumber(mNumFourth), true, currentDelay);
            }
        }
        
        // A leading 1 shifts the date 4 pixels right of its captured padding; any other leading
        // digit restores the captured padding.
        if (mNumFirst == 1) {
        	mDate.setPadding(mDatePadding + 4, mDate.getPaddingTop(), mDate.getPaddingRight(), mDate.getPaddingBottom());
        } else {
        	mDate.setPadding(mDatePadding, mDate.getPaddingTop(), mDate.getPaddingRight(), mDate.getPaddingBottom());
        }
        
        // The separator between the hour and minute pairs uses a left or right variant when
        // exactly one neighbouring digit is 1, and the plain image when both or neither are.
        if (mNumSecond == 1) {
            if (mNumThird == 1) {
                mTimeLink.setImageResource(R.drawable.time_num_link);
            } else {
                mTimeLink.setImageResource(R.drawable.time_num_link_left);
            }
        } else {
            if (mNumThird == 1) {
                mTimeLink.setImageResource(R.drawable.time_num_link_right);
            } else {
                mTimeLink.setImageResource(R.drawable.time_num_link);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    /**
     * These layer callbacks do nothing; the clock refreshes through the broadcast receiver, not
     * through screen or page events.
     */
    @Override
    public void onDeleteFromWorkspace() {

    }

    @Override
    public void onScreenOn() {

    }

    @Override
    public void onScreenOff() {

    }

    @Override
    public boolean isNotifyPageChange() {
        return false;
    }

    @Override
    public void onPageVisible(int currentWorkspacePage, int page) {

    }

    @Override
    public void onPageInvisible(int currentWorkspacePage, int page) {

    }

    @Override
    public TextView getInnerTextViewForDockbar() {
        return null;
    }

    @Override
    public boolean isPersistForDockbar() {
        return false;
    }
    
    /** Opens the calendar app. */
    public void startSystemCalendar() {
    	try {
    		// getContext() must be a Launcher here, otherwise the cast throws and control moves to
    		// the catch block.
    		ComponentName cn = new ComponentName("com.android.calendar", 
    			"com.android.calendar.LaunchActivity");
    		Intent intent = new Intent();
    		intent.setComponent(cn);
    		
    		( (Launcher) getContext()).startActivity(intent);
    	} catch (Exception ex) {
    		Intent intentx = new Intent();
        	intentx.setAction(Intent.ACTION_VIEW);
 	       	intentx.addCategory(Intent.CATEGORY_DEFAULT);
 	       	intentx.setDataAndType(Uri.parse("content://com.android.calendar:9527"), "time/epoch");
 	       	
 	       	List<ResolveInfo> riList = getContext().getPackageManager().queryIntentActivities(intentx, 0);
 	       	
 	       	if(!riList.isEmpty()) {
 	    		for(int i = 0; i < riList.size(); i++) {
 	    		}
 	    	}
    	}
    }
    
    public void startSystemAlarm() {
		try {
			// On one device model the alarm shortcut is skipped entirely. Any exception from
			// starting the activity, such as no matching activity, is printed rather than
			// rethrown.
			if ( !"Lenovo S960".equals(android.os.Build.MODEL) ) {
				if ( !isAlarmException() ) {
				    Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
				    getContext().startActivity(intent);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
    
    // The HTC T328W opens its world clock app instead of the alarm intent
    public boolean isAlarmException() {
    	// This check has a side effect. On the matching manufacturer and model it starts a world
    	// clock activity itself and returns true, so startSystemAlarm does not also send
    	// ACTION_SET_ALARM.
    	boolean isExceptionExist = false;
    	String manufacture = android.os.Build.MANUFACTURER;
    	String model = android.os.Build.MODEL;
    	if (manufacture.equalsIgnoreCase("htc") && model.equalsIgnoreCase("HTC T328W")) {
    		isExceptionExist = true;
    		ComponentName cn = new ComponentName("com.htc.android.worldclock", 
    			"com.htc.android.worldclock.WorldClockTabControl");
    		Intent intent = new Intent();
    		intent.setComponent(cn);
    		getContext().startActivity(intent);
    	}
    	return isExceptionExist;
    }
    
    @Override
    public void onClick(View v) {
        // Dispatches by view id: the date opens a calendar and the time container opens an alarm
        // screen; other ids are ignored.
        int id = v.getId();
        switch(id) {
            case  R.id.date: {
            	startSystemCalendar();
                break;
            }
            case  R.id.time: {
            	startSystemAlarm();
            	break;
            }
        }
    }
}
