/*
 * Holds a named, weighted list of apps, together with a folder type code and an occupy flag.
 * Packages are appended with no duplicate check. The print method logs the folder name, its weight
 * and each package name.
 */
package com.bramevan.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PackageTargetFolder  implements Comparable<Object>{
	List<AppInfo> mPackageList = new ArrayList<AppInfo>(200);
	public String mName = null;
	public int mWeight = -1;
	public int folderType = -1;
	public boolean mOccupy = false;
	
	public PackageTargetFolder(){
	}
	
	public void addPackage(AppInfo itemInfo) {
		mPackageList.add(itemInfo);
	}
	
	public void clear() {
		mPackageList.clear();
	}
	
	public void print() {
		List<AppInfo> packageList = mPackageList;
		Log.i("folderlog", "  \n***************  begin  ********************  ");
		Log.i("folderlog", "foldername = " + mName + " , , mWeight = " + mWeight);
		for (AppInfo mInfo : packageList) {
			Log.i("folderlog", "  ***************   package:  " + mInfo.componentName.getPackageName());
		}
		Log.e("folderlog", "  ***************  end  ********************  \n");
	}
	
	public int size() {
		return mPackageList.size();
	}

	/**
	 * Higher weight sorts first, so comparing a weight-7 folder with a weight-3 folder returns -1;
	 * any argument that is not a PackageTargetFolder makes the cast throw.
	 */
	@Override
	public int compareTo(Object another) {
		PackageTargetFolder f = (PackageTargetFolder)another;
		if( this.mWeight > f.mWeight ){
			return -1;
		} else if ( this.mWeight < f.mWeight ){
			return 1;
		} else {
			return 0;
		}
	}
}
