/*
 * A ContentProvider over one SQLite table, "favorites", in launcher.db; each column a workspace
 * item needs is named by one constant. query, insert, update and delete ignore the Uri they are
 * given and always work on that table. The static helpers addItem, updateItem and deleteItem reach
 * the table through the ContentResolver. They let each ItemInfo fill the ContentValues itself and
 * match rows by the item's id.
 */
package com.bramevan.android;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bramevan.android.config.ProviderConfig;

/**
 * The launcher's own store of workspace items: one SQLite table, "favorites".
 */
public class LauncherProvider extends ContentProvider {
	static final String TABLE = "favorites";
	/**
	 * Its path ends with the table name. insert returns this Uri with the new row id appended, and
	 * addItem reads that id back.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + ProviderConfig.AUTHORITY + "/" + TABLE);

	public static final String ID = "_id";
	public static final String ITEM_TYPE = "itemType";
	public static final String CONTAINER = "container";
	public static final String SCREEN = "screen";
	public static final String CELLX = "cellX";
	public static final String CELLY = "cellY";
	public static final String SPANX = "spanX";
	public static final String SPANY = "spanY";
	public static final String TITLE = "title";
	public static final String INTENT = "intent";
	public static final String FLAGS = "flags";
	public static final String KEYCODE = "keycode";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// The database is version 1. onCreate builds the table the first time the file is opened,
		// and onUpgrade does nothing.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "launcher.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// _id autoincrements, so ids are not reused after a delete. flags is NOT NULL
				// DEFAULT 0, so rows inserted without flags read back 0.
				db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ ITEM_TYPE + " INTEGER, " + CONTAINER + " INTEGER, " + SCREEN + " INTEGER, "
						+ CELLX + " INTEGER, " + CELLY + " INTEGER, " + SPANX + " INTEGER, " + SPANY + " INTEGER, "
						+ TITLE + " TEXT, " + INTENT + " TEXT, " + FLAGS + " INTEGER NOT NULL DEFAULT 0, "
						+ KEYCODE + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Grouping and having are always null, so callers shape results only through projection,
		// selection and sort order.
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null,
				sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/" + TABLE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 when the row cannot be written, and the provider then
		// answers null instead of a Uri.
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mOpenHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	/**
	 * Stores the item and gives it the id of its new row.
	 */
	static void addItem(Context context, ItemInfo item) {
		ContentValues values = new ContentValues();
		// The item writes its own columns; a subclass such as ShortcutInfo adds its fields after
		// the base ones.
		item.onAddToDatabase(values);
		// ContentUris.parseId reads the trailing number of the returned Uri. For example,
		// ".../favorites/42" sets item.id to 42.
		item.id = ContentUris.parseId(context.getContentResolver().insert(CONTENT_URI, values));
	}

	static void updateItem(Context context, ItemInfo item) {
		ContentValues values = new ContentValues();
		item.onAddToDatabase(values);
		// Rewrites every column the item puts, on the one row whose _id equals item.id. The id is
		// passed as a selection argument, not concatenated into the SQL.
		context.getContentResolver().update(CONTENT_URI, values, ID + "=?", new String[] { String.valueOf(item.id) });
	}

	static void deleteItem(Context context, ItemInfo item) {
		context.getContentResolver().delete(CONTENT_URI, ID + "=?", new String[] { String.valueOf(item.id) });
	}
}
