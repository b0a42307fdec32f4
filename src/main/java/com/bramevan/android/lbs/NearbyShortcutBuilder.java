/*
 * Asks the home screen to add a shortcut that opens NearbyActivity, by broadcasting
 * install-shortcut intents that carry the app icon and the nearby_apps title.
 */
package com.bramevan.android.lbs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.bramevan.android.R;

public class NearbyShortcutBuilder {
	
	public static void buildShortcut(Context ctx) {
		// One broadcast goes out per action string, so receivers registered for either action get
		// the request.
		buildShortcut(ctx, "com.android.launcher3.action.INSTALL_SHORTCUT");
		buildShortcut(ctx, "com.android.launcher.action.INSTALL_SHORTCUT");
	}

	public static void buildShortcut(Context ctx, String action) {
		Intent shortcut = new Intent(action);
		Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(ctx, R.drawable.ic_nearby_apps);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, ctx.getString(R.string.nearby_apps));
		// A false duplicate extra asks the receiver not to add a second copy of a shortcut that
		// already exists.
		shortcut.putExtra("duplicate", false);
		Intent shortcutIntent = new Intent();
		shortcutIntent.setAction("com.bramevan.android.action.NEARBY");
		shortcutIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The explicit component sends the shortcut to NearbyActivity in this package, whatever
		// intent filters that activity declares.
		ComponentName componentName = new ComponentName(ctx.getPackageName(),
				NearbyActivity.class.getName());
		shortcutIntent.setComponent(componentName);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		ctx.sendBroadcast(shortcut);
	}
}
