/*
 * Base for the switch grid items. It stores the display mode and switch ID, builds the item's view
 * in one of two layouts, and keeps the view's ImageView as the view's tag so subclasses can swap
 * the icon later. It also turns the grid's add and remove callbacks into a single registration and
 * unregistration of the subclass's broadcast receiver.
 */
package com.bramevan.android.switches;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramevan.android.DragGridItem;
import com.bramevan.android.R;
import com.bramevan.android.switches.MoboSwitch.SwitchMode;
import com.bramevan.android.switches.MoboSwitchesFactory.MoboSwitchID;

public abstract class SwitchItem extends DragGridItem {
	private SwitchMode mMode;
	private MoboSwitchID mId;
	/**
	 * Tracks whether the subclass receiver is currently registered. Repeated adds or removes
	 * therefore reach the subclass only once per change of state.
	 */
	private boolean mBroadcastReceiverRegistered;

	public SwitchItem(Context context, SwitchMode mode, MoboSwitchID id) {
		super(context);
		mContext = context;
		mMode = mode;
		mId = id;
		mBroadcastReceiverRegistered = false;
	}

	public MoboSwitchID getSwitchId() {
		return mId;
	}

	public SwitchMode getMode() {
		return mMode;
	}

	/**
	 * Depends on inflateSwitchItem having run first, since the ImageView tag on mView is set only
	 * there.
	 */
	public void setIconResource(int resId) {
		ImageView iconView = (ImageView) (mView.getTag());
		iconView.setImageResource(resId);
	}

	public void inflateSwitchItem(int iamgeResourceId, int titleTextId) {
		// QUICK_SETTING builds an icon-only item and COMMON_SETTING adds the title text. For any
		// other mode neither branch runs, and mView is left as it was.
		if (mMode == SwitchMode.QUICK_SETTING)
			inflaterImageViewSwitchItem(iamgeResourceId);
		else if (mMode == SwitchMode.COMMON_SETTING)
			inflaterTextViewSwitchItem(iamgeResourceId, titleTextId);
	}

	private void inflaterTextViewSwitchItem(int imageResourceId, int titleTextId) {
		LinearLayout convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.switches_settings_grid_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		Drawable image = mContext.getResources().getDrawable(imageResourceId);
		imageView.setImageDrawable(image);

		TextView textView = (TextView) convertView.findViewById(R.id.text_view);
		textView.setText(titleTextId);
		// The ImageView goes into the tag so that setIconResource and the subclasses can reach it
		// without another lookup.
		convertView.setTag(imageView);
		mView = convertView;
	}

	protected void inflaterImageViewSwitchItem(int imageResourceId) {
		LinearLayout convertView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.quick_switch_settings_grid_item, null);
		ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
		Drawable image = mContext.getResources().getDrawable(imageResourceId);
		imageView.setImageDrawable(image);

		convertView.setTag(imageView);
		mView = convertView;
	}

	@Override
	public void performLongClick() {
		// Don't allow long click on quick switches.
		if (mMode != SwitchMode.QUICK_SETTING) {
			super.performLongClick();
		}
	}

	@Override
	public void onAddedToGridView() {
		registerBroadcastReceiverIfNeeded();
	}

	@Override
	public void onRemovedFromGridView() {
		unregisterBroadcastReceiverIfNeeded();
	}

	protected abstract void registerBroadcastReceiver();

	protected abstract void unregisterBroadcastReceiver();

	/**
	 * The flag is set only after the subclass call returns, so if registration throws, the next
	 * call tries again.
	 */
	public void registerBroadcastReceiverIfNeeded() {
		if (!mBroadcastReceiverRegistered) {
			registerBroadcastReceiver();
			mBroadcastReceiverRegistered = true;
		}
	}

	public void unregisterBroadcastReceiverIfNeeded() {
		if (mBroadcastReceiverRegistered) {
			unregisterBroadcastReceiver();
			mBroadcastReceiverRegistered = false;
		}
	}

	public abstract void updateSwitchState();
}
