/*
 * A LinearLayout that opens NearbyActivity, using the context it was built with, when it is tapped
 * after inflation. Of its ICmaWidgetLayer callbacks, only getInnerTextViewForDockbar and the two
 * false flags return anything; the rest are empty.
 */
package com.bramevan.android.lbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevan.android.ICmaWidgetLayer;
import com.bramevan.android.R;

public class NearbyAppsLayer extends LinearLayout implements ICmaWidgetLayer, View.OnClickListener{
	private Context mContext;
	
	public NearbyAppsLayer(Context context) {
		super(context);
		mContext = context;

	}

	public NearbyAppsLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public NearbyAppsLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The click listener is set on the layer itself once its children exist, so taps on
		// children without their own listeners reach it.
		setOnClickListener(this);
	}

	@Override
	public void onLauncherUiLoaded() {

	}

	@Override
	public void onDeleteFromWorkspace() {

	}

	@Override
	public void onScreenOn() {

	}

	@Override
	public void onScreenOff() {

	}

	@Override
	public boolean isNotifyPageChange() {
		return false;
	}

	@Override
	public void onPageVisible(int pagePosition, int which) {

	}

	@Override
	public void onPageInvisible(int pagePosition, int which) {

	}

	@Override
	public TextView getInnerTextViewForDockbar() {
		// Returns the inflated child with id cm_name, or null if the layout has none.
		return (TextView) findViewById(R.id.cm_name);
	}

	@Override
	public boolean isPersistForDockbar() {
		return false;
	}

	@Override
	public void onClick(View v) {
		NearbyActivity.launch(mContext);
	}
	
	
	
}
