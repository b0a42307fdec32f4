package com.bramevan.android.lbs;

/**
 * Country and city that GetCityTask resolves from a location.
 */
public class ResponseCityInfo {
	/**
	 * Plain fields; either stays null unless something sets it.
	 */
	public String country;
	public String city;
}
