/*
 * Base callback for download events keyed by file key; every hook is a no-op, so subclasses
 * override only what they need.
 */
package com.bramevan.android.versionupdate;

public  abstract class DownLoadListener<T> {
	
	//下载中...
	public void onDownLoading(long total,long current,String key){}
	//下载成功
	public void onSuccess(T t,String key){};
	//下载失败
	public void onFailure(int errorNo,String key){};

}
