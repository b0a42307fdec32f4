/*
 * Builds the home screen from the launcher's content provider and routes taps, long presses, keys
 * and the menu. onCreate wires the drag layer to a DragController and then calls loadWorkspace. On
 * an empty provider, loadWorkspace first writes a default layout of widgets, most used apps,
 * category folders and remaining apps, then reads it back. readItem turns rows into items,
 * bindItem puts desktop items on CellLayout pages, and folder shortcuts are collected into their
 * FolderInfo. Folders open in the drag layer one at a time, and DragLayer is told which one is
 * open.
 */
package com.bramevan.android;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramevan.android.adapt.AdaptBaseFactory;
import com.bramevan.android.adapt.AdaptConfigs;
import com.bramevan.android.adapt.AppAdapt;
import com.bramevan.android.cleanmemory.CleanMemoryWidgetInfo;
import com.bramevan.android.feedback.FeedBackActivity;
import com.bramevan.android.lbs.NearbyAppsWidget;
import com.bramevan.android.menu.CustomMenu;
import com.bramevan.android.menu.DesktopSettings;
import com.bramevan.android.search.GoogleSearchWidgetInfo;
import com.bramevan.android.switchwidget.MoboSwitchWidget;
import com.bramevan.android.timewidget.TimeWidget;
import com.bramevan.android.utils.StatisticUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The home screen: pages of widgets, apps and folders read from the launcher's provider, and the
 * bottom menu.
 */
