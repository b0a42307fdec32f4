/*
 * Runs the update check off the UI thread. doInBackground builds a query URL from the installed
 * versionCode, the channel meta-data and the default locale, then fills mCheckVersionModel through
 * CheckVersion. onPostExecute reads that model on the UI thread: code "100" opens the update
 * dialog through UpdateManager. For any other outcome it shows a toast, but only on a manual
 * check: "already newest" when a code came back, a network hint when none did. The optional
 * callback runs last, whatever the outcome.
 */
package com.bramevan.android.versionupdate;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bramevan.android.R;
import com.bramevan.android.config.ServerConfig;
import com.bramevan.android.util.ToastMaster;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;

public class CheckVersionTask extends AsyncTask<Void, Void, Void> {

	Context mContext;
	String mCheckUrl;
	/**
	 * True for a background check, which suppresses both result toasts.
	 */
	Boolean mIsAuto=true;
	UpdateManager mManager;
	CheckVersionModel mCheckVersionModel;

	public CheckVersionTask(Context context,Boolean isAuto) {
		mIsAuto = isAuto;
		mContext = context;
		mCheckVersionModel = new CheckVersionModel();
		mManager = new UpdateManager(mContext);
	}

	/**
	 * Reads the UMENG_CHANNEL entry from the application meta-data.
	 * Falls back to "10000" when the entry is missing or reading fails.
	 */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo appInfo = context
					.getPackageManager().getApplicationInfo(
							context.getPackageName(), PackageManager.GET_META_DATA);
			if ((appInfo != null)
					&& (appInfo.metaData != null)) {
				// When the key is absent, get returns null and toString throws; the catch then
				// leads to the fallback channel.
				String channel = appInfo.metaData.get("UMENG_CHANNEL")
						.toString();
				if (channel != null)
					return channel;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "10000";
	}

	@Override
	protected Void doInBackground(Void... params) {

		// 获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),
					0);

			int versionCode = packInfo.versionCode;

			// Built as a query string, for example
			// "?apkType=BrameVan&version=42&channel=10000&language=en&country=US".
			mCheckUrl = ServerConfig.BRAMEVAN_UPDATE_URL;
			mCheckUrl += "?apkType=BrameVan";
			mCheckUrl += "&version=" + versionCode;
			mCheckUrl += "&channel=" + CheckVersionTask.getChannelId(mContext);
			
			if(Locale.getDefault().getLanguage()!=null){
				mCheckUrl += "&language="+ URLEncoder.encode(Locale.getDefault().getLanguage(),"UTF-8");
			}
			
			if(Locale.getDefault().getCountry()!=null){
				mCheckUrl += "&country="+ URLEncoder.encode(Locale.getDefault().getCountry(),"UTF-8");
			}
			
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			// Returning before the request leaves the model's code null, so onPostExecute reports
			// it as a network problem.
			return null;
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		
		// The exceptions thrown inside GetVersionCode are already caught there, so this catch is
		// reached only if one escapes.
		CheckVersion check = new CheckVersion();
		try {
			check.GetVersionCode(mCheckUrl,
					mCheckVersionModel,mContext);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		// A null code means the response never filled the model (failed request, non-200, or no
		// "data"); an empty code from a partial response takes the "already newest" branch.
		if (this.mCheckVersionModel.getCode() != null) {
			if (this.mCheckVersionModel.getCode().equals("100")) {
				mManager.checkUpdate(true, mCheckVersionModel);
			} else {
				if (!mIsAuto) {
					ToastMaster.makeText(mContext,
							mContext.getString(R.string.already_the_newVersion),
							Toast.LENGTH_LONG);
				}
			}
		}else{
			if(!mIsAuto){
				ToastMaster.makeText(mContext, mContext.getString(R.string.setnetwork), Toast.LENGTH_LONG);
			}
		} 

		// Runs after either branch, so callers get notified even when the check failed.
		if(mCheckVersionCallBack!=null)
			mCheckVersionCallBack.process();
	}
    
	CheckVersionCallBack mCheckVersionCallBack;
	public void setCheckVersionCallBack(CheckVersionCallBack cvCallBack) {
		mCheckVersionCallBack = cvCallBack;
	}
	
	public interface CheckVersionCallBack{
		void process();
	}
	
}
