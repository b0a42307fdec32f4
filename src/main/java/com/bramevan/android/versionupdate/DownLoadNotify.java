/*
 * Keeps one progress notification per download in static maps keyed by file key.
 * registerDownLoadNotify must run first for a key: it stores the context, fetches the
 * NotificationManager once, builds a Builder, records the app name and assigns the next sequential
 * notification id. notifyProgress, notifySuccess and notifyFailure then look up that key's builder
 * and id, change its content and post it again under the same id, so the existing notification
 * updates in place. Below Honeycomb the notification is posted through getNotification instead of
 * build.
 */
package com.bramevan.android.versionupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bramevan.android.Launcher;
import com.bramevan.android.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 当前类注释: 文件下载显示通知
 */
public class DownLoadNotify extends NotificationCompat {
	
	private static Context mContext;
	private static NotificationManager mNotificationManager;
	
	/**
	 * Scratch reference overwritten by every call; the per-key map holds the builder that matters.
	 */
	private static Builder mBuilder;
	private static Map<String, Builder> mNotifyBuilders=new HashMap<String, Builder>();    
	/**
	 * Ids start at 0 and grow by one per registration, so registering the same key again gives it
	 * a new id and a second notification.
	 */
	private static int mNotifyIndex = 0;
	private static Map<String, Integer> mNotifyId=new HashMap<String, Integer>();
	private static String mAppName;
	private static Map<String, String> mAppNames=new HashMap<String, String>();
	
	
	public static void registerDownLoadNotify(Context context,String fileKey,String appName){
		mContext = context;
		mAppName = appName;
		init(fileKey,appName);
	}
	/**
	 * This overload leaves mAppName unchanged; the title still comes from the resolved string
	 * passed to init.
	 */
	public static void registerDownLoadNotify(Context context,String fileKey,int appNameId){
		mContext = context;
		String appname = context.getString(appNameId);
		init(fileKey,appname);
	}	
	
	
	/**更新通知的进度@param progress 下载的进度*/
	public static void notifyProgress(String fileKey, int progress) {
		// The key must have been registered first, otherwise this lookup yields null.
		mBuilder = mNotifyBuilders.get(fileKey);
		// Progress is a percentage against a maximum of 100, so 37 draws a 37% bar and shows
		// "37%".
		mBuilder.setProgress(100,progress, false).setContentInfo(progress+"%");
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.notify(mNotifyId.get(fileKey), mBuilder.build());
		}else {
			mNotificationManager.notify(mNotifyId.get(fileKey), getNotification(fileKey,mBuilder));
		}
	}
	
	/**@param tagetFile 文件下载成功之后，提示安装*/
	public static void notifySuccess(String fileKey,File tagetFile) {
		// Opens the installer straight away; the same intent goes into the PendingIntent so
		// tapping the notification opens it again.
		mContext.startActivity(getIntent(tagetFile));
		PendingIntent pd = PendingIntent.getActivity(mContext, 0, getIntent(tagetFile), PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder = mNotifyBuilders.get(fileKey);
		mBuilder.setContentText(mContext.getString( R.string.str_download_apk_success)).setProgress(100,100, false).setContentIntent(pd).setContentInfo("100%"); 	
		// Auto-cancel dismisses the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.notify(mNotifyId.get(fileKey), mBuilder.build());
		}else {
			mNotificationManager.notify(mNotifyId.get(fileKey), getNotification(fileKey,mBuilder));
		}
	}
	
	/**文件下载发生错误提示用户*/
	public static void notifyFailure(String fileKey) {
		mBuilder = mNotifyBuilders.get(fileKey);
		mBuilder.setContentText(mContext.getString(R.string.str_download_apk_fail));
		mBuilder.setAutoCancel(true);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
			mNotificationManager.notify(mNotifyId.get(fileKey), mBuilder.build());
		}else {
			mNotificationManager.notify(mNotifyId.get(fileKey), getNotification(fileKey,mBuilder));
		}
	}
	
	private static void init(String fileKey,String appName)
	{  
		// Order matters: the builder and id both need the manager and context to be ready.
		initNotificationManager();
		initBuilder(fileKey,appName);
		initNotifyId(fileKey);
	}
	
	private static void initNotificationManager(){
		if(mNotificationManager==null){
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}
	
	private static void initBuilder(String fileKey,String appName){
		mBuilder = new NotificationCompat.Builder(mContext)  
        .setContentTitle(appName)  
        .setContentText(appName)  
        .setSmallIcon(R.drawable.icon_notification)  
        .setLargeIcon(((BitmapDrawable)mContext.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap()); 
		
		mNotifyBuilders.put(fileKey, mBuilder);
		mAppNames.put(fileKey,appName);
	}
	
	private static void initNotifyId(String fileKey){
		mNotifyId.put(fileKey, mNotifyIndex);
		mNotifyIndex++;
	}
	
    private static Intent getIntent(File tagetFile){
	    Intent intent = new Intent();
	    intent.setAction(Intent.ACTION_VIEW);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    // The APK MIME type routes this view intent to the system package installer.
	    intent.setDataAndType(Uri.fromFile(tagetFile), "application/vnd.android.package-archive");
	    // Needed because mContext may not be an Activity, and starting an activity from a
	    // non-Activity context requires a new task.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
    }
	
    private static Notification getNotification(String fileKey,Builder builder){
    	Intent mIntent = new Intent(mContext, Launcher.class);
    	PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0,  mIntent, 0); 
        Notification n  = builder.build();
        // Sets title, text and a tap action that opens Launcher for the older-platform path.
        n.setLatestEventInfo(mContext, mAppNames.get(fileKey), mAppNames.get(fileKey), mPendingIntent);
		return n;
    }
}
