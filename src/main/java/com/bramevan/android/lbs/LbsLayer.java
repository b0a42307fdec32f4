/*
 * Displays a radar-style panel of nearby recommended apps. After inflation, onFinishInflate binds
 * the child views and scales the point background, and initNewAppList stores a list and shows a
 * first batch. Each batch comes from getSomeFiveApp, which picks up to five not-yet-shown apps at
 * random and marks them shown. showAppOnce then fills the panels of lbsShowApp one every 500 ms
 * through showRecommendApp, which scales each icon and its margins from a 720x1280 reference to
 * the real screen. Tapping search-more shows another batch; tapping an app panel plays an
 * animation, then passes its RecommendAppInfo to the listener.
 */
package com.bramevan.android.lbs;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.bramevan.android.R;
import com.bramevan.android.Utilities;
import com.bramevan.android.lbs.animation.LbsScanAnimation;
import com.bramevan.android.model.RecommendAppInfo;
import com.bramevan.android.util.ToastMaster;
import com.bramevan.android.util.Utils;
import com.bramevan.android.util.VolleyManager;

import java.util.ArrayList;

public class LbsLayer extends FrameLayout implements View.OnClickListener {

	/**
	 * Bound to the thread that constructs the view, so the staggered panel fills and the no-app
	 * toast run on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Screen width at index 0 and height at index 1, read once in onFinishInflate; every scaled
	 * size and margin multiplies by these.
	 */
	private int[] mScreenWidthHeight;
	private LbsScanAnimation mScanAnimation;
	private ImageView lbsBg;
	
	private ImageView lbsPointBg;
	
	private RelativeLayout lbsShowApp;

	/**
	 * Held by reference from initNewAppList; getSomeFiveApp flips isShow on the entries it picks,
	 * which keeps them out of later batches.
	 */
	private ArrayList<NearbyRecommendApp> mNearbyAppList;

	private ILbsListener mLbsListener;

	/**
	 * Dividing an icon's half size by √2 gives the half side of the square that fits inside its
	 * circular ball.
	 */
	private double mSqrt = Math.sqrt(2);

	/**
	 * Milliseconds between successive panel fills; panel i is filled after i * 500 ms.
	 */
	private long DELAY_APP = 500;

	/**
	 * Upper bound on apps per batch; appLocationInfo has one row for each of these five slots.
	 */
	private final int MAX_FOR_SHOW = 5;

