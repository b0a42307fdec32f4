/*
 * Stand-in for the "downex" download library's FileUtil (com.unicorn.downex.utils), which is not
 * served by any public registry. Written from the calls in versionupdate/DownLoadUtil and
 * UpdateManager: a download's key is derived from its url.
 */
package com.unicorn.downex.utils;

import java.security.MessageDigest;

public class FileUtil {
	/** The download key of a url: the MD5 of the url in hex (the file is saved as <key>.apk). */
	public static String getFileKey(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(url).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return Integer.toHexString(String.valueOf(url).hashCode());
		}
	}
}
