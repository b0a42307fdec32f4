/*
 * Exercises the nearby-apps flow from the Launcher's widget to NearbyActivity. A simulated GPS fix
 * becomes a location request, whose answer gives a city and country for the apps request. The
 * returned apps are shown five at a time in slots revealed over timed steps. Tests cover the first
 * load and its cache in the "shared_nearby" preferences, and taps that open a market page or an
 * installed app. They also cover the scanner view's reattachment, the settings dialogs when
 * network or location is off, a malformed answer, an empty list and a missing fix.
 */
package com.bramevan.android.lbs;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramevan.android.CellLayout;
import com.bramevan.android.FastBitmapDrawable;
import com.bramevan.android.Launcher;
import com.bramevan.android.R;
import com.bramevan.android.StandInRule;
import com.bramevan.android.config.ServerConfig;
import com.bramevan.android.lbs.animation.LbsScanAnimation;
import com.bramevan.android.model.RecommendAppInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.StandInServer;

import static com.bramevan.android.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The nearby widget -> NearbyActivity -> location -> city and apps from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class NearbyTest {
	@Rule
	public StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so tests can switch providers on and off and feed fixes after the activity is open.
	 */
	private ShadowLocationManager location;

	@Before
	public void gpsOn() {
		// Frames run only as the test moves the clock, else the scan animation's frames move it to the 15 s fix limit.
		ShadowChoreographer.setPaused(true);
		location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Taps the nearby widget on the Launcher's page 0 and builds the NearbyActivity it starts. */
	private NearbyActivity openFromWidget() {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		ViewGroup items = ((CellLayout) launcher.getWorkspace().getChildAt(0)).getItemContainer();
		for (int i = 0; i < items.getChildCount(); i++) {
			// Only the item tagged with a NearbyAppsWidget is clicked, through its first child; if
			// page 0 has none, no activity is started and the next lines fail.
			if (items.getChildAt(i).getTag() instanceof NearbyAppsWidget) {
				((ViewGroup) items.getChildAt(i)).getChildAt(0).performClick();
			}
		}
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started afterwards.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(NearbyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(NearbyActivity.class, intent).setup().get();
	}

	private NearbyActivity openAt(double latitude, double longitude) {
		NearbyActivity activity = openFromWidget();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is delivered only after setup, so it reaches the activity as a live location
		// update.
		location.simulateLocation(fix);
		return activity;
	}

	/** Waits for the answer, then lets the 500 ms steps pass that show the app slots one by one; returns those shown. */
	private static List<View> shownApps(NearbyActivity activity) throws InterruptedException {
		waitFor(() -> activity.findViewById(R.id.lbs_show_app).getVisibility() == View.VISIBLE);
		// Three seconds of looper time covers the 500 ms steps for five slots, 2.5 s in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ViewGroup slots = (ViewGroup) activity.findViewById(R.id.lbs_show_app);
		List<View> shown = new ArrayList<View>();
		// The loop stops at once if the panel is not visible, so a hidden panel yields an empty
		// list even when its children are marked visible.
		for (int i = 0; slots.getVisibility() == View.VISIBLE && i < slots.getChildCount(); i++) {
			if (slots.getChildAt(i).getVisibility() == View.VISIBLE) shown.add(slots.getChildAt(i));
		}
		return shown;
	}

	private static Set<String> names(List<View> slots) {
		Set<String> names = new HashSet<String>();
		// A set drops repeated titles, so size checks on it count distinct apps.
		for (View slot : slots) names.add(((TextView) slot.findViewById(R.id.ball_app_title)).getText().toString());
		return names;
	}

	private SharedPreferences cache() {
		return app.getSharedPreferences("shared_nearby", Context.MODE_PRIVATE);
	}

	@Test
	public void widgetShowsAppsOfTheCityFromTheServerAndCachesThem() throws Exception {
		NearbyActivity activity = openAt(39.91, 116.40); // Beijing
		List<View> first = shownApps(activity);
		// The location parameter is "latitude,longitude" in Java's double formatting, so 116.40 is
		// sent as 116.4.
		assertEquals("39.91,116.4", standIn.server.lastParams(StandInServer.BAIDU_PATH).get("location"));
		assertEquals("北京市", standIn.server.lastParams(StandInServer.NEARBY_PATH).get("city"));
		assertEquals("中国", standIn.server.lastParams(StandInServer.NEARBY_PATH).get("country"));
		assertEquals(5, first.size());
		assertTrue(waitFor(() -> showsServedIcons(first)));
		// 15 apps are popular in Beijing or China: "search more" shows five others, twice.
		Set<String> seen = names(first);
		// Round 0 brings the distinct names from 5 to 10 and round 1 to 15, the whole list. addAll
		// is true only if something was new, and the size check demands that all five were new.
		for (int round = 0; round < 2; round++) {
			activity.findViewById(R.id.lbs_search_more).performClick();
			Set<String> next = names(shownApps(activity));
			assertEquals(5, next.size());
			assertTrue(seen.addAll(next) && seen.size() == 10 + 5 * round);
		}
		// With all 15 apps seen, the search-more panel is gone.
		assertEquals(View.GONE, activity.findViewById(R.id.panel_search_more).getVisibility());
		assertTrue(seen.containsAll(Arrays.asList("微信", "微博", "百度地图", "抖音")));

		// A tap opens the market page of an app not installed, and the app itself once installed.
		View slot = shownApps(activity).get(0);
		String pack = ((RecommendAppInfo) slot.getTag()).packName;
		tap(slot);
		// While the package is absent, a tap starts a market details page for it.
		assertEquals("market://details?id=" + pack, shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo installed = new PackageInfo();
		installed.packageName = pack;
		// Installing the package and giving it a MAIN/LAUNCHER activity makes it launchable, so
		// the second tap must start exactly that component.
		shadowOf(app.getPackageManager()).installPackage(installed);
		ComponentName main = new ComponentName(pack, pack + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
		tap(slot);
		assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());

		// A second visit within the expiry period is served from "shared_nearby", with no request.
		assertEquals("北京市", cache().getString("shared_nearby_city", null));
		// The first activity is finished before reopening, so only the second visit reads from the
		// cache.
		activity.finish();
		NearbyActivity again = openFromWidget();
		assertEquals(5, shownApps(again).size());
		// After two visits there is still one hit on each path, so the second visit made no
		// request.
		assertEquals(1, standIn.server.hits(StandInServer.BAIDU_PATH));
		assertEquals(1, standIn.server.hits(StandInServer.NEARBY_PATH));
	}

	/** Each slot's icon has, at its centre, the colour of the png the stand-in serves for it. */
	private boolean showsServedIcons(List<View> slots) {
		for (View slot : slots) {
			String icon = ((RecommendAppInfo) slot.getTag()).icon;
			Bitmap served;
			try {
				// The file name is the part of the icon URL after its last slash, looked up in the
				// rule's data directory. A file that cannot be read becomes an assertion failure.
				byte[] png = Files.readAllBytes(standIn.data.resolve("icons").resolve(icon.substring(icon.lastIndexOf('/') + 1)));
				served = BitmapFactory.decodeByteArray(png, 0, png.length);
			} catch (IOException e) {
				throw new AssertionError(e);
			}
			Drawable shown = ((ImageView) slot.findViewById(R.id.ball_app_icon)).getDrawable();
			Bitmap bitmap = shown instanceof FastBitmapDrawable ? ((FastBitmapDrawable) shown).getBitmap() : null;
			// The served png's pixel at (24,24) is compared with the centre of the shown bitmap,
			// which matches its centre for a 48x48 png. A drawable that is not a
			// FastBitmapDrawable, or has no bitmap yet, returns false so the caller keeps waiting.
			if (bitmap == null || served.getPixel(24, 24) != bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)) return false;
		}
		return true;
	}

	/** Taps an app and lets its click animation end. */
	private static void tap(View slot) throws InterruptedException {
		slot.performClick();
		// The click is expected to start an animation on the slot; the poll ends when that
		// animation has finished.
		assertTrue(waitFor(() -> slot.getAnimation().hasEnded()));
	}

	/** The scanner taken out of its window and put back draws its sweep again. */
	@Test
	public void aScannerBackInItsWindowDrawsItsSweep() {
		NearbyActivity activity = openFromWidget();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame attaches the window
		View scanner = activity.findViewById(R.id.scaner);
		ViewGroup parent = (ViewGroup) scanner.getParent();
		int index = parent.indexOfChild(scanner);
		scanner.clearAnimation(); // a running sweep would keep it in the window while it is removed
		parent.removeView(scanner);
		assertFalse(scanner.isAttachedToWindow());
		// The scanner goes back at its old index so the layout order is kept, then start()
		// restarts its sweep.
		parent.addView(scanner, index);
		((LbsScanAnimation) scanner).start();
		// The test passes if drawing does not throw. One extra pixel each way keeps the bitmap
		// valid even if the view measured zero, since createBitmap rejects a zero width or height.
		scanner.draw(new Canvas(Bitmap.createBitmap(scanner.getWidth() + 1, scanner.getHeight() + 1, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void withoutNetworkOrLocationItAsksForTheSettings() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, opening shows the set-network dialog; its positive button must
		// start Wi-Fi settings for a result.
		shadowOf(cm).setActiveNetworkInfo(null);
		NearbyActivity activity = openFromWidget();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.setnetwork), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the button's click handling before the started activity is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

		// The network is restored, but with both the GPS and network providers off the
		// location-closed dialog appears instead, and its negative button finishes the activity.
		shadowOf(cm).setActiveNetworkInfo(network);
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		activity = openFromWidget();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.nearby_location_service_closed), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(activity.isFinishing());
		// Neither dialog path reached the apps request.
		assertEquals(0, standIn.server.hits(StandInServer.NEARBY_PATH));
	}

	@Test
	public void aMalformedAnswerReportsFailure() throws Exception {
		// The apps request is pointed at the location path, whose answer cannot be parsed as the
		// app list. The failure must show the toast, leave the slots panel INVISIBLE and write
		// nothing to the apps cache.
		ServerConfig.URL_NEARBY = standIn.server.baseUrl() + StandInServer.BAIDU_PATH; // answers XML, not JSON
		NearbyActivity activity = openAt(31.23, 121.47);
		String failed = app.getString(R.string.nearby_fail_get_app);
		assertTrue(waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.lbs_show_app).getVisibility());
		assertNull(cache().getString("shared_nearby_appInfos", null));
	}

	@Test
	public void anEmptyAppListLeavesTheCacheAlone() throws Exception {
		// An empty catalogue.tsv in the rule's data directory makes the server answer with no
		// apps.
		Files.write(standIn.data.resolve("catalogue.tsv"), new byte[0]);
		// 2*24*3600*1000L is 172,800,000 ms, with long arithmetic from the L suffix. A cache this
		// old is refetched, as the single hit confirms; afterwards both the old time and the old
		// apps must still be stored.
		String expired = String.valueOf(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		String old = "{\"data\":{\"apps\":[{\"packName\":\"old.app\"}]}}";
		cache().edit().putString("shared_nearby_time", expired).putString("shared_nearby_appInfos", old).commit();
		NearbyActivity activity = openAt(31.23, 121.47);
		assertTrue(waitFor(() -> standIn.server.hits(StandInServer.NEARBY_PATH) == 1));
		assertTrue(shownApps(activity).isEmpty());
		assertEquals(expired, cache().getString("shared_nearby_time", null));
		assertEquals(old, cache().getString("shared_nearby_appInfos", null));
	}

	@Test
	public void noFixAndNoCityStillAsksForAppsWithoutACity() throws Exception {
		NearbyActivity activity = openFromWidget();
		// Fifteen seconds of looper time passes the fix's limit while no location has been
		// simulated.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15)); // the fix's time limit
		assertTrue(waitFor(() -> standIn.server.hits(StandInServer.NEARBY_PATH) == 1));
		// Without a fix the location request still goes out, with both coordinates written as
		// null.
		assertEquals("null,null", standIn.server.lastParams(StandInServer.BAIDU_PATH).get("location"));
		// With no city, the apps request leaves out city and country entirely, yet five apps are
		// still shown.
		assertFalse(standIn.server.lastParams(StandInServer.NEARBY_PATH).containsKey("city"));
		assertFalse(standIn.server.lastParams(StandInServer.NEARBY_PATH).containsKey("country"));
		assertEquals(5, shownApps(activity).size());
	}
}
