/*
 * A folder item: an ordered list of ShortcutInfo, saved with its folder type in the FLAGS column,
 * where -1 means no type was set.
 */
package com.bramevan.android;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * A folder of shortcuts.
 */
public class FolderInfo extends ItemInfo {
	public int folderType = -1;
	public final ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

	FolderInfo() {
		itemType = ITEM_TYPE_FOLDER;
	}

	@Override
	void onAddToDatabase(ContentValues values) {
		super.onAddToDatabase(values);
		values.put(LauncherProvider.FLAGS, folderType);
	}
}
