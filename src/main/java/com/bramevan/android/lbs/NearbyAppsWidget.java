/*
 * Describes a 1x1 widget entry: its icon, its title and the layout to inflate. getSpanx and
 * getSpanY return the spans set in the constructor.
 */
package com.bramevan.android.lbs;

import com.bramevan.android.CmaWidgetInfo;
import com.bramevan.android.R;

public class NearbyAppsWidget extends CmaWidgetInfo{
	public NearbyAppsWidget(){
		spanX = 1;
		spanY = 1;
	}

	@Override
	public int getIconId() {
		return R.drawable.ic_nearby_apps;
	}

	@Override
	public int getTitleId() {
		return R.string.nearby_apps;
	}

	@Override
	public int getInflaterResId() {
		return R.layout.widget_nerabyapps_layer;
	}

	@Override
	public int getSpanx() {
		return spanX;
	}
	
	@Override
	public int getSpanY() {
		return spanY;
	}
	

}
