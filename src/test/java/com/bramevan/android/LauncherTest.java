/*
 * Robolectric tests of the Launcher's default widgets, page switching, memory cleaning, time and
 * search widgets, and its menu, each run on a freshly started activity. Helpers find a widget's
 * host view on page 0 by the class of its tag and read widget rows from LauncherProvider. Other
 * helpers send synthetic swipes and fake the memory, processes and time zone that the widgets
 * read. Several tests drive the main looper by hand with idle, idleFor or StandInRule.waitFor, so
 * that work posted to it runs before the assertions.
 */
package com.bramevan.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevan.android.cleanmemory.CleanMemoryLayer;
import com.bramevan.android.cleanmemory.PreferenceFile;
import com.bramevan.android.search.GoogleSearchWidget;
import com.bramevan.android.timewidget.TimeLayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	static Launcher start() {
		// setup drives the activity through create, start, resume and visible, so its first layout
		// exists on return.
		return Robolectric.buildActivity(Launcher.class).setup().get();
	}

	/** The host view on page 0 whose widget is of the given class. */
	static CmaWidgetHostView widget(Launcher launcher, Class<?> infoClass) {
		ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getItemContainer();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Returns the first item whose tag is an instance of infoClass, cast to
			// CmaWidgetHostView, or null if there is none. Page 0 holds one of each default
			// widget, so each lookup is unambiguous.
			if (infoClass.isInstance(items.getChildAt(i).getTag())) {
				return (CmaWidgetHostView) items.getChildAt(i);
			}
		}
		return null;
	}

	private List<String> widgetRows() {
		// itemType 5 selects the widget rows in _id order, and the intent column holds the
		// widget's class name, as the expected lists show.
		Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, null, "itemType=?",
				new String[] { "5" }, "_id");
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex("intent")));
		}
		c.close();
		return rows;
	}

	@Test
	public void firstRunStoresDefaultWidgetsAndRestartRebuildsThem() {
		ActivityController<Launcher> first = Robolectric.buildActivity(Launcher.class).setup();
		List<String> rows = widgetRows();
		assertEquals(Arrays.asList("com.bramevan.android.timewidget.TimeWidget",
				"com.bramevan.android.search.GoogleSearchWidgetInfo",
				"com.bramevan.android.cleanmemory.CleanMemoryWidgetInfo",
				"com.bramevan.android.switchwidget.MoboSwitchWidget", "com.bramevan.android.lbs.NearbyAppsWidget"), rows);
		// The first activity is taken down before the second starts, so two Launchers are never
		// alive at once when the rows are read again.
		first.pause().stop().destroy();

		Launcher again = start();
		assertEquals(rows, widgetRows());
		CmaWidgetHostView time = widget(again, com.bramevan.android.timewidget.TimeWidget.class);
		assertTrue(time.getChildAt(0) instanceof TimeLayer);
		// spanX 2 means the time widget is stored two cells wide.
		assertEquals(2, ((ItemInfo) time.getTag()).spanX);
		assertTrue(widget(again, com.bramevan.android.search.GoogleSearchWidgetInfo.class)
				.getChildAt(0) instanceof GoogleSearchWidget);
	}

	@Test
	public void longPressRemovesOnlyRemovableWidgets() {
		Launcher launcher = start();
		CmaWidgetHostView search = widget(launcher, com.bramevan.android.search.GoogleSearchWidgetInfo.class);
		// performLongClick returns whether a listener handled the press: false here leaves the
		// search widget in place, while true for the time widget goes with its removal.
		assertFalse(search.performLongClick());
		CmaWidgetHostView time = widget(launcher, com.bramevan.android.timewidget.TimeWidget.class);
		assertTrue(time.performLongClick());
		assertNull(time.getParent());
		assertNull(widget(launcher, com.bramevan.android.timewidget.TimeWidget.class));
		assertFalse(widgetRows().contains("com.bramevan.android.timewidget.TimeWidget"));
		// The five default rows minus the removed time widget leave four.
		assertEquals(4, widgetRows().size());
	}

	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Four events 10 ms apart at y 300: down at fromX, a move halfway, a move at toX, and up
		// at toX. For example, 600 to 100 passes through 350 and is a leftward swipe to the next
		// page.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	private void setMemory(long availMem) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.availMem = availMem;
		// The shadow ActivityManager then reports availMem from getMemoryInfo. Values are in
		// bytes, so 500L << 20 is 500 MB.
		shadowOf((ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
	}

	@Test
	public void swipingPagesRefreshesTheCleanMemoryFigure() {
		// 1000L << 20 is 1,048,576,000 bytes, the 1000 MB of total RAM the figures are based on.
		PreferenceFile.savePhoneRamTotalSize(app, 1000L << 20);
		setMemory(500L << 20);
		Launcher launcher = start();
		Workspace workspace = launcher.getWorkspace();
		TextView percent = (TextView) widget(launcher, com.bramevan.android.cleanmemory.CleanMemoryWidgetInfo.class)
				.findViewById(R.id.text);
		assertEquals("40%", percent.getText().toString());

		setMemory(200L << 20);
		// While page 1 is shown, the figure is expected to keep its old 40% even though available
		// memory has changed.
		swipe(workspace, 600, 100);
		assertEquals(1, launcher.getCurrentWorkspaceScreen());
		assertSame(workspace.getChildAt(1), workspace.getCurrentDropLayout());
		assertEquals("40%", percent.getText().toString());
		swipe(workspace, 100, 600);
		assertEquals(0, launcher.getCurrentWorkspaceScreen());
		// Returning to page 0 refreshes the figure from the 200 MB that is now set.
		assertEquals("70%", percent.getText().toString());
	}

	private static ActivityManager.RunningAppProcessInfo process(String pkg) {
		// Each fake process gets pid 1, and its package list holds only the process name.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] { pkg });
		return info;
	}

	private String waitForToast() throws InterruptedException {
		// waitFor's boolean is dropped, so a toast that never comes shows up as a failed
		// comparison in the caller.
		StandInRule.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void cleanMemoryKillsOthersAndToastsTheFreedSize() throws InterruptedException {
		PreferenceFile.savePhoneRamTotalSize(app, 1000L << 20);
		setMemory(100L << 20);
		// The default SharedPreferences file is named after the package plus "_preferences", and
		// clean_white_list names the one package to spare.
		app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit()
				.putString("clean_white_list", "com.kept.app").commit();
		ActivityManager am = (ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		// Three running processes: one to kill, one on the white list, and the launcher's own
		// package.
		shadowOf(am).setProcesses(Arrays.asList(process("com.other.app"), process("com.kept.app"),
				process(app.getPackageName())));
		Launcher launcher = start();
		CmaWidgetHostView host = widget(launcher, com.bramevan.android.cleanmemory.CleanMemoryWidgetInfo.class);

		// Available memory rises from 100 MB to 300 MB across the click, so the toast must report
		// the 200 MB difference as "200.0 MB".
		setMemory(300L << 20);
		host.findViewById(R.id.image).performClick();
		assertEquals(app.getString(R.string.mobo_memory_onemb, "200.0 MB"), waitForToast());
		// The kill is waited for separately, because the toast's arrival does not show that the
		// kill has happened.
		StandInRule.waitFor(() -> shadowOf(am).getBackgroundPackage() != null);
		// the last kill is the other app: the white-listed app and the launcher were passed over
		assertEquals("com.other.app", shadowOf(am).getBackgroundPackage());
		assertEquals("60%", ((TextView) host.findViewById(R.id.text)).getText().toString());

		// Clearing the toasts makes the next waitForToast wait for the broadcast's toast instead
		// of returning the previous one.
		ShadowToast.reset();
		app.sendBroadcast(new Intent("bramevan.notification.cleaner"));
		assertEquals(app.getString(R.string.mem_best_status), waitForToast());
		// only a sender holding the signature permission reaches the clean
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction("bramevan.notification.cleaner")) {
				assertEquals(CleanMemoryLayer.PERMISSION_CLEAN, w.broadcastPermission);
			}
		}
	}

	@Test
	public void timeWidgetShowsTheDateUpdatesOnTickAndOpensAlarmAndCalendar() {
		Launcher launcher = start();
		View time = widget(launcher, com.bramevan.android.timewidget.TimeWidget.class);
		TextView date = (TextView) time.findViewById(R.id.date);
		java.util.Calendar now = java.util.Calendar.getInstance();
		// Only the day of the month is checked, as a number inside the date text, so the test does
		// not depend on the date format.
		assertTrue(date.getText().toString().contains(String.valueOf(now.get(java.util.Calendar.DAY_OF_MONTH))));
		// Emptying the text first shows that the tick itself wrote the date again.
		date.setText("");
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// The broadcast is delivered on the main looper, and idle runs it before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(date.getText().toString().isEmpty());

		time.findViewById(R.id.time).performClick();
		assertEquals(AlarmClock.ACTION_SET_ALARM, shadowOf(app).getNextStartedActivity().getAction());
		date.performClick();
		assertEquals("com.android.calendar", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	/** The date moves 4 px right while the hour starts with 1 (10:xx), and back at 20:xx. */
	@Test
	public void timeWidgetShiftsTheDateOnlyWhileTheHourStartsWithOne() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// The zone is set before start, so the widget's first layout sees 10:xx.
			atHour(10);
			TextView date = (TextView) widget(start(), com.bramevan.android.timewidget.TimeWidget.class).findViewById(R.id.date);
			assertEquals(4, date.getPaddingLeft());
			// The tick sent after the switch lets the widget read the hour again.
			atHour(20);
			app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, date.getPaddingLeft());
		} finally {
			// The default time zone is JVM-wide, so restoring it keeps later tests on the real
			// zone.
			TimeZone.setDefault(zone);
		}
	}

	/** A default time zone in which it is now hour:xx. */
	private static void atHour(int hour) {
		// offset is the number of hours to add to the current UTC hour to reach hour, from 0 to
		// 23, and is then mapped to -11..12. For example, hour 20 at 03:xx UTC gives 17, mapped to
		// -7, and 3 - 7 wraps to 20. Hour 10 at 22:xx UTC gives 12, which is kept as +12.
		int offset = Math.floorMod(hour - java.util.Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(java.util.Calendar.HOUR_OF_DAY), 24);
		// SimpleTimeZone takes the raw offset in milliseconds, 3,600,000 per hour; the id only
		// names the zone.
		TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "hour" + hour));
	}

	/** Large screens run on the scaled metrics of ScaleUi; the blurred menu background restores them even with no wallpaper. */
	@Test
	@Config(qualifiers = "w600dp-h960dp-large-mdpi")
	public void largeScreenKeepsItsScaledDensityAcrossTheMenuBlur() {
		android.util.DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		// 600 dp wide against a 360 dp base gives a density of about 1.667. On mdpi's 160 dpi that
		// makes 160 × 600 / 360 = 266.67, held as 266.
		assertEquals(600 / 360f, metrics.density, 0.001f);
		assertEquals(266, metrics.densityDpi);
		openMenu(start());
		assertEquals(600 / 360f, metrics.density, 0.001f);
		assertEquals(266, metrics.densityDpi);
	}

	@Test
	public void searchWidgetGreetsOpensGlobalSearchAndOffersVoiceOnlyWithAHandler() {
		Launcher launcher = start();
		View search = widget(launcher, com.bramevan.android.search.GoogleSearchWidgetInfo.class);
		int hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY);
		// The greeting bands are night before 6, morning before 12, afternoon before 18, and
		// evening otherwise; for example, 14:xx picks the afternoon greeting.
		int greet = hour < 6 ? R.string.search_greet_night : hour < 12 ? R.string.search_greet_morning
				: hour < 18 ? R.string.search_greet_afternoon : R.string.search_greet_evening;
		assertEquals(app.getString(greet), ((TextView) search.findViewById(R.id.greet)).getText().toString());
		// No activity handles ACTION_WEB_SEARCH yet, so the voice button starts hidden.
		assertEquals(View.GONE, search.findViewById(R.id.voice_button).getVisibility());
		for (int id : new int[] {R.id.search_button, R.id.greet}) {
			search.findViewById(id).performClick();
			assertEquals(android.app.SearchManager.INTENT_ACTION_GLOBAL_SEARCH,
					shadowOf(app).getNextStartedActivity().getAction());
		}

		android.content.pm.ResolveInfo voice = new android.content.pm.ResolveInfo();
		voice.activityInfo = new android.content.pm.ActivityInfo();
		voice.activityInfo.packageName = "com.voice";
		voice.activityInfo.name = "com.voice.Search";
		// Once a handler for ACTION_WEB_SEARCH is registered, a newly started Launcher is checked,
		// since the earlier widget was built without the handler.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_WEB_SEARCH), voice);
		search = widget(start(), com.bramevan.android.search.GoogleSearchWidgetInfo.class);
		View button = search.findViewById(R.id.voice_button);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEquals(RecognizerIntent.ACTION_WEB_SEARCH, shadowOf(app).getNextStartedActivity().getAction());
	}

	/** Opens the menu once earlier menu animations have run out, and lets its own run. */
	private static ListView openMenu(Launcher launcher) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		return (ListView) launcher.findViewById(R.id.menu_listview);
	}

	private static void clickItem(ListView list, int stringId) {
		// Rows are matched by child index, so every row must be laid out for child i to be item i,
		// and child 0 is never compared. fail is reached only when no row's text equals the
		// string.
		for (int i = 1; i < list.getCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.itemText)).getText().toString()
					.equals(list.getContext().getString(stringId))) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		fail("no menu item " + list.getContext().getString(stringId));
	}

	@Test
	public void menuOpensItsScreensAndClosesOnBackOrTouchAbove() {
		Launcher launcher = start();
		ListView list = openMenu(launcher);
		View menu = launcher.findViewById(R.id.menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// There are six entries while this launcher is not the default home, and five in the next
		// test, where it is.
		assertEquals(6, list.getCount());
		clickItem(list, R.string.menu_systemsettings);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

		clickItem(openMenu(launcher), R.string.menu_about);
		assertEquals(AboutDesktop.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		clickItem(openMenu(launcher), R.string.menu_feedback);
		assertEquals(com.bramevan.android.feedback.FeedBackActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		clickItem(openMenu(launcher), R.string.menu_wallpaper);
		// The wallpaper item starts a chooser, and the wallpaper intent sits in its EXTRA_INTENT.
		assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) shadowOf(app).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		clickItem(openMenu(launcher), R.string.menu_defaultdesk_settings);
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		openMenu(launcher);
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, menu.getVisibility());
		openMenu(launcher);
		long t = SystemClock.uptimeMillis();
		// A down event at y 10 lies above the menu and must close it.
		launcher.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void menuHidesTheDefaultLauncherItemWhileThisIsTheDefault() {
		IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		// A preferred activity for MAIN with HOME makes this Launcher the default home before it
		// starts.
		app.getPackageManager().addPreferredActivity(home, IntentFilter.MATCH_CATEGORY_EMPTY, null,
				new ComponentName(app, Launcher.class));
		Launcher launcher = start();
		ListView list = openMenu(launcher);
		assertEquals(5, list.getCount());
		// Starting at 1 matches clickItem, which never compares child 0.
		for (int i = 1; i < list.getCount(); i++) {
			assertNotEquals(app.getString(R.string.menu_defaultdesk_settings),
					((TextView) list.getChildAt(i).findViewById(R.id.itemText)).getText().toString());
		}
	}
}
