/*
 * Chains the nearby-apps lookup in three stages and relays each stage to a single
 * NearbyAppListener. startScanApps starts LocalManager. Its location result, or a failure with
 * null coordinates, starts GetCityTask. The city result, or nulls after a city error, goes to
 * GetNearbyAppsTask, whose list or failure ends the chain. Every dispatch method calls the
 * listener only when one is set, and the workers are built once per instance, so the city task
 * runs at most once per manager.
 */
package com.bramevan.android.lbs;

import android.content.Context;
import android.os.AsyncTask;

import com.bramevan.android.model.RecommendAppInfo;

import java.util.ArrayList;

public class ScanAppsManager implements LocalManager.MyLocationListener,
		GetCityTask.CityResponseListener, GetNearbyAppsTask.NearbyAppsResultListener {
	private LocalManager mLocalManager;
	private GetCityTask mGetCityTask;
	private GetNearbyAppsTask mGetNearbyAppsTask;
	private NearbyAppListener myNearbyAppListener;

	public ScanAppsManager(Context context) {
		mLocalManager = new LocalManager(context);
		mLocalManager.setMyLocationListener(this);

		mGetCityTask = new GetCityTask();
		mGetCityTask.setGetCityListener(this);

		mGetNearbyAppsTask = new GetNearbyAppsTask(context);
		mGetNearbyAppsTask.setNearbyAppResultListener(this);
	}

	/**
	 * Starts only location; each later stage is started from the callback of the stage before it.
	 */
	public void startScanApps() {
		mLocalManager.startLocation();
	}

	public void stopScanApps() {
		// The listener is cleared first so that results arriving during or after the stop reach no
		// one. The city task is cancelled with interruption allowed.
		setNearbyListener(null);
		mLocalManager.stopLocation();
		mGetCityTask.cancel(true);
	}

	@Override
	public void dispatchLocationStart() {
		if (myNearbyAppListener != null) {
			myNearbyAppListener.onLocationStart();
		}
	}

	@Override
	public void dispatchLocationSuccess(String latitude, String longitude) {
		if (myNearbyAppListener != null) {
			myNearbyAppListener.onLocationSuccess(latitude, longitude);
		}
		// An AsyncTask can run only once, so like a failure a success starts the city task only if
		// it has not run yet.
		if (mGetCityTask.getStatus() == AsyncTask.Status.PENDING) {
			mGetCityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					latitude, longitude);
		}
	}

	@Override
	public void dispatchLocationFail() {
		if (myNearbyAppListener != null) {
			myNearbyAppListener.onFail(NearbyAppListener.NEARBY_LOCATION_ERROR);
		}
		// Still look up the city without coordinates if the task has not run yet
		if (mGetCityTask.getStatus() != AsyncTask.Status.RUNNING
				&& mGetCityTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetCityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					null, null);
		}
	}

	@Override
	public void dispatchCityStart() {
		if (myNearbyAppListener != null) {
			myNearbyAppListener.onGetCityStart();
		}
	}

	@Override
	public void dispatchCityEnd(String country, String city) {
		if (myNearbyAppListener != null) {
			myNearbyAppListener.onGetCitySuccess(country, city);
		}
		// The apps request runs after the listener has seen the city, using the same country and
		// city values.
		mGetNearbyAppsTask.requestRecommendApp(country, city);
	}

	@Override
	public void dispatchCityError() {
		if (myNearbyAppListener != null) {
			myNearbyAppListener.onFail(NearbyAppListener.NEARBY_GET_CITY_ERROR);
		}
		// A city error still requests apps, passing null for both country and city.
		mGetNearbyAppsTask.requestRecommendApp(null, null);
	}

	@Override
	public void dispatchNearbyApps(ArrayList<RecommendAppInfo> nearbyAppList) {
		if (myNearbyAppListener != null) {
			myNearbyAppListener.onGetNearbyAppsSuccess(nearbyAppList);
		}
	}

	@Override
	public void dispatchGetAppsFail() {
		if (myNearbyAppListener != null) {
			myNearbyAppListener
					.onFail(NearbyAppListener.NEARBY_GET_NEARBY_APPS_ERROR);
		}
	}

	public interface NearbyAppListener {
		/**
		 * Codes passed to onFail, one per stage: 0 for location, 1 for city, 2 for the app list.
		 */
		public static final int NEARBY_LOCATION_ERROR = 0;
		public static final int NEARBY_GET_CITY_ERROR = 1;
		public static final int NEARBY_GET_NEARBY_APPS_ERROR = 2;

		public void onLocationStart();

		public void onLocationSuccess(String latitude, String longitude);

		public void onGetCityStart();

		public void onGetCitySuccess(String country, String city);

		public void onGetNearbyAppsSuccess(
				ArrayList<RecommendAppInfo> nearbyAppList);

		public void onFail(int type);
	}

	/**
	 * Replaces the single listener; passing null stops all forwarding.
	 */
	public void setNearbyListener(NearbyAppListener nearbyAppListener) {
		myNearbyAppListener = nearbyAppListener;
	}
}
