/*
 * Exercises the switch settings screen, opened from the Launcher's switch widget or through
 * SwitchSettingsActivity.launch. Short presses on grid cells toggle Wi-Fi, ringer, Bluetooth, sync
 * and rotation, and step brightness and sleep timeout through fixed cycles. Long presses open
 * system settings screens, and three seek bars set ring volume, media volume and brightness. Other
 * tests cover the saved switch order, the adapter rule that fixed items keep their places during a
 * move, and receivers being removed on destroy. The helpers read the screen and grid fields that
 * open sets, so open must run before position, press, icon or slide.
 */
package com.bramevan.android.switchwidget;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bramevan.android.CellLayout;
import com.bramevan.android.DragGridAdapter;
import com.bramevan.android.DragGridItem;
import com.bramevan.android.Launcher;
import com.bramevan.android.R;
import com.bramevan.android.switches.MoboSwitchesFactory;
import com.bramevan.android.switches.MoboSwitchesFactory.MoboSwitchID;
import com.bramevan.android.switches.SwitchItem;
import com.bramevan.android.switches.SwitchesDragGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwitchSettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by open, replaced on each reopen, and null until the first call.
	 */
	private SwitchSettingsActivity screen;
	private GridView grid;

	/** Opens the screen from the Launcher's switch widget (page 0) or, with launcher false, through launch(Context). */
	private ActivityController<SwitchSettingsActivity> open(boolean launcher) {
		if (launcher) {
			Launcher l = Robolectric.buildActivity(Launcher.class).setup().get();
			ViewGroup items = ((CellLayout) l.getWorkspace().getChildAt(0)).getItemContainer();
			for (int i = 0; i < items.getChildCount(); i++) {
				// Only the item tagged MoboSwitchWidget is clicked, through its first child.
				if (items.getChildAt(i).getTag() instanceof MoboSwitchWidget) ((ViewGroup) items.getChildAt(i)).getChildAt(0).performClick();
			}
		} else {
			SwitchSettingsActivity.launch(app);
		}
		// Idling runs any activity start posted by the click or by launch before the started
		// intent is read.
		shadowOf(getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SwitchSettingsActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is returned so tests can pause, resume and destroy the screen.
		ActivityController<SwitchSettingsActivity> c = Robolectric.buildActivity(SwitchSettingsActivity.class, intent).setup();
		screen = c.get();
		grid = (GridView) screen.findViewById(R.id.drag_grid);
		return c;
	}

	/**
	 * Linear search over the adapter's items; an absent ID fails the test with its name.
	 */
	private int position(MoboSwitchID id) {
		for (int i = 0; i < grid.getCount(); i++) {
			if (((SwitchItem) grid.getItemAtPosition(i)).getSwitchId() == id) return i;
		}
		throw new AssertionError(id + " not in grid");
	}

	/** Presses the switch's cell with a finger for holdMillis, then lifts it. */
	private void press(MoboSwitchID id, long holdMillis) {
		// Grid children exist only for visible positions, so the adapter position is offset by the
		// first visible one; a cell scrolled out of view would be null here.
		View cell = grid.getChildAt(position(id) - grid.getFirstVisiblePosition());
		// The touch lands at the cell's centre, in the grid's own coordinates.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The hold time decides tap or long press: 20 ms is a tap, and 1000 ms is past Android's
		// long-press timeout, so the long-click fires while the finger is down.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Half a second of idling lets posted click handling and icon updates finish before any
		// assertion.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private int icon(MoboSwitchID id) {
		// The switch's view carries its icon ImageView as its tag, and the resource the drawable
		// was created from shows which icon is displayed.
		ImageView image = (ImageView) ((SwitchItem) grid.getItemAtPosition(position(id))).getView().getTag();
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Returns -1 for a setting that has not been written.
	 */
	private int system(String name) { return Settings.System.getInt(app.getContentResolver(), name, -1); }

	/** Taps a bar with the finger at the given fraction of its width. */
	private void slide(int barId, float fraction) {
		SeekBar bar = (SeekBar) screen.findViewById(barId);
		// A fraction of 0 touches the left edge and 1 the right edge; y is the bar's vertical
		// middle.
		float x = bar.getWidth() * fraction, y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// DOWN and UP at one point, 10 ms apart, make a tap that moves the bar's progress to that
		// point.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void widgetOpensScreenWhereTapsChangeSettingsAndLongPressOpensSystemScreen() {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Every setting starts in a known state, so each press below has exactly one expected
		// result.
		wifi.setWifiEnabled(false);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		BluetoothAdapter.getDefaultAdapter().disable();
		ContentResolver.setMasterSyncAutomatically(false);
		open(true);
		// The grid holds one cell for every MoboSwitchID value.
		assertEquals(MoboSwitchID.values().length, grid.getCount());
		assertEquals(R.drawable.ic_settings_wifi_off, icon(MoboSwitchID.WIFI));
		assertEquals(R.drawable.ic_settings_sound_on_inside, icon(MoboSwitchID.SOUND));

		press(MoboSwitchID.WIFI, 20);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(R.drawable.ic_settings_wifi_on_inside, icon(MoboSwitchID.WIFI));
		// The sound tap turns the normal ringer silent; the vibrate tap then moves silent to
		// vibrate.
		press(MoboSwitchID.SOUND, 20);
		assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
		assertEquals(R.drawable.ic_settings_sound_off, icon(MoboSwitchID.SOUND));
		press(MoboSwitchID.VIBRATE, 20);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
		assertEquals(R.drawable.ic_settings_vibrate_on_inside, icon(MoboSwitchID.VIBRATE));
		press(MoboSwitchID.BLUETOOTH, 20);
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
		assertEquals(R.drawable.ic_settings_bluetooth_on_inside, icon(MoboSwitchID.BLUETOOTH));
		press(MoboSwitchID.SYNC_ACCOUNT, 20);
		assertTrue(ContentResolver.getMasterSyncAutomatically());
		assertEquals(R.drawable.ic_settings_autosync_on_inside, icon(MoboSwitchID.SYNC_ACCOUNT));
		press(MoboSwitchID.ROTATION, 20);
		assertEquals(1, system(Settings.System.ACCELEROMETER_ROTATION));
		assertEquals(R.drawable.ic_settings_rotation_on_inside, icon(MoboSwitchID.ROTATION));
		// From API 17 an app may not write airplane mode: the tap opens the wireless settings.
		press(MoboSwitchID.FLIGHT_MODE, 20);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));

		// Long presses on Wi-Fi and Bluetooth open their system settings screens instead of
		// toggling.
		press(MoboSwitchID.WIFI, 1000);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		press(MoboSwitchID.BLUETOOTH, 1000);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void brightnessAndSleepStepThroughTheirCycles() {
		// 178 is not one of the manual steps, so the icon starts as the automatic one. The taps
		// then set 63, 127, 191 and 255 in manual mode, and the fifth returns to automatic mode
		// with 178.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 178);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 120000);
		open(false);
		assertEquals(R.drawable.ic_settings_bright_a_inside, icon(MoboSwitchID.BRIGHT));
		int[] levels = { 63, 127, 191, 255, 178 };
		int[] brightIcons = { R.drawable.ic_settings_bright_25_inside, R.drawable.ic_settings_bright_50_inside,
				R.drawable.ic_settings_bright_75_inside, R.drawable.ic_settings_bright_100_inside,
				R.drawable.ic_settings_bright_a_inside };
		for (int i = 0; i < levels.length; i++) {
			press(MoboSwitchID.BRIGHT, 20);
			assertEquals(levels[i], system(Settings.System.SCREEN_BRIGHTNESS));
			assertEquals(i == 4 ? Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC : Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
					system(Settings.System.SCREEN_BRIGHTNESS_MODE));
			// The screen's own window brightness follows each level scaled to 0..1; for example,
			// 127/255 is about 0.498.
			assertEquals(levels[i] / 255f, screen.getWindow().getAttributes().screenBrightness, 0.01f);
			assertEquals(brightIcons[i], icon(MoboSwitchID.BRIGHT));
		}
		// An unlisted timeout (2 min) goes to 3 min, then the cycle 3m, 5m, 10m, 15m, 15s, 30s, 1m, 3m.
		int[] timeouts = { 180000, 300000, 600000, 900000, 15000, 30000, 60000, 180000 };
		int[] sleepIcons = { R.drawable.ic_settings_sleep_3m_inside, R.drawable.ic_settings_sleep_5m_inside,
				R.drawable.ic_settings_sleep_10m_inside, R.drawable.ic_settings_sleep_15m_inside,
				R.drawable.ic_settings_sleep_15s_inside, R.drawable.ic_settings_sleep_30s_inside,
				R.drawable.ic_settings_sleep_1m_inside, R.drawable.ic_settings_sleep_3m_inside };
		// The sleep icon is checked only from the second step on.
		for (int i = 0; i < timeouts.length; i++) {
			press(MoboSwitchID.SLEEP, 20);
			assertEquals(timeouts[i], system(Settings.System.SCREEN_OFF_TIMEOUT));
			if (i > 0) assertEquals(sleepIcons[i], icon(MoboSwitchID.SLEEP));
		}
	}

	@Test
	public void savedOrderIsShownAndAnUnknownNameFallsBackToDeclaredOrder() {
		List<MoboSwitchID> reversed = new ArrayList<MoboSwitchID>(Arrays.asList(MoboSwitchID.values()));
		Collections.reverse(reversed);
		// The saved order sits under the prefix plus "-1", as enum names joined by commas.
		String key = MoboSwitchesFactory.SPF_ITEM_SWITCHES_LIST_PREFIX + "-1";
		app.getSharedPreferences(MoboSwitchesFactory.SPF_SWITCHES_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString(key, TextUtils.join(",", reversed)).commit();
		ActivityController<SwitchSettingsActivity> c = open(false);
		assertEquals(reversed, ((SwitchesDragGridView) grid).getAllSwitchIds());
		// Each screen is destroyed before the next open, so only one screen and its receivers
		// exist at a time.
		c.pause().stop().destroy();
		app.getSharedPreferences(MoboSwitchesFactory.SPF_SWITCHES_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString(key, "SLEEP,TORCH,WIFI").commit();
		ActivityController<SwitchSettingsActivity> unknown = open(false);
		assertEquals(Arrays.asList(MoboSwitchID.values()), ((SwitchesDragGridView) grid).getAllSwitchIds());
		unknown.pause().stop().destroy();

		// a partial order keeps its switches first and gets only the missing ones after it
		app.getSharedPreferences(MoboSwitchesFactory.SPF_SWITCHES_SETTINGS, Context.MODE_PRIVATE).edit()
				.putString(key, "SLEEP,WIFI").commit();
		open(false);
		List<MoboSwitchID> partial = new ArrayList<MoboSwitchID>(Arrays.asList(MoboSwitchID.SLEEP, MoboSwitchID.WIFI));
		// Expected: SLEEP and WIFI first, then every other ID in declared order.
		for (MoboSwitchID id : MoboSwitchID.values()) if (!partial.contains(id)) partial.add(id);
		assertEquals(partial, ((SwitchesDragGridView) grid).getAllSwitchIds());
	}

	/** Moving an item past two fixed neighbours leaves both fixed items where they were added. */
	@Test
	public void aMoveKeepsEveryFixedItemAtItsPlace() {
		// getView and inflateView do nothing, so only the adapter's list logic runs, with no views
		// built.
		DragGridAdapter adapter = new DragGridAdapter(app) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) { return null; }
		};
		List<DragGridItem> items = new ArrayList<DragGridItem>();
		for (int i = 0; i < 4; i++) {
			DragGridItem item = new DragGridItem(app) {
				@Override
				public void inflateView() {}
			};
			// Items 1 and 2 are fixed; items 0 and 3 can move.
			item.setCanMovePosition(i != 1 && i != 2);
			adapter.addItem(item);
			items.add(item);
		}
		// Moving 0 to 3 swaps the two movable items and leaves the fixed ones at indices 1 and 2,
		// giving [3, 1, 2, 0].
		assertTrue(adapter.moveItem(0, 3));
		assertEquals(Arrays.asList(items.get(3), items.get(1), items.get(2), items.get(0)), adapter.getAllItems());
	}

	@Test
	public void barsMoveVolumesAndBrightnessAndReceiversComeOffOnDestroy() {
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Ring and music start at 3 and brightness at 255, so each slide below changes its value.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		ActivityController<SwitchSettingsActivity> c = open(false);
		slide(R.id.widget_switch_phone, 0f);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
		slide(R.id.widget_switch_media, 1f);
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		slide(R.id.widget_switch_bright, 0.5f);
		int progress = ((SeekBar) screen.findViewById(R.id.widget_switch_bright)).getProgress();
		// A range instead of exactly 127 allows for how the bar maps a touch to progress; the
		// setting and the window brightness must match that progress.
		assertTrue(progress > 80 && progress < 180);
		assertEquals(progress, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(progress / 255f, screen.getWindow().getAttributes().screenBrightness, 0.01f);

		// brightness set elsewhere while the screen is away is what the bar shows on return
		c.pause();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 40);
		// The resumed screen must read brightness 40 back from the settings, not keep the value
		// its bar showed before the pause.
		c.resume();
		shadowOf(getMainLooper()).idle();
		assertEquals(40, system(Settings.System.SCREEN_BRIGHTNESS));
		assertEquals(40, ((SeekBar) screen.findViewById(R.id.widget_switch_bright)).getProgress());

		// Twelve receivers are registered while the screen is open, and destroy must remove every
		// one of them.
		assertEquals(12, ownReceivers());
		c.pause().stop().destroy();
		assertEquals(0, ownReceivers());
	}

	/** Receivers of the switches and of the screen still registered. */
	private int ownReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// The "com.bramevan.android.switch" prefix matches classes in both the switches and
			// switchwidget packages.
			if (w.getBroadcastReceiver().getClass().getName().startsWith("com.bramevan.android.switch")) n++;
		}
		return n;
	}
}
