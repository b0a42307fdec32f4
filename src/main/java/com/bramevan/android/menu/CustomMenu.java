/*
 * Drives the launcher's bottom menu: a list of text-resource items in the R.id.menu layout, drawn
 * over a blurred snapshot of the screen with a cover view behind it. showCustomMenu and
 * hideCustomMenu both return early while an animation runs, and they check the cover's visibility,
 * so a show needs the cover hidden and a hide needs it shown. AnimListener toggles the cover when
 * an animation starts, clears stateAnimating shortly after it ends and recycles the blur bitmap
 * after a hide. Item clicks request a hide and then call MenuCallback; the touch and Back handlers
 * close the menu from outside.
 */
package com.bramevan.android.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevan.android.FastBitmapDrawable;
import com.bramevan.android.Launcher;
import com.bramevan.android.R;
import com.bramevan.android.Workspace;
import com.bramevan.android.common.VersionManager;
import com.bramevan.android.utils.BluUtil;
import com.bramevan.android.utils.StatisticUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义底部菜单
 */
public class CustomMenu {
	private Context mContext;
	private LinearLayout myLayout;
	private Launcher mLauncher;
	private ListView mListView;
	private MenuAdapter mMenuAdapter;
	private MenuCallback mMenuCallback;
	
	/**
	 * MenuAdapter holds this same list instance, so edits made by deskSettingsItemVisible appear
	 * in the list after notifyDataSetChanged; when the default-desktop item is present, it is at
	 * index 0.
	 */
	private ArrayList<Integer> mTextResIds;
	/**
	 * True from an animation's start until 100 ms after its end; while it is true, show and hide
	 * requests are dropped.
	 */
	private boolean stateAnimating;
	
	public interface MenuCallback{
		public void startSystemSettings();
		public void startDesktopSettings();
		public void startFeedback();
		public void startWallpaperSettins();
		public void startAboutDesktop();
	}
	
	/**
	 * One listener instance serves the show animation and both hide animations; close must be set
	 * before each startAnimation so that start and end know which way the menu is going.
	 */
	public class AnimListener implements Animation.AnimationListener{
		boolean close;
		
