/*
 * A one-cell workspace widget that shows memory occupancy as a colored bar with a percentage, and
 * cleans memory when tapped or when a permission-guarded broadcast arrives. oneKeyClean starts an
 * AppKiller thread. That thread reads a white list, posts MSG_ONE_KEY_CLEAN, and kills the
 * background processes of packages that are not excluded. On the thread that built the view,
 * mLocalHandler counts the gauge down to zero, re-reads occupancy, and counts back up to
 * mCurrentPercent. showCleanResult then shows a toast with the freed amount. The static isRunning
 * flag blocks overlapping cleans across every instance, and updatePercent resets the baseline each
 * time the page becomes visible.
 */
package com.bramevan.android.cleanmemory;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevan.android.ICmaWidgetLayer;
import com.bramevan.android.Launcher;
import com.bramevan.android.LauncherApplication;
import com.bramevan.android.R;
import com.bramevan.android.Utilities;
import com.bramevan.android.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

public class CleanMemoryLayer extends LinearLayout 
                                    implements View.OnClickListener, 
                                    ICmaWidgetLayer, SurfaceHolder.Callback{

    protected static final int INIT_STATUS = 0;
    private static final int BEGIN_ANIMATION = 1;
    private static final int CHANGE_STATUS = 2;
    private static final int MSG_ONE_KEY_CLEAN = 3;
    private static final int MSG_UPDATE_PERCENT = 4;
    private static final int MSG_UPDATE_FONT_COLOR = 5;

    /** 内存警戒线60 */
    private static final int MIN_LEVEL = 60;
    /** 内存警戒线80 */
    private static final int MID_LEVEL = 80;

    /**
     * Static holder of the most recent clipped progress bitmap, shared by all instances and
     * overwritten on every gauge update.
     */
    private static Bitmap mPbBitmap = null;
    
    private Bitmap mBmpBackground = null;

    private Bitmap mBmpGreen = null;
    private Bitmap mBmpYellow = null;
    private Bitmap mBmpRed = null;
    
    private RelativeLayout mRelativeLayout;
    
    private int mPreviousPercent;
    /**
     * Target percentage that the count-up phase climbs to.
     */
    private int mCurrentPercent = 90;
    /**
     * Available-RAM baseline captured by updatePercent; showCleanResult subtracts it to report
     * freed memory.
     */
    private long mRamAvail = 0L;
    private long mOneKeyCleanExecuteTimeStamp;
    /**
     * One minute in milliseconds; calls to isRepeatedClick closer together than this count as
     * repeats.
     */
    public static final int TIME_DURATION_SECONT = 1000*60;

    /**
     * Static, so one clean at a time across all instances. It stays true from oneKeyClean until
     * showCleanResult, which covers both the kill thread and both animation phases.
     */
    private static boolean isRunning = false;

    /** Signature permission (declared in the manifest) that a sender of the clean broadcast needs. */
    public static final String PERMISSION_CLEAN = "com.bramevan.android.permission.CLEAN_MEMORY";
    
    private Context mContext;
    
    private RamUtils mRamUtils;
    
    private static Canvas mCanvas ;
    private TextView mTvPercent;
    private ImageView progressIcon;
    private CmImageView mImage;
    
    Canvas canvas = new Canvas();
    
    public CleanMemoryLayer(Context context) {
        super(context);
        mContext = context;
        loadBitmapsIfNeeded();
    }

    public CleanMemoryLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        loadBitmapsIfNeeded();
    }
    /**
     * The frame is sized to the launcher icon size. initRes must run before updatePercent because
     * initCleanBmpStatus writes to mTvPercent and progressIcon. mRamUtils must also exist before
     * updatePercent reads it.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        View frameLayout = findViewById(R.id.frame_layout);
        ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
        lp.height = Utilities.sIconHeight;
        lp.width = Utilities.sIconWidth;
        frameLayout.setLayoutParams(lp);
        initRes();
        mRamUtils = RamUtils.create(mContext);
        updatePercent();
        TextView view = (TextView) findViewById(R.id.cm_name);
    }

    private void initRes() {
        mRelativeLayout = (RelativeLayout) findViewById(R.id.frame_layout);
        mImage = (CmImageView) findViewById(R.id.image);
        progressIcon = (ImageView) findViewById(R.id.progress_icon);
        mImage.setOnClickListener(this);
        mTvPercent = (TextView)findViewById(R.id.text);
        mTvPercent.setOnClickListener(this);
        mRelativeLayout.setOnClickListener(this);
        mImage.setImageBitmap(mBmpBackground);
        mCanvas = new Canvas();
    }
    
    /**
     * The Handler built with no arguments is bound to the Looper of the thread that constructs the
     * view, so AppKiller can post to it from its background thread.
     */
    private Handler mLocalHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case INIT_STATUS:
                    break;
                case BEGIN_ANIMATION:
                    initCleanBmpStatus(mPreviousPercent);
                    break;
                case CHANGE_STATUS:
                    break;
                case MSG_ONE_KEY_CLEAN:
                    // Steps down 2 points while above 20, then 1, re-posting itself with no delay
                    // each time. For example, 45 goes 43, 41, and so on to 21, then 19, 18, and on
                    // to 0.
                    if(mPreviousPercent > 20){
                        mPreviousPercent -= 2;
                    }else {
                        mPreviousPercent -= 1;
                    }
                    initCleanBmpStatus(mPreviousPercent);
                    if(mPreviousPercent > 0)
                        sendEmptyMessage(MSG_ONE_KEY_CLEAN);
                    else {
                        // If the new reading is lower than the old target, the target gets the
                        // same minus-10 offset as updatePercent. For example, with a target of 70
                        // and a reading of 55, the new target is 45; otherwise the old target
                        // stays.
                        int newPercent = mRamUtils.getMemoryOccupyPercent();
                        if(newPercent < mCurrentPercent) {
                            mCurrentPercent = newPercent - 10 > 0 ? newPercent - 10 : newPercent; 
                        }
                        sendEmptyMessage(MSG_UPDATE_PERCENT);
                    }
                    break;
                case MSG_UPDATE_PERCENT:
                    // Climbs 2 points while the gap to the target exceeds 20, then 1. For example,
                    // going from 0 to 45 it steps by 2 up to 26, then by 1 to 45, and then shows
                    // the result.
                    if(mCurrentPercent - mPreviousPercent>20){
                        mPreviousPercent += 2;
                    }else{
                        mPreviousPercent += 1;
                    }
                    initCleanBmpStatus(mPreviousPercent);
                    if(mPreviousPercent < mCurrentPercent)
                        sendEmptyMessage(MSG_UPDATE_PERCENT);
                    else
                        showCleanResult();
                    break;
                case MSG_UPDATE_FONT_COLOR:
                    TextView textview = (TextView)findViewById(R.id.cm_name);
                    // An arg1 of -1 means no color was given, so white is used.
                    if(msg.arg1 != -1){
                        textview.setTextColor(msg.arg1);
                    }else {
                        textview.setTextColor(Color.WHITE);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Freed memory is RamUtils' current mAvailRamSize minus the baseline. The size is toasted only
     * when positive and not repeated within a minute; otherwise the best-status message appears.
     * Clearing isRunning here is what allows the next clean.
     */
    private void showCleanResult() {
        long free = mRamUtils.mAvailRamSize - mRamAvail;
        if(free > 0 && !isRepeatedClick()){
            String str = mContext.getResources().getString(R.string.mobo_memory_onemb, FormatUtils.getReadableSize(free));
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mContext, R.string.mem_best_status, Toast.LENGTH_SHORT).show();
        }
        isRunning = false;
    }
    
    /**
     * Returns null for a null source. Otherwise it draws the source rotated 180° about its center
     * into a new ARGB bitmap, with the clip set in rotated space. The visible part is therefore
     * the bottom percent of the output. For example, at 40% of a 100-pixel height only the bottom
     * 40 rows show. The result also replaces the static mPbBitmap and mCanvas.
     */
    public static Bitmap getClippedProgressBitmap(Bitmap bit,float percent) {
        Bitmap bitmap = null;
        if(bit != null){
            bitmap = Bitmap.createBitmap(bit.getWidth(), bit.getHeight(),
                    Bitmap.Config.ARGB_8888);
            mPbBitmap = bitmap;
            mCanvas = new Canvas(bitmap);
            mCanvas.rotate(-180, bit.getWidth()/2, bit.getHeight()/2);
            mCanvas.clipRect(0, 0, bit.getWidth(), (float)bit.getHeight()*percent/100);
            mCanvas.drawBitmap(bit, 0, 0, null);
        }
        return bitmap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filterNoficationMore = new IntentFilter("bramevan.notification.cleaner");
        // Registered on attach and removed on detach so the receiver lives exactly as long as the
        // view is in a window; only senders holding the signature permission reach it.
        getContext().registerReceiver(mNonificationMoreReceiver, filterNoficationMore, PERMISSION_CLEAN, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters the same final receiver instance registered on attach; the two calls must
        // stay paired.
        getContext().unregisterReceiver(mNonificationMoreReceiver);
    }
    
    /**
     * Updates the timestamp on every call, so it returns true when the previous call was under a
     * minute ago. updatePercent resets the timestamp to 0, so the first result after a page
     * refresh is never a repeat.
     */
    private boolean isRepeatedClick(){
        if(System.currentTimeMillis() - mOneKeyCleanExecuteTimeStamp > TIME_DURATION_SECONT){
            mOneKeyCleanExecuteTimeStamp = System.currentTimeMillis();
            return false;
        }else{
            mOneKeyCleanExecuteTimeStamp = System.currentTimeMillis();
            return true;
        }
    }

    /**
     * Runs on its own thread at maximum priority; it touches the UI only by posting to
     * mLocalHandler.
     */
    private class AppKiller extends Thread{
        private Context context;
        public AppKiller(Context context){
            this.context = context;
        }
        @Override
        public void run() {
            super.run();
            // Casts the outer mContext, not the constructor argument, to Launcher, so the layer
            // must be created with a Launcher activity as its context.
            LauncherApplication app = (LauncherApplication)((Launcher)mContext).getApplication();
            String sharedName = app.getPackageName() + "_preferences";
            // The white list is a comma-separated string in the app's default preferences; items
            // are not trimmed, so they must match package names exactly.
            String whiteListStr = app.getSharedPreferences(sharedName, Context.MODE_MULTI_PROCESS).getString("clean_white_list", "");
            ArrayList<String> whiteList = new ArrayList<String>();
            if (whiteListStr != null && whiteListStr.length() > 0){
                String[] lists = whiteListStr.split(",");
                for (String item : lists) {
                    whiteList.add(item);
                }
            }
            // The count-down animation starts before any process is killed and runs on the handler
            // thread while the kills continue.
            mLocalHandler.sendEmptyMessage(MSG_ONE_KEY_CLEAN);
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo temp :runningProcesses){
                for(String pkgName : temp.pkgList){
                    // never kill the launcher itself or white-listed packages
                    if (!pkgName.contains("com.bramevan") && !whiteList.contains(pkgName))
                        am.killBackgroundProcesses(pkgName);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // All three views trigger the same action. The statistic event is logged even when a
        // running clean causes the click to be ignored.
        switch (v.getId()) {
        case R.id.frame_layout:
        case R.id.image:
        case R.id.text:
            StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_CLICK_CLEANER);
            if(!isRunning)
                oneKeyClean();
            break;
        default:
            break;
        }
    }
    private void oneKeyClean(){
        // The flag is set before the thread starts, so a second click or broadcast arriving right
        // away is ignored.
        isRunning = true;
        mAppKiller = new AppKiller(mContext);
        mAppKiller.setPriority(Thread.MAX_PRIORITY);
        mAppKiller.start();
    }
    
    private AppKiller mAppKiller;

    /**
     * Picks the bar color by level: at most 60 is green, 61 to 80 is yellow, and above 80 is red.
     * For example, 75 draws the yellow bar clipped to 75%. The text shows the field
     * mPreviousPercent, which every shown caller passes as the argument.
     */
    private synchronized void initCleanBmpStatus(int previousPercent) { 
        Bitmap progress = null;
        if(previousPercent <= MIN_LEVEL){
            progress = getClippedProgressBitmap(mBmpGreen, previousPercent);
        } else if (previousPercent> MIN_LEVEL && previousPercent <= MID_LEVEL) {
            progress = getClippedProgressBitmap(mBmpYellow, previousPercent);
        } else if (previousPercent > MID_LEVEL) {
            progress = getClippedProgressBitmap(mBmpRed, previousPercent);
        }
        if (mImage != null) {
            Bitmap b = composeImage(mBmpBackground, progress);
            progressIcon.setImageBitmap(b);
        }
        mTvPercent.setText(mPreviousPercent+"%");   
    }

    private Bitmap composeImage(Bitmap bg, Bitmap progress) {
        return progress;
    }

    @Override
    public void onLauncherUiLoaded() {

    }

    /**
     * The displayed value is occupancy minus 10 when that stays above 0. For example, 72 shows 62,
     * while 8 stays 8. This also sets the count-up target, the RAM baseline and the repeat timer
     * to match.
     */
    private void updatePercent() {
        mPreviousPercent = mRamUtils.getMemoryOccupyPercent();
        mPreviousPercent = mPreviousPercent - 10 > 0 ? mPreviousPercent - 10 : mPreviousPercent;
        mOneKeyCleanExecuteTimeStamp = 0L;
        mCurrentPercent = mPreviousPercent;
        mRamAvail = mRamUtils.mAvailRamSize;
        initCleanBmpStatus(mPreviousPercent);
    }

    @Override
    public void onDeleteFromWorkspace() {}

    /**
     * loadBitmapsIfNeeded only decodes fields that are still null, so after the first load this
     * re-applies the existing background bitmap.
     */
    public void applyTheme() {
        initBitmapResource();
    }
    
    /**
     * Decoding sits between LauncherApplication.restoreDefaultDpi and adjustDisplayDpi, so any new
     * decode must also go between those calls.
     */
    private void loadBitmapsIfNeeded() {
        Resources res = getResources();
        LauncherApplication.restoreDefaultDpi();
        if (mBmpBackground == null)
            mBmpBackground = BitmapFactory.decodeResource(res, R.drawable.taskmanager_rec_background);
        if (mBmpRed == null)
            mBmpRed = BitmapFactory.decodeResource(res, R.drawable.taskmanager_rec_full);
        if (mBmpYellow == null)
            mBmpYellow = BitmapFactory.decodeResource(res, R.drawable.taskmanager_rec_mid);
        if (mBmpGreen == null)
            mBmpGreen = BitmapFactory.decodeResource(res, R.drawable.taskmanager_rec_min);
        LauncherApplication.adjustDisplayDpi();
    }
    
    private void initBitmapResource() {
        loadBitmapsIfNeeded();
        Log.i("app", "initBitmapResource");
        // CmImageView.setImageBitmap recycles the bitmap it was showing before.
        mImage.setImageBitmap(mBmpBackground);
    }

    @Override
    public void onScreenOn() {
    }

    @Override
    public void onScreenOff() {
        
    }

    /**
     * Kept in a final field so the instance unregistered on detach is the one registered on
     * attach.
     */
    private final BroadcastReceiver mNonificationMoreReceiver = new NotificationIntentCleanerReceiver();
    private class NotificationIntentCleanerReceiver extends  BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("pengnix", "onReceive");
            // Like onClick, a clean already running is not started again.
            if(!isRunning)
                oneKeyClean();
        }
    }

    @Override
    public boolean isNotifyPageChange() {
        // Returning true asks for page callbacks, which onPageVisible uses to refresh the gauge.
        return true;
    }

    @Override
    public void onPageVisible(int currentWorkspacePage, int page) {
        Log.i("pengnix", "onPageVisible");
        // Rebuilds the baseline and gauge from a fresh reading each time the page is shown.
        updatePercent();
    }

    @Override
    public void onPageInvisible(int currentWorkspacePage, int page) {
        
    }

    @Override
    public TextView getInnerTextViewForDockbar() {
        return (TextView)findViewById(R.id.cm_name);
    }
    
    @Override
    public boolean isPersistForDockbar() {
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        
    }
}
