/*
 * Robolectric tests of how the launcher lays out installed apps on its first start and how a
 * folder behaves once it is opened. Each test fakes packages with install, starts Launcher
 * activities and reads page 0 back through page0, itemTitled and titles, which walk the first
 * CellLayout's item container and the tags of its views. The tests then count LauncherProvider's
 * rows or start a second Launcher to check that the first layout was stored and is read back
 * rather than built again.
 */
package com.bramevan.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// ClassfitUtil reads its configuration once per process; each test is a new first run.
		ClassfitUtil.hasReadSetting = false;
		// folderInfoList is static, so clearing it keeps folders built by an earlier test out of
		// this one.
		ClassfitUtil.folderInfoList.clear();
	}

	/**
	 * Installs a fake package whose one activity answers MAIN with category LAUNCHER, so a
	 * launcher query finds it, and sets FLAG_SYSTEM when system is true. The activity's label is
	 * the package name, which is why the assertions use package names as titles.
	 */
	private void install(String pkg, String activity, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(info);
		ActivityInfo main = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(pkg, activity));
		main.nonLocalizedLabel = pkg;
		main.applicationInfo = info.applicationInfo;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(pkg, activity), filter);
	}

	/** Titles of page 0's items and, for folders, their apps. */
	private static List<String> page0(Launcher launcher) {
		ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getItemContainer();
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < items.getChildCount(); i++) {
			Object tag = items.getChildAt(i).getTag();
			if (tag instanceof FolderInfo) {
				// A folder gives its title followed by the List.toString of its apps; for example,
				// a folder titled T that holds a and b gives "T[a, b]". A view whose tag is
				// neither type is skipped.
				titles.add(((FolderInfo) tag).title + titles((FolderInfo) tag).toString());
			} else if (tag instanceof ShortcutInfo) {
				titles.add(((ShortcutInfo) tag).title.toString());
			}
		}
		return titles;
	}

	private static View itemTitled(Launcher launcher, String title) {
		ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getItemContainer();
		for (int i = 0; i < items.getChildCount(); i++) {
			// String.valueOf turns a null title into "null" instead of throwing, but every child's
			// tag must be an ItemInfo or the cast fails. The first match wins, and no match
			// returns null.
			if (title.equals(String.valueOf(((ItemInfo) items.getChildAt(i).getTag()).title))) {
				return items.getChildAt(i);
			}
		}
		return null;
	}

	private static List<String> titles(FolderInfo folder) {
		List<String> titles = new ArrayList<String>();
		for (ShortcutInfo item : folder.contents) {
			titles.add(item.title.toString());
		}
		return titles;
	}

	@Test
	public void firstRunFilesAppsIntoFoldersAfterTheMostUsedAndKeepsTheRest() {
		// This must be set before buildActivity below, because the first layout is built during
		// setup.
		ShadowBuild.setManufacturer("Google");
		install("com.google.android.dialer", "com.google.android.dialer.extensions.GoogleDialtactsActivity", true);
		install("com.whatsapp", "com.whatsapp.Main", false);
		install("com.twitter.android", "com.twitter.android.Main", false);
		install("com.netflix.mediaclient", "com.netflix.mediaclient.Main", false);
		// The two system packages take different paths: the dialer is expected among the most
		// used, and the flashlight in the system tools folder.
		install("com.vendor.flashlight", "com.vendor.flashlight.Main", true);
		install("com.unknown.game", "com.unknown.game.Main", false);
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

		// most used first, then the folders by weight, then what no folder took
		assertEquals(List.of("com.google.android.dialer", "com.whatsapp"), page0(launcher).subList(0, 2));
		FolderInfo social = (FolderInfo) itemTitled(launcher, app.getString(R.string.folder_social)).getTag();
		assertEquals(List.of("com.twitter.android"), titles(social));
		FolderInfo video = (FolderInfo) itemTitled(launcher, app.getString(R.string.folder_music_video)).getTag();
		assertEquals(List.of("com.netflix.mediaclient"), titles(video));
		FolderInfo system = (FolderInfo) itemTitled(launcher, app.getString(R.string.folder_system_tools)).getTag();
		assertEquals(List.of("com.vendor.flashlight"), titles(system));
		assertTrue(ClassfitUtil.isSystemFolder(system));
		assertNotNull(itemTitled(launcher, "com.unknown.game"));
		// Six items in all: the two most used apps, three folders and the one unfiled game.
		assertEquals(1 + 1 + 3 + 1, page0(launcher).size());

		// the dialer's role comes from the adapt data of its manufacturer and goes with its tap
		View dialer = itemTitled(launcher, "com.google.android.dialer");
		assertEquals("dial", ((ShortcutInfo) dialer.getTag()).keyCode);
		dialer.performClick();
		assertEquals("event icon_click_dial", MobclickAgent.getEvents().get(MobclickAgent.getEvents().size() - 1));
		assertEquals("com.google.android.dialer", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		// a later start reads the same items back instead of sorting again
		Cursor c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, null, null, null, null);
		// The row count after the first start is the baseline. An equal count after a second start
		// shows that no rows were inserted again.
		int rows = c.getCount();
		c.close();
		Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
		assertEquals(page0(launcher), page0(again));
		c = app.getContentResolver().query(LauncherProvider.CONTENT_URI, null, null, null, null);
		assertEquals(rows, c.getCount());
		c.close();
	}

	private static MotionEvent event(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	@Test
	public void folderOpensLaunchesScrollsUnderADragAndKeepsTheNewOrder() {
		// Ten system packages, all expected in the system tools folder, give the folder enough
		// items for its scroll view to scroll under a drag.
		for (int i = 0; i < 10; i++) {
			install("com.vendor.tool" + i, "com.vendor.tool" + i + ".Main", true);
		}
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		View icon = itemTitled(launcher, app.getString(R.string.folder_system_tools));
		icon.performClick();
		// Runs the work queued on the main looper by the click, so that getOpenFolder sees the
		// open folder.
		shadowOf(Looper.getMainLooper()).idle();
		Folder folder = launcher.getOpenFolder();
		assertEquals(app.getString(R.string.folder_system_tools),
				((TextView) folder.findViewById(R.id.folder_name)).getText().toString());
		ViewGroup content = folder.getContent();
		assertEquals(10, content.getChildCount());
		content.getChildAt(3).performClick();
		assertEquals(((ShortcutInfo) content.getChildAt(3).getTag()).intent.getComponent(),
				shadowOf(app).getNextStartedActivity().getComponent());

		// drag the first app to the bottom edge: the folder scrolls, the drop puts it at the app under the finger
		DragLayer dragLayer = launcher.getDragLayer();
		View scrollView = folder.findViewById(R.id.scroll_view);
		int[] loc = new int[2];
		dragLayer.getLocationInDragLayer(scrollView, loc);
		int x = loc[0] + scrollView.getWidth() / 2;
		// bottom is 10 px above the scroll view's lower edge in drag layer coordinates, and x is
		// its horizontal centre.
		int bottom = loc[1] + scrollView.getHeight() - 10;
		String dragged = ((ShortcutInfo) content.getChildAt(0).getTag()).title.toString();
		// The long click starts the drag, and the later events go through the drag layer rather
		// than the icon.
		content.getChildAt(0).performLongClick();
		dragLayer.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, x, bottom));
		// Three seconds of main-looper time let the scroll run while the finger rests near the
		// edge.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(scrollView.getScrollY() > 0);
		int under = 0;
		// under ends as the highest index from 1 to 9 whose top, after the scroll, is at or above
		// the finger. For example, if children 1 to 7 start above it, under is 7; it stays 0 if
		// none do.
		for (int i = 1; i < 10; i++) {
			dragLayer.getLocationInDragLayer(content.getChildAt(i), loc);
			under = loc[1] <= bottom ? i : under;
		}
		dragLayer.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, bottom));
		assertEquals(dragged, ((ShortcutInfo) content.getChildAt(under).getTag()).title.toString());
		assertEquals(dragged, titles(folder.getInfo()).get(under));

		// a tap outside closes the folder; the new order was stored
		dragLayer.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 5));
		assertNull(launcher.getOpenFolder());
		Launcher again = Robolectric.buildActivity(Launcher.class).setup().get();
		FolderInfo stored = (FolderInfo) itemTitled(again, app.getString(R.string.folder_system_tools)).getTag();
		// The restarted launcher's folder is compared with the live folder's contents, so the
		// stored order must equal the order after the drop.
		assertEquals(titles(folder.getInfo()), titles(stored));
	}
}