		public void onAnimationEnd(Animation animation) {
			// The delay keeps stateAnimating set a little past the end, so a request that arrives
			// just as the animation finishes is still ignored.
			myLayout.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					stateAnimating = false;
				}
			}, 100L);
			
			if(close){
				// The blur background is recycled only after a hide animation ends, so it stays
				// visible while the menu slides or fades out.
				recyleBlurBitmap();
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
			stateAnimating = true;
			if(close){
				mLauncher.hideCoverView(mLauncher.coverContainer);
			}else{
				mLauncher.showCoverView(mLauncher.coverContainer);
			}
		}
	}
	AnimListener animListener = new AnimListener();
	
	private Animation mMenuShowAnimation;
	private Animation mMenuHideAnimation;
	private Animation mMenuHideWithAlpha;
	
	
	/**
	 * The context must be the Launcher itself, because it is cast and its views and cover
	 * container are used; initMenuData must run before inflateMenuListView, which adapts the list
	 * it fills.
	 */
	public CustomMenu(Context context,MenuCallback menuCallback) {
		this.mContext = context;
		this.mLauncher = ((Launcher) context);
		this.mMenuCallback = menuCallback;
		initView();
		initMenuData();
		inflateMenuListView(this.mListView ,mTextResIds);
	}
	
	/**
	 * 初始化底部菜单
	 */
	private void initView() {
		this.myLayout = ((LinearLayout) mLauncher.findViewById(R.id.menu));
		this.mListView = ((ListView) this.myLayout.findViewById(R.id.menu_listview));
	}
	
	private void initMenuData(){
		this.mTextResIds = new ArrayList<Integer>();
		this.mTextResIds.add(R.string.menu_defaultdesk_settings);
		this.mTextResIds.add(R.string.menu_wallpaper);
		this.mTextResIds.add(R.string.menu_systemsettings);
		this.mTextResIds.add(R.string.menu_feedback);
		this.mTextResIds.add(R.string.menu_about);
	}

	private void inflateMenuListView(ListView listView, ArrayList<Integer> aryList) {
		// An empty header view takes list position 0, so each item's position is one higher than
		// its index in mTextResIds.
		listView.addHeaderView(new View(mContext));
		this.mMenuAdapter = new MenuAdapter(aryList, this.mContext);
		listView.setAdapter(this.mMenuAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
				// Drops the header click at position 0 and any position past the list; for
				// example, position 3 maps to index 2.
				if (position - 1 < 0 || position - 1 >= mTextResIds.size()) {
					return;
				}
				switch (mTextResIds.get(position!=0?position-1:0)) {
				default:
					break;
				case R.string.menu_systemsettings:
					StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_MENU_CLICK_SYSTEM_SETTINGS);
					// A positive value picks the alpha hide animation with that duration in
					// milliseconds, so this item fades over 600 ms while the other items pass 1 to
					// 4.
					hideCustomMenu(true, 600);
					mMenuCallback.startSystemSettings();
					break;
				case R.string.menu_wallpaper:
					StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_MENU_CLICK_WALLPAPER);
					hideCustomMenu(true, 2);
					mMenuCallback.startWallpaperSettins();
					break;
				case R.string.menu_about:
					StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_MENU_CLICK_ABOUT);
					hideCustomMenu(true, 4);
					mMenuCallback.startAboutDesktop();
					break;
				case R.string.menu_feedback:
					StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_MENU_CLICK_FEEDBACK);
					hideCustomMenu(true, 3);
					mMenuCallback.startFeedback();
					break;
				case R.string.menu_defaultdesk_settings:
					// The set-default event is recorded only when this package is not the
					// preferred home; the callback runs either way.
					if(!isMyLauncherDefault()){
						StatisticUtils.userEvent(mContext, StatisticUtils.EVENT_ID_MENU_SET_DEFAULT);
					}
					hideCustomMenu(true, 1);
					mMenuCallback.startDesktopSettings();
					break;
				}
			}
			
		});
	}
	
	/**
	 * Toggles on the layout's visibility, not on the cover state that the show and hide guards
	 * check.
	 */
	public void createMenu() {
		if (!isCustomMenuVisibility()) {
			showCustomMenu();
		} else {
			hideCustomMenu();
		}
	}
	
	/**
	 * 底部菜单叠加层是否已显示
	 */
	private boolean isCoverViewShow(){
		// A null cover counts as not shown, so shows may proceed and hides return early.
		if(mLauncher.coverContainer != null){
			return mLauncher.coverContainer.isShown();
		}
		return false;
	}

	public void showCustomMenu(boolean animate) {
		if (stateAnimating) {
			return;
		}
		if(isCoverViewShow()){
			return;
		}
		
		mLauncher.closeFolder();
		Bitmap blurBitmap;
		// Also adds or removes the default-desktop item, so the blur height matches the row count:
		// five rows and four dividers with it, four and three without it.
		if(deskSettingsItemVisible()){
			blurBitmap = createMenuBlurBg(5, 4);			
		}else{
			blurBitmap = createMenuBlurBg(4, 3);
		}
		if (blurBitmap != null) {
			myLayout.setBackgroundDrawable(new FastBitmapDrawable(blurBitmap));
		} else {
			// Fallback when no blur bitmap is produced: a translucent black background.
			myLayout.setBackgroundColor(Color.parseColor("#50000000"));
		}
		if (animate) {
			if (mMenuShowAnimation == null) {
				mMenuShowAnimation = AnimationUtils.loadAnimation(mContext,
						R.anim.menushow);
			}
			mMenuShowAnimation.setAnimationListener(animListener);
			animListener.close = false;
			myLayout.startAnimation(mMenuShowAnimation);
		} else {
			// Without animation the listener never fires, so the cover is shown here directly and
			// stateAnimating stays unchanged.
			mLauncher.showCoverView(mLauncher.coverContainer, 100);
		}
		myLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 判断桌面设置是否可见
	 */
	private boolean deskSettingsItemVisible(){
		// Returns false and removes item 0 when this package is already the preferred home;
		// otherwise it makes sure the item is first and returns true. notifyDataSetChanged runs
		// only when the list actually changed.
		if(DesktopSettings.isMyLauncherDefault(mContext)){
			if(mTextResIds.get(0) == R.string.menu_defaultdesk_settings){
				mTextResIds.remove(0);
				mMenuAdapter.notifyDataSetChanged();
			}
			return false;
		}else{
			if(mTextResIds.get(0) != R.string.menu_defaultdesk_settings){
				mTextResIds.add(0, R.string.menu_defaultdesk_settings);
				mMenuAdapter.notifyDataSetChanged();
			}
			return true;
		}
	}
	
	/**
	 * 判断我的桌面是否是系统默认桌面
	 */
	private boolean isMyLauncherDefault() {
		// Same check as DesktopSettings.isMyLauncherDefault; here it only decides whether the
		// click statistic is sent.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		filters.add(filter);
		String myPackageName = mContext.getPackageName();
		List<ComponentName> preferredActivities = new ArrayList<ComponentName>();
		PackageManager packageManager = mContext.getPackageManager();
		packageManager.getPreferredActivities(filters, preferredActivities, myPackageName);
		for (ComponentName componentName : preferredActivities) {
			if (myPackageName.equals(componentName.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Lancher模糊背景
	 */
	private Bitmap createMenuBlurBg(int menuItemNum, int menuItemDividerNum) {
		// Covers the bottom strip the menu will occupy. Example: with a drag layer 1920 px tall,
		// 50 px rows and a 1 px divider, five rows and four dividers give a height of 254 and y =
		// 1666.
		int x = 0;
		int viewWidth = mLauncher.getDragLayer().getWidth();
		int screenHeight = mLauncher.getDragLayer().getHeight();
		int menuHeight = (int) this.mContext.getResources().getDimension(
				R.dimen.menu_height);
		int divideHeight = (int) this.mContext.getResources().getDimension(
				R.dimen.dialog_divider_height_common);
		int viewHeight = menuItemNum * menuHeight + menuItemDividerNum * divideHeight;
		int y = screenHeight - viewHeight;
		return BluUtil.createLauncherBlurBitmapBg(mLauncher, x, y, viewWidth,
				viewHeight, 10);
	}

	public void showCustomMenu() {
		// Animates only when VersionManager.isLaterThanHoneyComb returns true.
		showCustomMenu(VersionManager.isLaterThanHoneyComb());
	}
	
	private void recyleBlurBitmap(){
		final Drawable background = myLayout.getBackground();
		if (background != null && (background instanceof FastBitmapDrawable)) {
			FastBitmapDrawable temp = (FastBitmapDrawable) background;
			// The background is cleared before recycling so the layout no longer holds the bitmap
			// being freed; a background that is not a FastBitmapDrawable, such as the fallback
			// colour, is left in place.
			myLayout.setBackgroundDrawable(null);
			Bitmap blurBitmap = temp.getBitmap();
			if (blurBitmap != null) {
				blurBitmap.recycle();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void hideCustomMenu(boolean animate, long value) {
		if (stateAnimating) {
			return;
		}
		
		if(!isCoverViewShow()){
			return;
		}
		
		if (animate) {
			// A value above 0 gives the alpha hide with that duration; 0 or less, such as the -1
			// that hideCustomMenu() passes, gives the menuhide animation with its own duration.
			if (value > 0) {
				if (mMenuHideWithAlpha == null) {
					mMenuHideWithAlpha = AnimationUtils.loadAnimation(mContext,
							R.anim.menu_hide_with_alpha);
				}
				mMenuHideWithAlpha.setDuration(value);
				mMenuHideWithAlpha.setAnimationListener(animListener);
				animListener.close = true;
				myLayout.startAnimation(mMenuHideWithAlpha);
			} else {
				if (mMenuHideAnimation == null) {
					mMenuHideAnimation = AnimationUtils.loadAnimation(mContext,
							R.anim.menuhide);
				}
				mMenuHideAnimation.setAnimationListener(animListener);
				animListener.close = true;
				myLayout.startAnimation(mMenuHideAnimation);
			}
		} else {
			// No listener runs on this path, so the cover is hidden and the blur bitmap recycled
			// right away.
			mLauncher.hideCoverView(mLauncher.coverContainer, 100);
			recyleBlurBitmap();
		}
		// Visibility becomes GONE as soon as a hide starts, so isCustomMenuVisibility turns false
		// before any animation ends.
		myLayout.setVisibility(View.GONE);
	}
	
	public void hideCustomMenu(){
		hideCustomMenu(true, -1);
	}
	
	public boolean dispatchCustomMenuTouchEvent(MotionEvent event){
		if(isCustomMenuVisibility()){
			// The raw screen y is compared with the menu's top on screen; a touch above it is
			// consumed whether or not the menu gets hidden.
			int y = (int) event.getRawY();
			int[] location = new int[2];
			myLayout.getLocationOnScreen(location);
			if (y < location[1]) {
				// When the flag is false, this touch only sets it back to true; the next touch
				// above the menu hides it.
				if (Workspace.sIsNeedHideMenu) {
					hideCustomMenu();
				}
				Workspace.sIsNeedHideMenu = true;
				return true;
			}
		}
		return false;
	}
	
	public boolean dispatchCustomMenuKeyEvent(KeyEvent event){
		// Back closes the open menu and is consumed.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (isCustomMenuVisibility())) {
			hideCustomMenu();
			return true;
		}
		return false;
	}

	public boolean isCustomMenuVisibility() {
		return myLayout.getVisibility() == View.VISIBLE;
	}
	
	
	private class MenuAdapter extends BaseAdapter{
		private ArrayList<Integer> mContent;
		private LayoutInflater mInflater;

		public MenuAdapter(ArrayList<Integer> items,Context context){
			mContent =items;
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return mContent == null ? 0 : mContent.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int id) {
			// The position itself serves as the id.
			return id;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			if(view==null){
				view = mInflater.inflate(R.layout.menu_item, null, false);
			}
			
			TextView titleText = (TextView)view.findViewById(R.id.itemText);
			ImageView iconView = (ImageView)view.findViewById(R.id.icon);

			titleText.setText(mContent.get(position));
			
			// Stays 0 for any text id not listed below.
			int resId= 0;
			// mTextResIds is the same list as mContent, so the icon and the text come from one
			// entry.
			int textResId = mTextResIds.get(position);
			
			switch (textResId) {
			case R.string.menu_systemsettings:
				resId = R.drawable.menu_settings;
				break;
			case R.string.menu_wallpaper:
				resId = R.drawable.menu_wallpaper;
				break;
			case R.string.menu_feedback:
				resId = R.drawable.menu_feedback;
				break;
			case R.string.menu_about:
				resId = R.drawable.menu_about;
				break;
			case R.string.menu_defaultdesk_settings:
				resId = R.drawable.menu_launcher_settings;
				break;
			}
			
			iconView.setImageResource(resId);
			
			return view;
		}
	}
}