	private ImageLoader mImageLoader;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The context must be a NearbyActivity, otherwise this cast throws ClassCastException; it
		// receives the selected app in onClick.
		mLbsListener = (NearbyActivity) getContext();
		mScreenWidthHeight = Utils.getScreenWidthHeight(getContext());
		mScanAnimation = (LbsScanAnimation) this.findViewById(R.id.scaner);
		lbsBg = (ImageView) this.findViewById(R.id.lbs_bg);
		lbsPointBg=(ImageView)this.findViewById(R.id.lbs_point_bg);
		lbsShowApp = (RelativeLayout) this.findViewById(R.id.lbs_show_app);
		mImageLoader = VolleyManager.getInstance(getContext()).getImageLoader();
		// Only the inner lbs_search_more button gets the click listener, and onClick recognises it
		// by that id.
		this.findViewById(R.id.panel_search_more).findViewById(R.id.lbs_search_more).setOnClickListener(this);
		// Must follow the lookups above, since it reads lbsPointBg and mScreenWidthHeight.
		initPointBgMargin();
	}

	public LbsLayer(Context context) {
		super(context);
	}

	public LbsLayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LbsLayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * Left, top, right and bottom margins of the point background in 720x1280 reference pixels.
	 */
	private int[] pointBgMargin = new int[] { 47, 84, 100, 164 };
	private void initPointBgMargin(){
		FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams) lbsPointBg.getLayoutParams();
		// Each margin scales along its own axis: on a 1080x1920 screen left is 47/720*1080 = 70
		// and top is 84/1280*1920 = 126.
		int leftMargin=(int) (pointBgMargin[0]/(double)WIDTH_BASE*mScreenWidthHeight[0]);
		int topMargin=(int)(pointBgMargin[1]/(double)HEIGHT_BASE*mScreenWidthHeight[1]);
		int rightMargin=(int)(pointBgMargin[2]/(double)WIDTH_BASE*mScreenWidthHeight[0]);
		int bottomMargin=(int) (pointBgMargin[3]/(double)HEIGHT_BASE*mScreenWidthHeight[1]);
		lp.leftMargin=leftMargin;
		lp.topMargin=topMargin;
		lp.rightMargin=rightMargin;
		lp.bottomMargin=bottomMargin;
		lbsPointBg.setLayoutParams(lp);
	}

	public void useNewBackground() {
		// Any failure while loading this drawable is swallowed and the previous background stays.
		try {
			
			lbsBg.setImageResource(R.drawable.lbs_internal_bg2);
		} catch (Throwable e) {
		}
	}

	public void startScanUI() {
		mScanAnimation.start();
	}
	public void showPointBackGround(){
		lbsPointBg.setVisibility(View.VISIBLE);
	}
	public void stopScanUI() {
		mScanAnimation.stop();
	}

	public void showSearchMore() {
		this.findViewById(R.id.panel_search_more).setVisibility(View.VISIBLE);
	}

	public void hideSearchMore() {
		this.findViewById(R.id.panel_search_more).setVisibility(View.GONE);
	}

	/**
	 * Its isShow flags persist, so later batches requested through the search-more button continue
	 * from where this list left off.
	 */
	public void initNewAppList(ArrayList<NearbyRecommendApp> nearbyAppList) {
		mNearbyAppList = nearbyAppList;
		if (lbsShowApp.getVisibility() != View.VISIBLE) {
			lbsShowApp.setVisibility(View.VISIBLE);
		}
		showAppOnce();
	}

	private void showAppOnce() {
		// 从现有的列表里面取出最多5个不重复的应用
		ArrayList<NearbyRecommendApp> fiveApp = getSomeFiveApp();
		if (fiveApp == null || fiveApp.isEmpty()) {
			hideSearchMore();
			return;
		}

		// Loops over every child panel, not just the picked apps: panels past the batch size get
		// null and are hidden, so a batch of 3 hides panels 3 and 4.
		int count = lbsShowApp.getChildCount();
		int countApp = fiveApp.size();
		for (int i = 0; i < count; i++) {

			NearbyRecommendApp recommendApp = null;
			if (i < countApp) {
				recommendApp = fiveApp.get(i);
			}

			final ViewGroup showAppParent = (ViewGroup)lbsShowApp.getChildAt(i);
			final int finalIndex=i;
			final NearbyRecommendApp recommendAppFinal=recommendApp;
			// With the 500 ms step, panel 0 fills at once and panel 4 after 2000 ms.
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showRecommendApp(showAppParent, recommendAppFinal,finalIndex);
				}
			}, DELAY_APP * i);
		}

	}

	/**
	 * viewIndex selects the row of appLocationInfo, so panel i always lands at the same fixed spot
	 * and size.
	 */
	private void showRecommendApp(View showAppPanel,NearbyRecommendApp recommendApp, int viewIndex) {
		if (recommendApp == null) {
			showAppPanel.setVisibility(View.GONE);
			return;
		}
		showAppPanel.setVisibility(View.VISIBLE);
		Resources res = getResources();
		getContext().getPackageName();
		
		// Columns are icon size, then left, top, right and bottom margins, all in reference
		// pixels.
		int[] locationInfo=appLocationInfo[viewIndex];
		
		RecommendAppInfo item = recommendApp.appInfo;

		ImageView iv = (ImageView) showAppPanel.findViewById(R.id.ball_app_icon);
		
		TextView tv = (TextView) showAppPanel.findViewById(R.id.ball_app_title);
		
		tv.setText(item.appName);
		tv.setTextColor(getResources().getColor(R.color.folder_items_text_color));
		
		int imageWidthHeight = locationInfo[0];
		// Icon size scales with screen width only; row 0 on a 1080-wide screen gives 98/720*1080 =
		// 147 px square.
		imageWidthHeight = (int) ((imageWidthHeight / (double) WIDTH_BASE) * mScreenWidthHeight[0]);
		// 不得不重新定义图片的宽度和高度,以便应用适配不同的屏幕
		LinearLayout.LayoutParams lpIv=(LinearLayout.LayoutParams) iv.getLayoutParams();
		lpIv.width=imageWidthHeight;
		lpIv.height=imageWidthHeight;
		iv.setLayoutParams(lpIv);
		
		// 计算可显示到的最大区域,极限值
		double imageWidthHeightHalf = imageWidthHeight / 2.0;
		// For 147 px: half 73.5, visible half 51, visible width 102 and padding 73 - 51 = 22, so
		// the 102 px image sits inside the circular ball background.
		int imageVisibleWidthHalf = (int) (imageWidthHeightHalf / mSqrt);
		int imageVisibleWidth = 2 * imageVisibleWidthHalf;
		int padding = (int) imageWidthHeightHalf - imageVisibleWidthHalf;
		// 由于使用pad的方式,所以在上下左右会有一些多余的空间
		iv.setPadding(padding, padding,padding, padding);
		
		RelativeLayout.LayoutParams lpPanel=(RelativeLayout.LayoutParams) showAppPanel.getLayoutParams();
		// A zero entry leaves that margin at 0; other entries scale left and right by screen
		// width, top and bottom by screen height.
		if (locationInfo[1] == 0) {
		lpPanel.leftMargin=0;
		} else {
			lpPanel.leftMargin=(int) (((double) locationInfo[1] / WIDTH_BASE) * mScreenWidthHeight[0]);
		}
		if (locationInfo[2] == 0) {
			lpPanel.topMargin=0;
		} else {
			lpPanel.topMargin=(int) (((double) locationInfo[2] / HEIGHT_BASE) * mScreenWidthHeight[1]);
		}
		if (locationInfo[3] == 0) {
			lpPanel.rightMargin=0;
		} else {
			lpPanel.rightMargin=(int) (((double) locationInfo[3] / WIDTH_BASE) * mScreenWidthHeight[0]);
		}
		if (locationInfo[4] == 0) {
			lpPanel.bottomMargin=0;
		} else {
			lpPanel.bottomMargin=(int) (((double) locationInfo[4] / HEIGHT_BASE) * mScreenWidthHeight[1]);
		}
		showAppPanel.setLayoutParams(lpPanel);
		
		Drawable bgDrawable = res.getDrawable(R.drawable.bg_ball);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			iv.setBackgroundDrawable(bgDrawable);
		} else {
			iv.setBackground(bgDrawable);
		}
		if (TextUtils.isEmpty(item.icon)) {
			iv.setImageDrawable(Utilities.createIconDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.default_recommend_app_icon_gray)));
		} else {
			// Requests a bitmap of the visible width in both directions, matching the padded area
			// computed above.
			mImageLoader.get(item.icon, getImageListener(iv,
					R.drawable.default_recommend_app_icon_gray,
					R.drawable.default_recommend_app_icon_gray, getContext()),
					imageVisibleWidth, imageVisibleWidth);
		}
		
		// The tag carries the app info to onClick, which hands it to the listener once the click
		// animation ends.
		showAppPanel.setTag(item);
		showAppPanel.setOnClickListener(this);

	}

	/**
	 * Volley calls onResponse first with a null bitmap when the image is not cached, which shows
	 * the default icon until the real bitmap arrives; a resource id of 0 leaves the view as it is.
	 */
	public ImageLoader.ImageListener getImageListener(final ImageView view,
			final int defaultImageResId, final int errorImageResId,
			Context context) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (errorImageResId != 0) {
					view.setImageDrawable(Utilities.createIconDrawable(BitmapFactory.decodeResource(getResources(), errorImageResId)));
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response,
					boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageDrawable(Utilities.createIconDrawable(response.getBitmap()));
				} else if (defaultImageResId != 0 ) {
					view.setImageDrawable(Utilities.createIconDrawable(Utilities.createIconBitmap(getResources().getDrawable(defaultImageResId), getContext())));
				}
			}
		};
	}

	private void notifyNoAvaiableApp() {
		
		ToastMaster.makeText(getContext(), R.string.nearby_no_app, Toast.LENGTH_LONG);
		
	}

	// 返回null的时候表明没有app可用了
	private ArrayList<NearbyRecommendApp> getSomeFiveApp() {
		// Stays null on the two exits that mean nothing is left to show: an empty list or no
		// unshown apps.
		ArrayList<NearbyRecommendApp> randomFiveApp = null;
		if (!mNearbyAppList.isEmpty()) {

			// 将没有显示过的节点备份到notShowList里面
			ArrayList<NearbyRecommendApp> notShowList = new ArrayList<NearbyRecommendApp>(mNearbyAppList.size());
			int availableCount = 0;
			int maxLen = mNearbyAppList.size();
			for (int i = 0; i < maxLen; i++) {
				NearbyRecommendApp app = mNearbyAppList.get(i);
				if (!app.isShow) {
					availableCount++;
					notShowList.add(app);
				}
			}

			// The toast is posted rather than shown directly; showAppOnce then hides the
			// search-more panel because null comes back.
			if (availableCount == 0) {
				// 提示没有更多节点可用了
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						notifyNoAvaiableApp();
					}
				});
				return randomFiveApp;
			}

			notShowList.trimToSize();

			randomFiveApp = new ArrayList<NearbyRecommendApp>(MAX_FOR_SHOW);
			// Picks a random index into the shrinking notShowList and removes it, so no app
			// repeats; the loop stops at five or when availableCount reaches zero. With 7 unshown
			// apps the first call returns 5 and keeps search-more visible, the second returns 2
			// and hides it, and the third finds none and shows the toast.
			while (randomFiveApp.size() < MAX_FOR_SHOW) {
				int length = notShowList.size();
				int indexRandom = (int) (Math.random() * length);
				if (indexRandom >= 0 && indexRandom < length) {
					NearbyRecommendApp app = notShowList.get(indexRandom);
					if (!app.isShow) {
						randomFiveApp.add(app);
						notShowList.remove(indexRandom);
						app.isShow = true;
						availableCount--;
					}
				}

				if (availableCount == 0) {
					break;
				}

			}
			// 提示没有更多节点可用了
			if (availableCount == 0) {
			    // This batch took the last unshown apps, so no further batch is offered.
			    hideSearchMore();
				return randomFiveApp;
			}
			showSearchMore();
			return randomFiveApp;
		} else {
			hideSearchMore();
			return randomFiveApp;
		}

	}

	@Override
	public void onClick(final View v) {
		// One handler serves the search-more button and every app panel, told apart by id.
		if (v.getId() == R.id.lbs_search_more) {
			showAppOnce();
		} else {
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.nearby_app_click);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The tag was set in showRecommendApp; with a null listener the selection is
					// dropped.
					RecommendAppInfo appInfo = (RecommendAppInfo) (v.getTag());
					if (mLbsListener != null) {
						mLbsListener.onSelectedApp(appInfo);
					}
				}
			});
			v.startAnimation(animation);
		}
	}

	public interface ILbsListener {
		void onSelectedApp(RecommendAppInfo appInfo);
	}
	
	
	/**
	 * One row per panel index in lbsShowApp; row i is used only by child i.
	 */
	private int[][] appLocationInfo=new int[][]{
			
			new int[]{98,0,142,30,0},
			new int[]{121,0,272,260,0},
			new int[]{80,46,564,0,0},
			new int[]{114,110,0,0,244},
			new int[]{139,0,0,76,100},
			
	};
	
	/**
	 * 设备基准值为720*1280
	 */
	private final int WIDTH_BASE = 720;
	private final int HEIGHT_BASE = 1280;
}
