/*
 * Robolectric tests of AboutDesktop opened from its menu entry. StandInRule supplies the menu
 * intent and a server whose update answer comes from releases.properties. Each test rewrites the
 * latest versionCode in that file, clicks the check button and waits for the result. The outcomes
 * checked are an update dialog whose OK opens the market page, no dialog after the screen is
 * destroyed, an activity-not-found toast when no market app exists, a toast that the version is
 * newest, and a network toast once the server is stopped.
 */
package com.bramevan.android;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import standin.StandInServer;

import static com.bramevan.android.StandInRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Menu -> About: the version, and the update check against the stand-in server's latest release. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AboutDesktopTest {
	/**
	 * The rule gives each test a server and its data folder and provides openMenuItem and waitFor.
	 */
	@Rule
	public StandInRule standIn = new StandInRule();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Besides opening the screen, the helper checks that the menu item targets AboutDesktop.
	 */
	private AboutDesktop openFromMenu() {
		Intent intent = StandInRule.openMenuItem(R.string.menu_about);
		assertEquals(AboutDesktop.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(AboutDesktop.class, intent).setup().get();
	}

	private static void checkUpdate(AboutDesktop about) {
		ArrayList<View> buttons = new ArrayList<View>();
		// The button is found by its label text; a missing label leaves the list empty and get(0)
		// throws.
		about.getWindow().getDecorView().findViewsWithText(buttons, about.getString(R.string.check_version), View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
	}

	/** Sets the latest release the stand-in server knows. */
	private void latestRelease(int versionCode) throws Exception {
		Path releases = standIn.data.resolve("releases.properties");
		// The regex swaps only the number. For example, "BrameVan.versionCode=12" becomes
		// "BrameVan.versionCode=20", and the rest of the file stays as it was.
		Files.writeString(releases, Files.readString(releases).replaceAll("BrameVan.versionCode=\\d+", "BrameVan.versionCode=" + versionCode));
	}

	@Test
	public void aNewerReleaseOffersTheUpdateAndOkOpensTheMarket() throws Exception {
		AboutDesktop about = openFromMenu();
		assertEquals(about.getString(R.string.version) + " 1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		latestRelease(20);
		checkUpdate(about);
		// The check answers off the click, so the test waits for the dialog instead of asserting
		// right away.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		// The app sends its own version as "version". Here that is "10", below the release's 20,
		// which is why the update is offered.
		assertEquals("10", standIn.server.lastParams(StandInServer.UPDATE_PATH).get("version"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.str_apk_update_title), shadowOf(dialog).getTitle().toString());
		// The message begins with the release description the server sent.
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("New: nearby apps"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> shadowOf(about).peekNextStartedActivity() != null));
		// The market Uri is built from the app's package name.
		assertEquals("market://details?id=com.bramevan.android", shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void anAnswerAfterTheScreenIsGoneShowsNothingAndOkWithNoMarketAppToasts() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the check runs at the click, its answer waits on the looper
		latestRelease(20);
		ActivityController<AboutDesktop> gone = Robolectric.buildActivity(AboutDesktop.class,
				StandInRule.openMenuItem(R.string.menu_about)).setup();
		checkUpdate(gone.get());
		// The activity is destroyed while the answer still waits on the main looper, so the idle
		// below delivers it to a finished screen.
		gone.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		checkUpdate(openFromMenu());
		shadowOf(Looper.getMainLooper()).idle();
		// With checkActivities on, starting an activity that nothing resolves throws
		// ActivityNotFoundException, which the screen turns into the toast checked below.
		shadowOf(app).checkActivities(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.activity_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNewerReleaseOrNoServerGivesTheirToasts() throws Exception {
		AboutDesktop about = openFromMenu();
		// Version 9 is not above the sent version, so the answer is the newest-version toast and
		// no dialog.
		latestRelease(9);
		checkUpdate(about);
		String newest = app.getString(R.string.already_the_newVersion);
		assertTrue(waitFor(() -> newest.equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());

		// With the server stopped the request fails, and the screen shows the setnetwork toast.
		standIn.server.stop();
		checkUpdate(about); // the button takes a second check once the first has ended
		String network = app.getString(R.string.setnetwork);
		assertTrue(waitFor(() -> network.equals(ShadowToast.getTextOfLatestToast())));
	}
}
