/*
 * Presents an available update. checkUpdate stores the model and either shows a confirmation
 * dialog with the model's description or toasts that the app is current. Confirming records a
 * statistics event and opens this app's market page. downloadApk checks storage and network,
 * creates the target directory and refuses a duplicate download. It then registers a notification
 * and starts DownLoadUtil with a listener that maps progress, success and failure onto
 * DownLoadNotify.
 */
package com.bramevan.android.versionupdate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.bramevan.android.Constant;
import com.bramevan.android.LauncherAppState;
import com.bramevan.android.PopActivity;
import com.bramevan.android.R;
import com.bramevan.android.util.Utils;
import com.bramevan.android.utils.StatisticUtils;
import com.unicorn.downex.utils.FileUtil;

import java.io.File;

public class UpdateManager {

	private Context mContext;
	CheckVersionModel checkVersionModel;
	
	public UpdateManager(Context context){
		this.mContext = context;
	}
	
	/**检查软件是否有更新版本*/
	public void checkUpdate(boolean hasUpdate, CheckVersionModel checkVersionModel) {
		this.checkVersionModel = checkVersionModel;

		if (hasUpdate){//版本有升级，弹出提示仍和是否更新
			showNoticeDialog();
		}else//当前已经是最新版本
			Toast.makeText(mContext, R.string.already_the_newVersion, Toast.LENGTH_LONG).show();
	}
	
	

	/**显示软件更新对话框*/
	private void showNoticeDialog() {
		// A dialog cannot be shown on a window that is going away, so a finishing or destroyed
		// host activity skips it.
		if((mContext instanceof PopActivity)){
			PopActivity act = (PopActivity)mContext;
			if(act.isFinishing() || act.hasDestroyed)
				return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.str_apk_update_title);
		builder.setMessage(checkVersionModel.getDesc());
		builder.setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_UPDATE_DOWNLOAD_START);
				gotoGooglePlay();
			}
		});
		
		builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		builder.show();
	}
	
	private void gotoGooglePlay(){
		// Market URI built from this app's own package name.
		Uri uri=Uri.parse("market://details?id="+mContext.getPackageName());
		Intent intent=new Intent(Intent.ACTION_VIEW,uri);
		
		// Pinning the package opens the Play Store app directly; without it any app that handles
		// market links may answer.
		if(Utils.isInstallApp(LauncherAppState.getInstance().getContext(), "com.android.vending")){
			intent.setPackage("com.android.vending");
		}
		
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no app on the device handles market links
			Toast.makeText(mContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
	}
	
	

	/**下载apk到本地*/
	private void downloadApk() {

		if (!Utils.isExternalStorageEnable()) {//SD卡不可以用
			Toast.makeText(mContext, R.string.SdCard_Notexisting, Toast.LENGTH_LONG).show();
		} else if (!Utils.isNetworkAvailable(mContext)) {//网络不可用
			Toast.makeText(mContext, R.string.setnetwork, Toast.LENGTH_LONG).show();
		} else {

			File targetDir = new File(Environment.getExternalStorageDirectory()+ File.separator + Constant.APK_EXTERNALSTORAGE_DIR);
			if (!targetDir.exists()) {//不存在创建新目录并成功
				// A directory that cannot be created is reported the same way as missing storage.
				if (!(targetDir.mkdirs())) {
					Toast.makeText(mContext, R.string.SdCard_Notexisting, Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// The check is by file key, so a second tap on the same URL cannot queue a duplicate.
			if(DownLoadUtil.isDownLoading(checkVersionModel.getDownloadUrl())){
				Toast.makeText(mContext, R.string.str_download_loading, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Must run before downLoadFile, because every listener callback looks up the builder
			// and id by this key.
			DownLoadNotify.registerDownLoadNotify(mContext,FileUtil.getFileKey(checkVersionModel.getDownloadUrl()), R.string.application_name);
			
			final File fileDir=targetDir;
			DownLoadUtil.downLoadFile(mContext, R.string.application_name,checkVersionModel.getDownloadUrl(), targetDir.toString(),
				 new DownLoadListener<File>() {
					// Same key DownLoadUtil uses for this URL; callbacks carrying any other key
					// are ignored.
					String urlKey=FileUtil.getFileKey(checkVersionModel.getDownloadUrl());
					@Override
					public void onDownLoading(long total, long current,String key) {
						super.onDownLoading(total, current,key);
						// Computed in long to avoid overflow: 3,000,000 of 12,000,000 bytes gives
						// 300,000,000 / 12,000,000 = 25.
						if(key.equals(urlKey))
							DownLoadNotify.notifyProgress(key,(int) (100L * current / total));
					}
		
					@Override
					public void onSuccess(File f,String key) {
						super.onSuccess(f,key);
						if(key.equals(urlKey)){
							// The downloaded key-named file is renamed to the application name
							// plus ".apk" in the same directory before the installer is offered.
							File targetFile = new File(fileDir.toString(),mContext.getResources().getString(R.string.application_name)+".apk");
							f.renameTo(targetFile);
							DownLoadNotify.notifySuccess(key,targetFile);
						}
					}
		
					@Override
					public void onFailure(int errorNo,String key) {
						super.onFailure(errorNo,key);
						if(key.equals(urlKey)){
							DownLoadNotify.notifyFailure(key);
						}
					}
				});
		}
	}
}
