package com.bramevan.android.model;

import android.content.Intent;
import android.net.Uri;

/**
 * One recommended app as the recommend and nearby feeds describe it.
 */
public class RecommendAppInfo {
	public String appId;
	public String appName;
	public String icon;
	public String packName;
	public String category;
	public int idx;
	public Intent marketIntent;

	/** Builds (and keeps) the intent that opens the market page of packName; null without a package. */
	public Intent setMarketIntent() {
		// An empty packName counts as no package, and the old intent is cleared.
		if (packName == null || packName.length() == 0) {
			marketIntent = null;
		} else {
			marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packName));
			// NEW_TASK lets a non-activity context start it.
			marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return marketIntent;
	}

	/** Tidies the fields read from the feed: trims them and names the app after its package when no name came. */
	public void translatDate() {
		if (packName != null) packName = packName.trim();
		if (icon != null) icon = icon.trim();
		if (appName != null) appName = appName.trim();
		// Trimming first means a blank name also falls back; packName may itself be null.
		if (appName == null || appName.length() == 0) appName = packName;
	}
}
