/*
 * Pairs a RecommendAppInfo with an isShow flag; NearbyActivity starts each one false.
 */
package com.bramevan.android.lbs;

import com.bramevan.android.model.RecommendAppInfo;

public class NearbyRecommendApp {
	public boolean isShow;
	RecommendAppInfo appInfo;
}
