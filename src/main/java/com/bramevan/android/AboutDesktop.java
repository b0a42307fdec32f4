/*
 * Shows an about screen that appends the installed app version to the label text from the layout
 * and offers a check-update button. checkUpdate starts a CheckVersionTask with this activity as
 * its callback and blocks further clicks through a static flag, and the task's call to process()
 * re-enables them.
 */
package com.bramevan.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramevan.android.utils.StatisticUtils;
import com.bramevan.android.versionupdate.CheckVersionTask;

public class AboutDesktop extends PopActivity implements CheckVersionTask.CheckVersionCallBack{

	private TextView versionName; //应用版本名称

	/**
	 * Static, so the block holds across every instance of this screen until some process() call
	 * resets it.
	 */
	private static boolean isClickable = true; // 控制检查更新按钮能否点击

	public static void launch(Context context) {
		Intent intent = new Intent(context, AboutDesktop.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_desktop);
		init();
		setVersionName();
	}

	private void init() {
		versionName = (TextView) findViewById(R.id.tv_version);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(R.string.aboutus);
	}

	private void setVersionName() {
		// Keeps the layout's label text as a prefix, so the result is that text, a space, then the
		// versionName.
		String versionPreName = versionName.getText().toString();
		versionName.setText(versionPreName + " " + getVersion());
	}

	private String getVersion() {
		// Stays null if the package lookup throws.
		String version = null;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	private void setClickable(boolean flag) {
		isClickable = flag;
	}

	public void checkUpdate(View view) {
		// The flag is cleared before the task starts, so a second tap during the check does
		// nothing.
		if (isClickable) {
			isClickable = false;
			StatisticUtils.userEvent(AboutDesktop.this, StatisticUtils.EVENT_ID_CLICK_CHECK_UPDATE);
			CheckVersionTask checkVersionTask = new CheckVersionTask(AboutDesktop.this, false);
			checkVersionTask.setCheckVersionCallBack(AboutDesktop.this);
			checkVersionTask.execute();
		}
	}

	public void btnBack(View view) {
		finish();
	}

	@Override
	public void process() {
		setClickable(true);
	}
}
