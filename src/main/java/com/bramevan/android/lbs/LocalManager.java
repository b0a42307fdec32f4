/*
 * Finds the device position for the nearby feature and reports it through a MyLocationListener set
 * beforehand. startLocation first announces the start, then either reuses coordinates stored by an
 * earlier fix when Utils.isNearbyAppsExpires returns false, or arms a 15-second countdown and asks
 * every provider for updates. The first fix or the countdown, whichever runs first, clears
 * mIsLocating and reports one result; the other then does nothing. stopLocation unregisters the
 * updates and cancels the countdown.
 */
package com.bramevan.android.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.bramevan.android.util.SharedPreUtils;
import com.bramevan.android.util.Utils;

import java.util.List;

/***
 * LBS模块使用的定位的类
 * 这里定位的时候开启15s定位倒计时，成功则返回经度纬度
 * 1.定位成功,返回定位的经纬度
 * 2.定位超时,返回失败信息
 */
public class LocalManager {
	
	/**
	 * Milliseconds; serves both as the countdown delay and as the age limit a fix is checked
	 * against in onLocationChanged.
	 */
	private static final long LOCATION_TIMEDOUT = 15000;
	
	private Context mContext;
	
	LocationManager mLocationManager;
	
	/**
	 * True while an attempt still owes a result; whichever of the countdown and the fix clears it
	 * first decides the outcome.
	 */
	private boolean mIsLocating = true;
	
	private long mStartLocationTime;
	private long mEndLocationTime;
	
	/***
	 * 定位样式开启15s倒计时
	 */
	private Handler mLocationCountDownHandler = new Handler();
	/**
	 * Kept in a field so stopLocation and onLocationChanged can cancel it; each startLocation that
	 * reaches the countdown replaces it.
	 */
	private Runnable mCountDownFinishRunnable;
	
    private MyLocationListener mMyLocationListener;
    
	public LocalManager(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	}
	
	public void startLocation() {
		mIsLocating = true;
		mStartLocationTime = System.currentTimeMillis();
		if (mMyLocationListener != null) {
			mMyLocationListener.dispatchLocationStart();
		}
		// On this cached path no countdown starts and no provider is asked.
		if (!Utils.isNearbyAppsExpires()) {
			String latitude = SharedPreUtils.getString(mContext, "shared_nearby", "shared_nearby_latitude");
			String longitude = SharedPreUtils.getString(mContext, "shared_nearby", "shared_nearby_longitude");
			locateSuccess(latitude, longitude);
			return ;
		}
		startLocationCountDown();
		List<String> providers = mLocationManager.getAllProviders();
		for (int i = 0; i < providers.size(); i++) {
			// minTime and minDistance of 0 ask for every update; all providers share one listener,
			// so the first fix from any of them decides the result. Needs location permission,
			// otherwise the platform throws SecurityException.
			mLocationManager.requestLocationUpdates(providers.get(i), 0, 0, mLocationListener);
		}
	}
	public void stopLocation() {
		mLocationManager.removeUpdates(mLocationListener);
		mLocationCountDownHandler.removeCallbacks(mCountDownFinishRunnable);
	}
	
	private void startLocationCountDown() {
		mCountDownFinishRunnable = new Runnable() {
			@Override
			public void run() {
				if (mIsLocating) {
					mIsLocating = false;
					locateFail();
				}
			}
		};
		mLocationCountDownHandler.postDelayed(mCountDownFinishRunnable, LOCATION_TIMEDOUT);
	}

	private void locateSuccess(String latitude, String longitude) {
		if (mMyLocationListener != null) {
			mMyLocationListener.dispatchLocationSuccess(latitude, longitude);
		}
	}
	
	private void locateFail() {
		if (mMyLocationListener != null) {
			mMyLocationListener.dispatchLocationFail();
		}
	}
	
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Cancelling first keeps the countdown from reporting a failure after this fix is
			// handled.
			mLocationCountDownHandler.removeCallbacks(mCountDownFinishRunnable);
			if (mIsLocating) {
				mIsLocating = false;
				mEndLocationTime = System.currentTimeMillis();
				if (location != null) {
					// Only a fix that arrives within 15 s of the start is cached and reported; a later
					// one is a failure. The cached coordinates are what the unexpired path in
					// startLocation reuses.
					if (mEndLocationTime - mStartLocationTime < LOCATION_TIMEDOUT) {
						SharedPreUtils.putString(mContext, "shared_nearby", "shared_nearby_latitude", String.valueOf(location.getLatitude()));
						SharedPreUtils.putString(mContext, "shared_nearby", "shared_nearby_longitude", String.valueOf(location.getLongitude()));
						locateSuccess(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
					} else {
						// past the limit: fails as the countdown it cancelled would have
						locateFail();
					}
		        } else {
		        	// A null location counts as a failure just like a timeout.
		        	locateFail();
		        }
		    }
		}
    };
    
    /**
     * Must be set before startLocation, or the start and result callbacks are dropped.
     */
    public void setMyLocationListener(MyLocationListener myLocationListener) {
    	mMyLocationListener = myLocationListener;
    }
    public interface MyLocationListener {
    	// 定位开始的通知，可作开始地图动画
    	public void dispatchLocationStart();
    	/***
    	 * 定位通知，成功的通知
    	 * @param latitude 纬度
    	 * @param longitude 经度
    	 */
    	public void dispatchLocationSuccess(String latitude, String longitude);
    	// 定位超时，或定位失败的通知
    	public void dispatchLocationFail();
    }
}
