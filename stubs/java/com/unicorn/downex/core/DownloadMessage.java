/*
 * Stand-in for the "downex" download library's message types (com.unicorn.downex.core), which
 * are not served by any public registry. Written from versionupdate/DownLoadUtil's reads.
 */
package com.unicorn.downex.core;

import java.util.ArrayList;

public class DownloadMessage {
	/** Answer of Downloader.start: whether the download was started, and why not. */
	public static class BooleanMessage {
		public final boolean value;
		public final String message;

		public BooleanMessage(boolean value, String message) {
			this.value = value;
			this.message = message;
		}
	}

	/** State of one download: status 2 downloading, 4 done, 401/405 retry after retryAfter ms, else failed. */
	public static class ProgressMessage {
		public final String key;
		public final int status;
		public final long totalBytes;
		public final long currentBytes;
		public final long retryAfter;

		public ProgressMessage(String key, int status, long totalBytes, long currentBytes, long retryAfter) {
			this.key = key;
			this.status = status;
			this.totalBytes = totalBytes;
			this.currentBytes = currentBytes;
			this.retryAfter = retryAfter;
		}
	}

	/** The states of all watched downloads at one monitor tick. */
	public static class ProgressMessageList extends ArrayList<ProgressMessage> {
	}
}
