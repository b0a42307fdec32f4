/*
 * Static front end for the Downloader singleton. downLoadFile creates a Handler on first use and
 * starts a monitor that posts batches of progress messages to it. It then records the URL, target
 * directory and listener under the URL's file key, and starts the download. handleMessage
 * dispatches each entry by status to that key's listener. Finished and failed keys are removed,
 * and once the queue is empty the monitor stops and the handler is cleared, so the next download
 * starts a fresh one.
 */
package com.bramevan.android.versionupdate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.unicorn.downex.core.DownloadMessage;
import com.unicorn.downex.core.Downloader;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 当前类注释: 文件下载管理类
 */
public class DownLoadUtil  {

	private static final Downloader M_DOWNLOADER = Downloader.getInstance();
	private static Handler mHandler;

	/**
	 * These three maps share keys: addQueue fills them together and removeQueue empties them
	 * together.
	 */
	static Map<String,String> mUrl=new HashMap<String,String>();
	static Map<String,String> mFilePath=new HashMap<String,String>();
	
	/**
	 * Holds only the most recently queued key.
	 */
	private static String mKey;
	/**注册文件下载监听*/
	static Map<String,DownLoadListener<File>> mListeners=new HashMap<String,DownLoadListener<File>>();
	
	/**
	 * 文件下载
	 * 
	 */
	public static void downLoadFile(Context context, String appName, String downLoadURL, String filePath, DownLoadListener<File> downLoadListener) {
		// A null handler means no monitor is running, both on the first call and after setMonitor
		// cleared it.
		if (mHandler == null) {
			initHandler();
			startMonitorDownload(1, mHandler);
		}
		addQueue(downLoadURL,filePath,downLoadListener);
		startDownLoad(appName, downLoadURL, filePath);
	}

	public static void downLoadFile(Context context, int appNameId, String downLoadURL, String filePath, DownLoadListener<File> downLoadListener) {
		String appName= context.getString(appNameId);
		downLoadFile(context, appName, downLoadURL, filePath, downLoadListener);
	}

	/**初始化接收消息句柄*/
	private static void initHandler() {
		// A Handler built without a Looper binds to the calling thread's Looper, so downLoadFile
		// must be called from a thread that has one, such as the main thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				try {
					 // The monitor posts a ProgressMessageList in msg.obj; anything else fails the
					 // cast and lands in the outer catch.
					 DownloadMessage.ProgressMessageList mList = (DownloadMessage.ProgressMessageList) msg.obj;
					Log.e("DownloadUtil", "list'count is " +mList.size());
					
					for(final DownloadMessage. ProgressMessage message:mList){
						// One entry's failure must not keep the rest of the batch from being handled.
						try {
						switch(message.status) {
							// 下载成功
							case 4:
								// The finished file is named key + ".apk" inside the directory
								// recorded for that key.
								File mTargetFile=new File(mFilePath.get(message.key), message.key+".apk");
								mListeners.get(message.key).onSuccess(mTargetFile,message.key);
								// Removal must come before setMonitor so its emptiness check no
								// longer counts this key.
								removeQueue(message.key);
								setMonitor();
								break;
								
							// 下载中
							case 2:
								mListeners.get(message.key).onDownLoading(message.totalBytes,message.currentBytes,message.key);
								break;
	
							// 稍后重试
							case 401:
							// Statuses 401 and 405 are retried: the download resumes after
							// message.retryAfter milliseconds, and the entry stays queued.
							case 405:
								postDelayed(new Runnable() {
									
									public void run() {
										 resumeDownload(mUrl.get(message.key),mFilePath.get(message.key));
									}
								}, message.retryAfter);
								break;
							// Any status other than 2, 4, 401 or 405 is reported as a failure,
							// with the status passed on as the error number.
							default:
								Log.e("-------->", message.key + ":status------>"+ message.status);
								mListeners.get(message.key).onFailure(message.status, message.key);
								removeQueue(message.key);
								setMonitor();
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
	}
	
	/**总文件下载管理,添加文件下载信息*/
	private static void addQueue(String downLoadURL,String filePath,DownLoadListener<File> downLoadListener){
		mKey = FileUtil.getFileKey(downLoadURL);

		mUrl.put(mKey, downLoadURL);
		mFilePath.put(mKey, filePath);
		mListeners.put(mKey, downLoadListener);
	}
	
	/**总文件下载管理,删除完成下载的文件信息*/
	static void removeQueue(String key){
		mUrl.remove(key);
		mFilePath.remove(key);
		mListeners.remove(key);
	}
	
	/**下载队列为空时停止下载监控*/
	static void setMonitor(){
		if (mUrl.size()==0 && mFilePath.size()==0) {
			stopMonitorDownload();
			// Clearing the handler makes the next downLoadFile set up the handler and monitor
			// again.
			mHandler = null;
		}
	}
	
	private static void startDownLoad(String appName, String downLoadURL, String filePath) {
		startDownload(downLoadURL, filePath);
	}

	private static DownloadMessage.BooleanMessage startDownload(String url, String dir) {
		DownloadMessage.BooleanMessage bool = M_DOWNLOADER.start(url, dir);
		return bool;
	}

	private static void stopDownload(String url) {
		M_DOWNLOADER.stop(url);
	}
	
	private static void pauseDownload(String key)
	{
		M_DOWNLOADER.pause(key);
	}
	
	static void resumeDownload(String url, String dir) {
		M_DOWNLOADER.resume(url, dir);
	}

	private static void startMonitorDownload(int timeSpan, Handler handler) {
		M_DOWNLOADER.startMonitor(timeSpan);
		M_DOWNLOADER.registerWatcher(handler);
	}

	private static void stopMonitorDownload() {
		// Uses the current mHandler, so it must run before setMonitor sets the handler to null.
		M_DOWNLOADER.unRegisterWatcher(mHandler);
		M_DOWNLOADER.stopMonitor();
	}

	/**查询当前url的文件是否正在下载*/
	public static boolean isDownLoading(String downUrl){
		// True from addQueue until success or failure removes the key, including while a retry is
		// pending.
		return (mUrl.get(FileUtil.getFileKey(downUrl))!=null);

	}
}