public class Launcher extends Activity implements CustomMenu.MenuCallback, View.OnClickListener,
		View.OnLongClickListener {
	/**
	 * loadWorkspace adds empty pages until at least this many exist.
	 */
	static final int MIN_PAGE_COUNT = 3;
	/** Cells of page 0 below the default widgets, where the apps start. */
	static final int FIRST_APP_CELL = 3 * CellLayout.COUNT_X;

	public View coverContainer;
	private DragLayer mDragLayer;
	private Workspace mWorkspace;
	private DragController mDragController;
	private CustomMenu mCustomMenu;
	private Folder mOpenFolder;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInflater = getLayoutInflater();
		setContentView(R.layout.launcher);
		mDragLayer = (DragLayer) findViewById(R.id.drag_layer);
		mWorkspace = (Workspace) findViewById(R.id.workspace);
		coverContainer = findViewById(R.id.cover_container);
		mDragController = new DragController(this);
		mDragLayer.setup(mDragController);
		mCustomMenu = new CustomMenu(this, this);
		// Loading comes last, after mInflater and mWorkspace are set, since bindItem uses both.
		loadWorkspace();
	}

	public DragLayer getDragLayer() {
		return mDragLayer;
	}

	public Workspace getWorkspace() {
		return mWorkspace;
	}

	public DragController getDragController() {
		return mDragController;
	}

	public int getCurrentWorkspaceScreen() {
		return mWorkspace.getCurrentPage();
	}

	/**
	 * Reads the items from the provider, writing the default layout there on the first run.
	 */
	private void loadWorkspace() {
		Cursor c = getContentResolver().query(LauncherProvider.CONTENT_URI, null, null, null, null);
		// An empty provider means a first run: the defaults are written and the query is repeated,
		// so they load like stored rows.
		if (c.getCount() == 0) {
			c.close();
			addDefaultItems();
			c = getContentResolver().query(LauncherProvider.CONTENT_URI, null, null, null, null);
		}
		HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
		ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
		ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
		try {
			while (c.moveToNext()) {
				ItemInfo item = readItem(c, folders);
				if (item == null) {
					continue;
				}
				// Rows outside the desktop are taken to be shortcuts inside a folder and are held
				// back until every folder row has been read.
				if (item.container == ItemInfo.CONTAINER_DESKTOP) {
					items.add(item);
				} else {
					inFolders.add((ShortcutInfo) item);
				}
			}
		} finally {
			c.close();
		}
		// Folder children are attached only after the whole cursor is read, so a child row that
		// comes before its folder's row still finds it; children of an unknown folder are dropped.
		for (ShortcutInfo item : inFolders) {
			FolderInfo folder = folders.get(item.container);
			if (folder != null) {
				// The stored cellX is the place in the folder, clamped to the current list: with
				// two entries already, cellX 5 appends at index 2 and cellX -1 inserts at 0.
				folder.contents.add(Math.min(Math.max(item.cellX, 0), folder.contents.size()), item);
			}
		}
		for (ItemInfo item : items) {
			bindItem(item);
		}
		while (mWorkspace.getChildCount() < MIN_PAGE_COUNT) {
			addPage();
		}
	}

	private ItemInfo readItem(Cursor c, HashMap<Long, FolderInfo> folders) {
		int itemType = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.ITEM_TYPE));
		String intent = c.getString(c.getColumnIndexOrThrow(LauncherProvider.INTENT));
		ItemInfo item;
		try {
			// The type picks the class. For a widget, the INTENT column holds a class name that is
			// instantiated by reflection; for a folder, FLAGS holds its type; any other type is a
			// shortcut whose INTENT is an intent URI.
			if (itemType == ItemInfo.ITEM_TYPE_CMA_WIDGET) {
				item = (CmaWidgetInfo) Class.forName(intent).newInstance();
			} else if (itemType == ItemInfo.ITEM_TYPE_FOLDER) {
				FolderInfo folder = new FolderInfo();
				folder.folderType = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.FLAGS));
				item = folder;
			} else {
				ShortcutInfo shortcut = new ShortcutInfo();
				shortcut.intent = Intent.parseUri(intent, 0);
				shortcut.flags = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.FLAGS));
				shortcut.keyCode = c.getString(c.getColumnIndexOrThrow(LauncherProvider.KEYCODE));
				item = shortcut;
			}
		} catch (Exception e) {
			android.util.Log.w("Launcher", "skipping item of type " + itemType + ": " + intent, e);
			return null;
		}
		// The shared columns are filled once the subclass is chosen, and a folder is then
		// registered by its id for the child pass.
		item.id = c.getLong(c.getColumnIndexOrThrow(LauncherProvider.ID));
		item.container = c.getLong(c.getColumnIndexOrThrow(LauncherProvider.CONTAINER));
		item.screenId = c.getLong(c.getColumnIndexOrThrow(LauncherProvider.SCREEN));
		item.cellX = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.CELLX));
		item.cellY = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.CELLY));
		item.spanX = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.SPANX));
		item.spanY = c.getInt(c.getColumnIndexOrThrow(LauncherProvider.SPANY));
		item.title = c.getString(c.getColumnIndexOrThrow(LauncherProvider.TITLE));
		if (item instanceof FolderInfo) {
			folders.put(item.id, (FolderInfo) item);
		}
		return item;
	}

	/**
	 * First run: the widgets of page 0, then the most used apps, the folders and the other apps.
	 */
	private void addDefaultItems() {
		CmaWidgetInfo[] widgets = { new TimeWidget(), new GoogleSearchWidgetInfo(), new CleanMemoryWidgetInfo(),
				new MoboSwitchWidget(), new NearbyAppsWidget() };
		// Each pair is the cellX and cellY of the widget at the same index on page 0.
		int[][] cells = { { 0, 0 }, { 0, 1 }, { 2, 0 }, { 3, 0 }, { 0, 2 } };
		for (int i = 0; i < widgets.length; i++) {
			widgets[i].screenId = 0;
			widgets[i].cellX = cells[i][0];
			widgets[i].cellY = cells[i][1];
			LauncherProvider.addItem(this, widgets[i]);
		}

		ArrayList<ItemInfo> apps = loadApps();
		// The most used apps are taken out first, so the classified rest does not list them again.
		ArrayList<ItemInfo> mostUsed = ClassfitUtil.getMostUseApps(this, apps, ClassfitUtil.MAX_MOST_APP_NUMBER);
		apps.removeAll(mostUsed);
		ArrayList<ItemInfo> rest = ClassfitUtil.classfit(this, apps);
		HashMap<String, String> roles = AppAdapt.searchCompateApp(getPackageManager());
		// One counter places every desktop item after the widget rows and runs on into later
		// pages: the most used apps, then one cell per folder, then the rest.
		int cell = FIRST_APP_CELL;
		for (ItemInfo app : mostUsed) {
			addShortcut((AppInfo) app, ItemInfo.CONTAINER_DESKTOP, cell++, roles);
		}
		for (PackageTargetFolder target : ClassfitUtil.getFolderList()) {
			FolderInfo folder = new FolderInfo();
			folder.title = target.mName;
			folder.folderType = target.folderType;
			// The folder is placed before it is stored; its shortcuts then use folder.id, read
			// after addItem, as their container.
			placeAt(folder, cell++);
			LauncherProvider.addItem(this, folder);
			for (int i = 0; i < target.mPackageList.size(); i++) {
				addShortcut(target.mPackageList.get(i), folder.id, i, roles);
			}
		}
		for (ItemInfo app : rest) {
			addShortcut((AppInfo) app, ItemInfo.CONTAINER_DESKTOP, cell++, roles);
		}
	}

	private static void placeAt(ItemInfo item, int cell) {
		// Turns a running cell count into page, column and row at 20 cells a page: cell 23 is page
		// 1, cellX 3, cellY 0, and cell 12 is page 0, cellX 0, cellY 3.
		int perPage = CellLayout.COUNT_X * CellLayout.COUNT_Y;
		item.screenId = cell / perPage;
		item.cellX = cell % perPage % CellLayout.COUNT_X;
		item.cellY = cell % perPage / CellLayout.COUNT_X;
	}

	/**
	 * Stores a shortcut to the app, in a folder (cell is then its place there) or on the desktop.
	 */
	private void addShortcut(AppInfo app, long container, int cell, HashMap<String, String> roles) {
		ShortcutInfo shortcut = new ShortcutInfo();
		shortcut.title = app.title;
		shortcut.flags = app.flags;
		shortcut.intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(app.componentName)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// The key code comes from AdaptConfigs for this exact activity, and otherwise from the
		// role map by package, which may leave it null.
		shortcut.keyCode = AdaptConfigs.INSTANCE.getKeyCode(app.componentName.getPackageName(),
				app.componentName.getClassName());
		if (TextUtils.isEmpty(shortcut.keyCode)) {
			shortcut.keyCode = roles.get(app.componentName.getPackageName());
		}
		shortcut.container = container;
		// On the desktop, the cell is a running count turned into page and grid place; in a
		// folder, it is the list position, kept in cellX alone.
		if (container == ItemInfo.CONTAINER_DESKTOP) {
			placeAt(shortcut, cell);
		} else {
			shortcut.cellX = cell;
		}
		LauncherProvider.addItem(this, shortcut);
	}

	/**
	 * The installed launchable activities, this launcher's own left out.
	 */
	private ArrayList<ItemInfo> loadApps() {
		// AdaptConfigs is set up first, since addShortcut reads key codes from it.
		setupAdapt();
		PackageManager pm = getPackageManager();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
		for (ResolveInfo ri : pm.queryIntentActivities(main, 0)) {
			if (getPackageName().equals(ri.activityInfo.packageName)) {
				continue;
			}
			AppInfo app = new AppInfo();
			app.componentName = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			app.title = ri.loadLabel(pm);
			ApplicationInfo ai = ri.activityInfo.applicationInfo;
			// Apps with no application info, or without the system flag, are marked as downloaded.
			if (ai == null || (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				app.flags |= AppInfo.DOWNLOADED_FLAG;
			}
			apps.add(app);
		}
		return apps;
	}

	/**
	 * Fills AdaptConfigs, once, from the adapt database built from the shipped assets/adapt.csv.
	 */
	private void setupAdapt() {
		AdaptConfigs.INSTANCE.initialize(this);
		// When AdaptConfigs reports that no upgrade is needed, its existing data is kept and the
		// CSV is not read.
		if (!AdaptConfigs.INSTANCE.needUpgrade()) {
			return;
		}
		// The tables live in an in-memory database that is handed to AdaptBaseFactory.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE tb_factory (pk_fac_id INTEGER PRIMARY KEY, fac_name TEXT)");
		db.execSQL("CREATE TABLE tb_appinfo (fk_fac_id INTEGER, ai_code TEXT, ai_pkg_name TEXT, ai_clz_name TEXT)");
		HashMap<String, Long> factories = new HashMap<String, Long>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(getAssets().open("adapt.csv")));
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split(",");
				// Comment lines and lines without exactly four comma fields are skipped; the
				// fields are factory name, code, package and class.
				if (line.startsWith("#") || f.length != 4) {
					continue;
				}
				// Each factory name is inserted once, and the row id returned by insert becomes
				// the key that app rows point to.
				if (!factories.containsKey(f[0])) {
					ContentValues factory = new ContentValues();
					factory.put("fac_name", f[0]);
					factories.put(f[0], db.insert("tb_factory", null, factory));
				}
				ContentValues app = new ContentValues();
				app.put("fk_fac_id", factories.get(f[0]));
				app.put("ai_code", f[1]);
				app.put("ai_pkg_name", f[2]);
				app.put("ai_clz_name", f[3]);
				db.insert("tb_appinfo", null, app);
			}
			in.close();
		} catch (IOException e) {
			android.util.Log.w("Launcher", "adapt data not read", e);
		}
		AdaptBaseFactory factory = new AdaptBaseFactory(db);
		AdaptConfigs.INSTANCE.setup(factory.getAdaptEntries());
		factory.destroy();
	}

	private CellLayout addPage() {
		CellLayout page = (CellLayout) mInflater.inflate(R.layout.workspace_screen, mWorkspace, false);
		// The new page's screen id is its index, taken before it is added.
		page.getCellInfo().screenId = mWorkspace.getChildCount();
		mWorkspace.addView(page);
		return page;
	}

	private void bindItem(ItemInfo item) {
		// Pages are added until the item's screen exists: with three pages, an item on screen 4
		// adds two more.
		while (mWorkspace.getChildCount() <= item.screenId) {
			addPage();
		}
		CellLayout page = (CellLayout) mWorkspace.getChildAt((int) item.screenId);
		View view;
		if (item instanceof CmaWidgetInfo) {
			CmaWidgetInfo info = (CmaWidgetInfo) item;
			CmaWidgetHostView host = (CmaWidgetHostView) mInflater.inflate(R.layout.cma_host_view,
					page.getItemContainer(), false);
			// The widget's own layout is inflated into the host, so the host's first child is the
			// widget layer that onLongClick later notifies.
			mInflater.inflate(info.getInflaterResId(), host, true);
			host.setPageSwitchListener(mWorkspace.mPageMoveListener);
			host.setOnLongClickListener(this);
			view = host;
		} else if (item instanceof FolderInfo) {
			TextView icon = (TextView) mInflater.inflate(R.layout.folder_icon, page.getItemContainer(), false);
			icon.setText(item.title);
			icon.setOnClickListener(this);
			view = icon;
		} else {
			view = createShortcut(page.getItemContainer(), (ShortcutInfo) item);
		}
		// addViewToCell sets the item as the view's tag, which onClick and onLongClick read.
		page.addViewToCell(view, item);
	}

	/**
	 * An app icon with its title that starts the app when tapped.
	 */
	View createShortcut(ViewGroup parent, ShortcutInfo info) {
		TextView view = (TextView) mInflater.inflate(R.layout.application, parent, false);
		Drawable icon;
		try {
			// An activity that the package manager cannot find gets the default icon.
			icon = getPackageManager().getActivityIcon(info.intent);
		} catch (PackageManager.NameNotFoundException e) {
			icon = getPackageManager().getDefaultActivityIcon();
		}
		view.setCompoundDrawablesWithIntrinsicBounds(null,
				Utilities.createIconDrawable(Utilities.createIconBitmap(icon, this)), null, null);
		view.setText(info.title);
		view.setTag(info);
		view.setOnClickListener(this);
		return view;
	}

	public void onClick(View v) {
		Object tag = v.getTag();
		if (tag instanceof ShortcutInfo) {
			// The tap is recorded before the launch is tried.
			StatisticUtils.userShortCutEvent(this, (ShortcutInfo) tag);
			startActivitySafely(((ShortcutInfo) tag).intent, tag);
		} else if (tag instanceof FolderInfo) {
			openFolder((FolderInfo) tag);
		}
	}

	public boolean onLongClick(View v) {
		Object tag = v.getTag();
		// Only hosts of removable widgets handle a long click; anything else returns false and
		// leaves the event unconsumed.
		if (!(v instanceof CmaWidgetHostView) || !((CmaWidgetInfo) tag).canBeRemoved()) {
			return false;
		}
		CmaWidgetInfo info = (CmaWidgetInfo) tag;
		CmaWidgetHostView host = (CmaWidgetHostView) v;
		((CellLayout) mWorkspace.getChildAt((int) info.screenId)).removeViewFromCell(host);
		mWorkspace.removeHostView(host);
		LauncherProvider.deleteItem(this, info);
		((ICmaWidgetLayer) host.getChildAt(0)).onDeleteFromWorkspace();
		return true;
	}

	void openFolder(FolderInfo info) {
		// Only one folder is open at a time; a new one replaces the old.
		closeFolder();
		Folder folder = (Folder) mInflater.inflate(R.layout.user_folder, mDragLayer, false);
		folder.bind(info);
		mDragLayer.addView(folder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		// The drag layer is told of the folder, so drops and outside touches reach it.
		mDragLayer.setOpenFolder(folder);
		mOpenFolder = folder;
	}

	public Folder getOpenFolder() {
		return mOpenFolder;
	}

	public void closeFolder() {
		if (mOpenFolder != null) {
			mDragLayer.removeView(mOpenFolder);
			mDragLayer.setOpenFolder(null);
			mOpenFolder = null;
		}
	}

	/**
	 * Starts the activity; says so in a toast when nothing can handle the intent.
	 */
	public boolean startActivitySafely(Intent intent, Object tag) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Both failures, a missing handler and a refused permission, end in the same toast and a
		// false result.
		try {
			startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * The search request of the search widget opens the system's global search.
	 */
	@Override
	public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData,
			boolean globalSearch) {
		Intent intent = new Intent(SearchManager.INTENT_ACTION_GLOBAL_SEARCH);
		// With no query, the global search opens empty.
		if (initialQuery != null) {
			intent.putExtra(SearchManager.QUERY, initialQuery);
		}
		startActivitySafely(intent, null);
	}

	public void showCoverView(View view) {
		showCoverView(view, 0);
	}

	public void showCoverView(View view, int duration) {
		// A view that is already visible is left as it is; a duration of 0 shows it at once with
		// no fade.
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
			fade(view, 0f, 1f, duration);
		}
	}

	public void hideCoverView(View view) {
		hideCoverView(view, 0);
	}

	public void hideCoverView(View view, int duration) {
		if (view.getVisibility() == View.VISIBLE) {
			fade(view, 1f, 0f, duration);
			view.setVisibility(View.GONE);
		}
	}

	private static void fade(View view, float from, float to, int duration) {
		if (duration > 0) {
			AlphaAnimation animation = new AlphaAnimation(from, to);
			animation.setDuration(duration);
			view.startAnimation(animation);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			mCustomMenu.createMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The custom menu gets each key and touch first, and the activity sees only those it does
		// not consume.
		return mCustomMenu.dispatchCustomMenuKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mCustomMenu.dispatchCustomMenuTouchEvent(ev) || super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// The home screen stays; back only closes what is open on it.
		closeFolder();
	}

	public void startSystemSettings() {
		startActivitySafely(new Intent(Settings.ACTION_SETTINGS), null);
	}

	public void startDesktopSettings() {
		DesktopSettings.setDefaulttop(this);
	}

	public void startFeedback() {
		FeedBackActivity.launch(this);
	}

	public void startWallpaperSettins() {
		startActivitySafely(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
				getString(R.string.menu_wallpaper)), null);
	}

	public void startAboutDesktop() {
		AboutDesktop.launch(this);
	}
}
