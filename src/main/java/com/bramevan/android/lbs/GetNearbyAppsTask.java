/*
 * Fetches recommended apps for a country and city and hands them to a NearbyAppsResultListener.
 * requestRecommendApp first needs a network. If Utils.isNearbyAppsExpires reports expiry, it
 * queues a Volley POST built by buildRequset; otherwise it parses the JSON cached in the
 * "shared_nearby" preferences. A non-empty server answer is cached with the current time,
 * alongside the country and city that GetCityTask stores in the same preferences file.
 */
package com.bramevan.android.lbs;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bramevan.android.Constant;
import com.bramevan.android.R;
import com.bramevan.android.common.PLLog;
import com.bramevan.android.config.ServerConfig;
import com.bramevan.android.model.RecommendAppInfo;
import com.bramevan.android.util.JsonParserFactory;
import com.bramevan.android.util.NetworkUtils;
import com.bramevan.android.util.SharedPreUtils;
import com.bramevan.android.util.ToastMaster;
import com.bramevan.android.util.Utils;
import com.bramevan.android.util.VolleyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;

public class GetNearbyAppsTask {
	public static final String TAG = GetNearbyAppsTask.class.getName();
	private Context mContext;
	private NearbyAppsResultListener mNearbyAppResultListener;
	/**
	 * Sent as the limit parameter of every request.
	 */
	private static int REQUEST_NEARBY_APPS_NUM = 20;
	
	/**
	 * Bounds for randomWeight: nextInt(100 - 61) + 61 yields 61 to 99, because nextInt excludes
	 * its upper bound.
	 */
	private static final int RANDOM_WEIGHT_MIN = 61;
	private static final int RANDOM_WEIGHT_MAX = 100;
	
	public GetNearbyAppsTask(Context context){
		mContext = context;
	}
	
	public void requestRecommendApp(String country, String city) {
		// With no network only a toast is shown, and neither listener callback fires.
		if (!NetworkUtils.isNetworkAvailable()) {
			ToastMaster.makeText(mContext, R.string.network_exception, Toast.LENGTH_SHORT);
			return;
		}else{
			
			if(Utils.isNearbyAppsExpires()){
				VolleyManager.getInstance(mContext).addJsonRequestToQueue(buildRequset(country, city));
			}else{
				// The cached JSON is parsed without checking that it exists; a parse failure goes
				// to dispatchGetAppsFail.
				String response = SharedPreUtils.getString(
						mContext,
						"shared_nearby",
						"shared_nearby_appInfos");
				try {
					final ArrayList<RecommendAppInfo> recommendList = JsonParserFactory
							.parserNearbyAppInfos(response);
					if (mNearbyAppResultListener != null) {
						mNearbyAppResultListener.dispatchNearbyApps(recommendList);
					}
				} catch (JSONException e) {
					if (mNearbyAppResultListener != null) {
						mNearbyAppResultListener.dispatchGetAppsFail();
					}
				}
			}
			
		}
	}

	private Request<String> buildRequset(final String country, final String city) {
		final String url = ServerConfig.URL_NEARBY;
		Request<String> request =  
	               new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
	                 @Override  
	                 public void onResponse(String response) {  
	                     // An empty body triggers no callback at all.
	                     if (!TextUtils.isEmpty(response)) {
	                     	try {
								PLLog.i(TAG, "recommendResponse Apps:" + response);
								final ArrayList<RecommendAppInfo> recommendList = JsonParserFactory.parserNearbyAppInfos(response);
								if (mNearbyAppResultListener != null) {
									mNearbyAppResultListener.dispatchNearbyApps(recommendList);
								}
								// Only non-empty lists refresh the cached JSON and its time, so an
								// empty answer leaves the previous cache unchanged.
								if(recommendList.size()>0){
									SharedPreUtils.putString(mContext, "shared_nearby", "shared_nearby_time",System.currentTimeMillis()+"");
									SharedPreUtils.putString(mContext, "shared_nearby", "shared_nearby_appInfos", response);
								}
							} catch (JSONException e) {
								if (mNearbyAppResultListener != null) {
									mNearbyAppResultListener.dispatchGetAppsFail();
								}
							}
	                     }
	                 }
	             }, new Response.ErrorListener() {  
	                 @Override  
	                 public void onErrorResponse(VolleyError error) {
	                	 if (mNearbyAppResultListener != null) {
	 						mNearbyAppResultListener.dispatchGetAppsFail();
	 					}
	                 }  
	             }) {
	         	@Override
	         	protected Map<String, String> getParams()  {  
	         		Map<String, String> params = new HashMap<String, String>();   
	         		// An empty country or city is left out of the form rather than sent blank.
	         		if(!TextUtils.isEmpty(country)){
	         			params.put(Constant.NEARBY_REQUEST_PARAM_COUNTRY, country);
	         		}
	         		if(!TextUtils.isEmpty(city)){
	         			params.put(Constant.NEARBY_REQUEST_PARAM_CITY, city);
	         		}
	         		params.put(Constant.NEARBY_REQUEST_PARAM_LIMIIT, REQUEST_NEARBY_APPS_NUM+"");
		    	 	int randomValue = new Random().nextInt(RANDOM_WEIGHT_MAX - RANDOM_WEIGHT_MIN) + RANDOM_WEIGHT_MIN;
		    	 	params.put("randomWeight", randomValue+"");
	         		return params;  
	         	}
	         
	         };
	         // Volley caching is off, so each request built here goes to the server.
	         request.setShouldCache(false);    
	         return request;
	}
	
	 public void setNearbyAppResultListener(NearbyAppsResultListener nearbyAppsResultListener){
    	mNearbyAppResultListener = nearbyAppsResultListener;
    }
	 
	/**
	 * dispatchNearbyApps receives the parsed list, which may be empty. dispatchGetAppsFail covers
	 * Volley errors and JSON that fails to parse.
	 */
	public static interface NearbyAppsResultListener {
		public void dispatchNearbyApps(final ArrayList<RecommendAppInfo> recommendList);
		public void dispatchGetAppsFail();
	}
	
}
