/*
 * A workspace item of type application. It adds its launch intent, an icon bitmap and flags to the
 * base item, and writes the intent, flags and keyCode as columns of the favorites table.
 */
package com.bramevan.android;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * An application shortcut on the workspace or in a folder.
 */
public class ShortcutInfo extends AdaptItemInfo {
	public Intent intent;
	public Bitmap iconBitmap;
	public int flags;

	ShortcutInfo() {
		itemType = ITEM_TYPE_APPLICATION;
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		// The intent is stored as its URI string from toUri(0); a null intent stays null in the
		// row.
		values.put(LauncherProvider.INTENT, intent == null ? null : intent.toUri(0));
		values.put(LauncherProvider.FLAGS, flags);
		values.put(LauncherProvider.KEYCODE, keyCode);
	}
}
