package com.bramevan.android;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Box blur run twice in each direction, which comes close to a gaussian blur.
 */
public class Blur {

	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// Works on an ARGB_8888 copy, so the caller's bitmap is never changed, even when radius is
		// below 1.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		for (int pass = 0; pass < 2; pass++) {
			// A horizontal pass goes from pix into tmp, then a vertical pass goes back into pix,
			// so pix holds the result after each round.
			boxBlur(pix, tmp, w, h, radius, 1, w);
			boxBlur(tmp, pix, h, w, radius, w, 1);
		}
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Blurs each of the lines lines of length len; step walks along a line, lineStep between lines.
	 */
	private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is cut at the line ends and n counts only pixels inside it; with
				// radius 2 at i = 0, 3 pixels are averaged.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int c = in[base + k * step];
					a += c >>> 24;
					red += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				out[base + i * step] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
