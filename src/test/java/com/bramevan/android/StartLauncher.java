/*
 * Starts the Launcher activity under Robolectric with native graphics on a 360x640 dp xhdpi
 * screen. It paints a solid-colour wallpaper bitmap, renders the window's decor view on top of it
 * and saves the result as a PNG. It then prints every workspace page's items with cell, span and
 * name. The only assertion is that at least one page exists.
 */
package com.bramevan.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The start: Robolectric, the host, builds the Launcher; the picture of its window goes to
 * target/launcher-page0.png and each page's items are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

	@Test
	public void start() throws Exception {
		// The device's wallpaper, which the system draws behind the launcher's window.
		Bitmap wallpaper = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		// 720x1280 px is 360x640 dp at xhdpi's density of 2, so the wallpaper fills the whole
		// picture.
		wallpaper.eraseColor(Color.rgb(30, 60, 90));
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		View root = launcher.getWindow().getDecorView();
		// The decor view's size is known only after setup() has laid it out, so the bitmap is
		// created here and not earlier.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawBitmap(wallpaper, 0, 0, null);
		root.draw(canvas);
		FileOutputStream out = new FileOutputStream("target/launcher-page0.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Workspace workspace = launcher.getWorkspace();
		for (int page = 0; page < workspace.getChildCount(); page++) {
			ViewGroup items = ((CellLayout) workspace.getChildAt(page)).getItemContainer();
			System.out.println("page " + page + ": " + items.getChildCount() + " items");
			for (int i = 0; i < items.getChildCount(); i++) {
				ItemInfo info = (ItemInfo) items.getChildAt(i).getTag();
				// Widgets print their class name; other items print their title, and
				// String.valueOf turns a null title into "null".
				String name = info instanceof CmaWidgetInfo ? info.getClass().getSimpleName() : String.valueOf(info.title);
				System.out.println("  (" + info.cellX + "," + info.cellY + ") " + info.spanX + "x" + info.spanY + " " + name);
			}
		}
		assertTrue(workspace.getChildCount() > 0);
	}
}
