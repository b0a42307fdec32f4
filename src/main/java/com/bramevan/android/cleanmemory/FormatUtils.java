package com.bramevan.android.cleanmemory;

import java.util.Locale;

/**
 * Turns a byte count into a short size text such as "12.5 MB".
 */
public class FormatUtils {
	private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

	public static String getReadableSize(long bytes) {
		// Below 1024, whole bytes with no decimal.
		if (bytes < 1024) {
			return bytes + " " + UNITS[0];
		}
		double size = bytes;
		int unit = 0;
		// Stops at TB; 1536 gives "1.5 KB", and Locale.US keeps the decimal point.
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", size, UNITS[unit]);
	}
}
