/*
 * Reports free and total RAM for the memory cleaner. Free RAM comes from
 * ActivityManager.getMemoryInfo each time it is refreshed. Total RAM is read once from the first
 * line of /proc/meminfo, converted to bytes and saved through PreferenceFile, so later calls take
 * it from preferences. Instances come from create, and the two public fields hold the last values
 * read.
 */
package com.bramevan.android.cleanmemory;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class RamUtils {

	private ActivityManager mActivityManager = null;

	private Context mContext = null;

	public long mTotalRamSize;

	public long mAvailRamSize;

	private RamUtils(Context context) {
		mContext = context;
		mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
	}

	public long getRamAvailSize() {

		if (mActivityManager != null) {
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			mActivityManager.getMemoryInfo(mi);
			mAvailRamSize = mi.availMem;
		}
		return mAvailRamSize;
	}

	public static RamUtils create(Context context) {
		return new RamUtils(context);
	}

	public void initPhoneRamInfo() {

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		mActivityManager.getMemoryInfo(mi);
		mAvailRamSize = mi.availMem;

		long totalSize = PreferenceFile.getPhoneRamTotalSize(mContext);
		// Zero means no total has been saved yet, so the kernel file is read.
		if (totalSize == 0) {
			String sys_file = "/proc/meminfo";
			BufferedReader bufferedReader = null;
			try {
				FileReader fileReader = new FileReader(sys_file);
				bufferedReader = new BufferedReader(fileReader, 2048);
				String line = bufferedReader.readLine();
				String[] ramStr = line.split("\\s+");
				// A first line such as "MemTotal:  1024 kB" splits into ["MemTotal:", "1024",
				// "kB"]; index 1 is in kB, so the result is 1024 * 1024 = 1048576 bytes.
				mTotalRamSize = Long.parseLong(ramStr[1]) * 1024;
				PreferenceFile.savePhoneRamTotalSize(mContext, mTotalRamSize);
			} catch (FileNotFoundException e) {

			} catch (IOException e) {

			} catch (ArrayIndexOutOfBoundsException arrEx) {

			} finally {
				try {
					if (bufferedReader != null) {
						bufferedReader.close();
					}
				} catch (IOException e) {

				}
			}
		} else {
			mTotalRamSize = totalSize;
		}
	}

	public SdMountsInfo getRamRunningInfo() {
		// Refreshes only while either size is still zero; otherwise the cached values are returned
		// as they are.
		if (mTotalRamSize == 0 || mAvailRamSize == 0) {
			initPhoneRamInfo();
		}
		SdMountsInfo info = new SdMountsInfo();
		info.totalSize = mTotalRamSize;
		info.availSize = mAvailRamSize;
		return info;
	}

	public int getMemoryOccupyPercent() {
		initPhoneRamInfo();
		long occupy = mTotalRamSize - mAvailRamSize;
		// With a total of 4000 and 1000 available, 3000 / 4000 * 100 gives 75; the cast truncates,
		// so 74.9 becomes 74.
		return (int) (((double) occupy / mTotalRamSize) * 100);
	}
}
