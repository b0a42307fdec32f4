/*
 * Static helpers for making this launcher the preferred home app and checking whether it already
 * is. setDefaulttop runs deskPrepare, clears this package's saved preferred activities, starts a
 * home intent that no saved preference of this package can now answer, and then shows a toast.
 * isMyLauncherDefault asks PackageManager for this package's preferred activities that match MAIN
 * with HOME.
 */
package com.bramevan.android.menu;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.Gravity;
import android.widget.Toast;

import com.bramevan.android.R;
import com.bramevan.android.WelcomeActivity;

import java.util.ArrayList;
import java.util.List;

public class DesktopSettings {

	/*
	 * 设为默认Launcher
	 */
	public static void setDefaulttop(Activity activity) {
		deskPrepare(activity);

		PackageManager pm = activity.getPackageManager();
		// Removes only this package's saved defaults; a default home saved for another app is not
		// touched here.
		pm.clearPackagePreferredActivities(activity.getPackageName());
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		// Started after the clear, so this package's earlier preference no longer decides where
		// the intent goes.
		activity.startActivity(intent);

		showToastTip(activity);
	}
	
	/**
	 * 是否默认Launcher
	 */
	public static boolean isMyLauncherDefault(Context context) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);
		String myPackageName = context.getPackageName();
		List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
		PackageManager packageManager = context.getPackageManager();
		// Fills preferredActivities with this package's preferred activities matching MAIN/HOME; any
		// match means it is the default.
		packageManager.getPreferredActivities(filters,
				preferredActivities, myPackageName);
		for (ComponentName componentName : preferredActivities) {
			if (myPackageName.equals(componentName.getPackageName())) {
				return true;
			}
		}
		// Also returns false when the list comes back empty, as it does when this package has no
		// saved home preference.
		return false;
	}

	/* 设为默认Launcher前的准备 */
	private static void deskPrepare(Activity activity) {
		// WelcomeActivity is enabled only for the resolveActivity call and then disabled again;
		// DONT_KILL_APP keeps the running process alive across both changes.
		PackageManager pm = activity.getPackageManager();
		ComponentName cn = new ComponentName(activity.getPackageName(),
				WelcomeActivity.class.getName());
		// Flags of 0 for resolveActivity, so no extra match flags are applied.
		int queryResolve = 0;
		// 启用WelcomeActivity
		pm.setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
		// 解析系统主界面Intent
		pm.resolveActivity(createHomeIntent(), queryResolve);
		// 禁用WelcomeActivity
		pm.setComponentEnabledSetting(cn,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
	}

	/* 系统主界面Intent */
	private static Intent createHomeIntent() {
		// MAIN with HOME and DEFAULT, the same categories as the intent setDefaulttop starts.
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.addCategory(Intent.CATEGORY_DEFAULT);
		return homeIntent;
	}
	
	private static void showToastTip(Activity activity){
		// The tip text is formatted with the app-name string as its argument.
		Toast toast = Toast.makeText(
				activity,
				activity.getString(R.string.toast_message_default_launcher_tips,
						activity.getString(R.string.bramevan)), Toast.LENGTH_LONG);
		// Shown at the bottom of the screen, raised 10 px from the edge.
		toast.setGravity(Gravity.BOTTOM, 0, 10);
		toast.show();
	}

}
