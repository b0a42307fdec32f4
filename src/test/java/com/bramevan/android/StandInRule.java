package com.bramevan.android;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevan.android.config.ServerConfig;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * One test's stand-in server (stubs/server) on a copy of its data: ServerConfig's URLs and the
 * geocoder's host (http proxy) point at it; all is put back afterwards.
 */
public class StandInRule extends ExternalResource {
	/**
	 * Plain http requests use these proxy properties, which is how the geocoder's host reaches the
	 * server.
	 */
	private static final String[] PROPS = { "http.proxyHost", "http.proxyPort" };
	public StandInServer server;
	/** The data copy this test's server reads; a test may change it. */
	public Path data;
	private Path dir;
	/**
	 * The previous ServerConfig URLs, put back in after().
	 */
	private final String[] urls = new String[3];
	/**
	 * The previous property values; a null means the property was unset, so after() clears it
	 * instead of setting it.
	 */
	private final String[] props = new String[PROPS.length];

	@Override
	protected void before() throws IOException {
		dir = Files.createTempDirectory("standin");
		data = dir.resolve("data");
		Path from = Paths.get("stubs/server/data");
		// Files.walk lists the root first and each directory before its contents, so every
		// directory is copied before the files that go into it.
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.copy(f, data.resolve(from.relativize(f).toString()));
			}
		}
		// The server reads a copy, so a test's changes never reach stubs/server/data; its store is
		// a separate directory beside the data.
		server = StandInServer.start(data, dir.resolve("store"));
		urls[0] = ServerConfig.BRAMEVAN_UPDATE_URL;
		urls[1] = ServerConfig.URL_FEEDBACK;
		urls[2] = ServerConfig.URL_NEARBY;
		ServerConfig.BRAMEVAN_UPDATE_URL = server.baseUrl() + StandInServer.UPDATE_PATH;
		ServerConfig.URL_FEEDBACK = server.baseUrl() + StandInServer.FEEDBACK_PATH;
		ServerConfig.URL_NEARBY = server.baseUrl() + StandInServer.NEARBY_PATH;
		// Host and port line up with PROPS by index.
		String[] values = { "127.0.0.1", String.valueOf(server.port()) };
		for (int i = 0; i < PROPS.length; i++) {
			props[i] = System.getProperty(PROPS[i]);
			System.setProperty(PROPS[i], values[i]);
		}
	}

	@Override
	protected void after() {
		server.stop();
		ServerConfig.BRAMEVAN_UPDATE_URL = urls[0];
		ServerConfig.URL_FEEDBACK = urls[1];
		ServerConfig.URL_NEARBY = urls[2];
		for (int i = 0; i < PROPS.length; i++) {
			if (props[i] == null) System.clearProperty(PROPS[i]); else System.setProperty(PROPS[i], props[i]);
		}
		try (Stream<Path> files = Files.walk(dir)) {
			// Reverse order deletes files before their directories, since only an empty directory
			// can be deleted; failed deletes are ignored.
			files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
		} catch (IOException e) {
			// a temp dir left behind
		}
	}

	/** Lets the main looper run on in 20 ms steps until done is true, at most 10 s. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 500 steps of 20 ms give the 10 s limit; idleFor moves the looper's clock, and the sleep
		// gives other threads real time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// Returns false on timeout; callers here ignore it and rely on the assertion that follows.
		return done.getAsBoolean();
	}

	/** Starts the Launcher, opens its menu with the menu key, clicks the item titled textRes and returns the intent it started. */
	public static Intent openMenuItem(int textRes) {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) launcher.findViewById(R.id.menu_listview);
		String title = launcher.getString(textRes);
		// Only rows that are laid out are searched, and rows without an itemText view are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			TextView text = (TextView) item.findViewById(R.id.itemText);
			if (text != null && title.equals(text.getText().toString())) {
				int position = list.getPositionForView(item);
				list.performItemClick(item, position, list.getItemIdAtPosition(position));
				// The first activity started after the click.
				return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			}
		}
		throw new AssertionError("no menu item " + title);
	}
}
