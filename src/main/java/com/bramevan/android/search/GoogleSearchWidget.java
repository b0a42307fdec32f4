/*
 * A launcher workspace widget that shows a greeting for the time of day and starts a text or voice
 * search when tapped. When the view is attached, it wires the click listeners, sets the greeting
 * and registers a receiver for time broadcasts. That receiver re-runs the greeting check, and
 * detaching unregisters it. The greeting text changes only when the current hour differs from the
 * cached mLastHour. Clicks are routed by view id to the launcher's search or to a voice web-search
 * intent.
 */
package com.bramevan.android.search;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevan.android.ICmaWidgetLayer;
import com.bramevan.android.Launcher;
import com.bramevan.android.R;
import com.bramevan.android.utils.StatisticUtils;

import java.util.Calendar;

public class GoogleSearchWidget extends LinearLayout implements View.OnClickListener, ICmaWidgetLayer{
    private TextView mGreetView;

    private Launcher mLauncher;
    /**
     * -1 is never a valid HOUR_OF_DAY (0 to 23), so the first check always sets the greeting text.
     */
    private int mLastHour = -1;
    /**
     * ACTION_TIME_TICK arrives about once a minute. Each call stays cheap because the check
     * returns early unless the hour has changed.
     */
    private BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            checkTimeAndUpdateGreet();
            
        }
    };

    public GoogleSearchWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The hosting context must be the Launcher activity; any other context makes this cast
        // throw ClassCastException.
        mLauncher = (Launcher) context;
    }

    public void onLauncherUiLoaded() {
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // mGreetView must be found here, because onAttachedToWindow uses it for both the click
        // listener and the greeting text.
        mGreetView = (TextView) findViewById(R.id.greet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initSearchButton();
        checkTimeAndUpdateGreet();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered on every attach and unregistered on every detach, so attach and detach calls
        // must stay paired.
        getContext().registerReceiver(mTimeReceiver, filter);
    }

    private void checkTimeAndUpdateGreet() {
        Calendar mCalendar = Calendar.getInstance();
        final int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        // Example: a tick at 14:05 sets the afternoon text and caches 14, a tick at 14:06 skips
        // the update, and the first tick at 18:00 switches to evening.
        if (mLastHour != hour) {
            final int resultGreetResId;
            // The hour ranges are 0 to 5 night, 6 to 11 morning, 12 to 17 afternoon, and 18 to 23
            // (the else branch) evening.
            if (hour >= 0 && hour < 6) {
                resultGreetResId = R.string.search_greet_night;
            } else if (hour >= 6 && hour < 12) {
                resultGreetResId = R.string.search_greet_morning;
            } else if (hour >= 12 && hour < 18) {
                resultGreetResId = R.string.search_greet_afternoon;
            } else {
                resultGreetResId = R.string.search_greet_evening;
            }
            mGreetView.setText(resultGreetResId);
            mLastHour = hour;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(mTimeReceiver);
        super.onDetachedFromWindow();
    }

    public void onDeleteFromWorkspace() {
        
    }

    public void onClick(View v) {
        // The click event is logged before dispatch, so it is counted for every click, including
        // ids that reach the default branch.
        StatisticUtils.userEvent(mLauncher, StatisticUtils.EVENT_ID_WIDGET_CLICK_SEARCH);
        switch (v.getId()) {
        case R.id.search_button:
        case R.id.search_button_container:
        case R.id.greet:
            onClickSearchButton(v);
            break;
        case R.id.voice_button:
        case R.id.voice_button_container:
            onClickVoiceButton(v);
            break;
        default:
            break;
        }
    }

    private void onClickSearchButton(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        mLauncher.onSearchRequested();
    }

    private void onClickVoiceButton(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        // NEW_TASK is needed when the activity is started from a non-activity path, and
        // EXCLUDE_FROM_RECENTS keeps the voice screen out of the recent tasks list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The same intent is passed as both arguments.
        mLauncher.startActivitySafely(intent, intent);
    }

    private void initSearchButton() {
        View voiceButtonContainer = findViewById(R.id.voice_button_container);
        View voiceButton = findViewById(R.id.voice_button);
        View searchButtonContainer = findViewById(R.id.search_button_container);
        ImageView searchButton = (ImageView) findViewById(R.id.search_button);

        // Voice search is offered only when some activity handles web search
        Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
        // resolveActivity returns null when no installed activity matches the intent.
        ComponentName activityName = intent.resolveActivity(mLauncher.getPackageManager());

        searchButtonContainer.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        mGreetView.setOnClickListener(this);
        // The hidden voice views get no click listener, so they can't trigger onClickVoiceButton.
        if (activityName == null) {
            voiceButtonContainer.setVisibility(View.GONE);
            voiceButton.setVisibility(View.GONE);
        } else {
            voiceButtonContainer.setOnClickListener(this);
            voiceButton.setOnClickListener(this);
        }
    }

    @SuppressLint("NewApi")
    public static boolean isGoogleSearchEnable(Context context) {
        //This class provide access to the system search services.
        final SearchManager searchManager = (SearchManager) context.getSystemService(android.content.Context.SEARCH_SERVICE);
        // Returns true only when the system reports a global search activity.
        return searchManager.getGlobalSearchActivity() != null;
    }

    @Override
    public void onScreenOn() {
        // we need not handle this event
    }

    @Override
    public void onScreenOff() {
        // we need not handle this event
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
        // findViewById returns null if this widget's layout has no view with this id.
        return (TextView) findViewById(R.id.cm_name);
    }

    @Override
    public boolean isPersistForDockbar() {
        return false;
    }

}
