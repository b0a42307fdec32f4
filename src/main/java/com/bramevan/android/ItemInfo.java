/*
 * Holds the fields all workspace items share and writes them into provider columns; subclasses add
 * their own columns after calling onAddToDatabase.
 */
package com.bramevan.android;

import android.content.ContentValues;

/**
 * One item of the workspace as stored in the launcher's provider.
 */
public class ItemInfo {
	static final int NO_ID = -1;
	public static final int ITEM_TYPE_APPLICATION = 0;
	public static final int ITEM_TYPE_FOLDER = 2;
	public static final int ITEM_TYPE_CMA_WIDGET = 5;
	/** Container of items that lie directly on a workspace page. */
	public static final long CONTAINER_DESKTOP = -100;

	/**
	 * An item starts as NO_ID, on the desktop, with its cells at -1, until it is read from a row
	 * or placed.
	 */
	public long id = NO_ID;
	public int itemType;
	public long container = CONTAINER_DESKTOP;
	public long screenId = -1;
	public int cellX = -1;
	public int cellY = -1;
	public int spanX = 1;
	public int spanY = 1;
	public CharSequence title;

	ItemInfo() {
	}

	/**
	 * Copies each shared field; the title is the same CharSequence reference, not a copy.
	 */
	ItemInfo(ItemInfo info) {
		id = info.id;
		itemType = info.itemType;
		container = info.container;
		screenId = info.screenId;
		cellX = info.cellX;
		cellY = info.cellY;
		spanX = info.spanX;
		spanY = info.spanY;
		title = info.title;
	}

	void onAddToDatabase(ContentValues values) {
		values.put(LauncherProvider.ITEM_TYPE, itemType);
		values.put(LauncherProvider.CONTAINER, container);
		values.put(LauncherProvider.SCREEN, screenId);
		values.put(LauncherProvider.CELLX, cellX);
		values.put(LauncherProvider.CELLY, cellY);
		values.put(LauncherProvider.SPANX, spanX);
		values.put(LauncherProvider.SPANY, spanY);
		// A missing title is stored as null rather than as a string.
		values.put(LauncherProvider.TITLE, title == null ? null : title.toString());
	}
}
