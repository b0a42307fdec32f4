/*
 * Stand-in for the "downex" download library's Downloader (com.unicorn.downex.core), which is not
 * served by any public registry. Written from the calls in versionupdate/DownLoadUtil: downloads
 * over HttpURLConnection on their own threads, saves each as dir/<key>.apk, and a monitor posts a
 * DownloadMessage.ProgressMessageList to the registered Handlers every few seconds.
 * Statuses: 2 downloading, 4 done, 401 connection lost / 405 server busy (resume after
 * retryAfter ms; after MAX_RETRIES it fails), 3 failed.
 */
package com.unicorn.downex.core;

import android.os.Handler;
import android.util.Log;

import com.unicorn.downex.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class Downloader {
	public static final int STATUS_DOWNLOADING = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_SUCCESS = 4;
	public static final int STATUS_RETRY = 401;
	public static final int STATUS_SERVER_BUSY = 405;
	static final long RETRY_AFTER = 3000;
	static final int MAX_RETRIES = 3;
	private static final String TAG = "Downloader";
	private static Downloader sInstance;

	private final Map<String, Task> mTasks = new LinkedHashMap<String, Task>();
	private final List<Handler> mWatchers = new CopyOnWriteArrayList<Handler>();
	private Timer mMonitor;

	public static synchronized Downloader getInstance() {
		if (sInstance == null) sInstance = new Downloader();
		return sInstance;
	}

	/** Starts url afresh into dir; refused while the same url is already downloading. */
	public synchronized DownloadMessage.BooleanMessage start(String url, String dir) {
		return begin(url, dir, false);
	}

	/** Continues url from the part already saved in dir (after pause or a retry status). */
	public synchronized void resume(String url, String dir) {
		begin(url, dir, true);
	}

	/** Cancels url's download and deletes what was saved of it. */
	public synchronized void stop(String url) {
		Task t = mTasks.remove(FileUtil.getFileKey(url));
		if (t != null) {
			t.cancelled = true;
			t.part.delete();
		}
	}

	/** Halts the download of key, keeping its part for resume. */
	public synchronized void pause(String key) {
		Task t = mTasks.get(key);
		if (t != null) t.cancelled = true;
	}

	public synchronized void startMonitor(int seconds) {
		stopMonitor();
		long period = Math.max(1, seconds) * 1000L;
		mMonitor = new Timer("downex-monitor", true);
		mMonitor.schedule(new TimerTask() {
			public void run() {
				report();
			}
		}, period, period);
	}

	public synchronized void stopMonitor() {
		if (mMonitor != null) {
			mMonitor.cancel();
			mMonitor = null;
		}
	}

	public void registerWatcher(Handler handler) {
		if (handler != null && !mWatchers.contains(handler)) mWatchers.add(handler);
	}

	public void unRegisterWatcher(Handler handler) {
		mWatchers.remove(handler);
	}

	private DownloadMessage.BooleanMessage begin(String url, String dir, boolean keepPart) {
		String key = FileUtil.getFileKey(url);
		Task old = mTasks.get(key);
		if (old != null && old.running) {
			return new DownloadMessage.BooleanMessage(false, "already downloading " + key);
		}
		Task t = new Task(url, key, new File(dir), keepPart && old != null ? old.retries : 0);
		if (!keepPart) t.part.delete();
		mTasks.put(key, t);
		new Thread(t, "downex-" + key).start();
		return new DownloadMessage.BooleanMessage(true, key);
	}

	/** One monitor tick: what each download has to say; finished ones leave the table. */
	void report() {
		DownloadMessage.ProgressMessageList list = new DownloadMessage.ProgressMessageList();
		synchronized (this) {
			for (Iterator<Task> it = mTasks.values().iterator(); it.hasNext();) {
				DownloadMessage.ProgressMessage m = it.next().poll();
				if (m == null) continue;
				list.add(m);
				if (m.status == STATUS_SUCCESS || m.status == STATUS_FAILED) it.remove();
			}
		}
		if (list.isEmpty()) return;
		for (Handler h : mWatchers) {
			h.sendMessage(h.obtainMessage(0, list));
		}
	}

	static class Task implements Runnable {
		final String url, key;
		final File dir, part;
		volatile boolean running = true, cancelled, reported;
		volatile int status = STATUS_DOWNLOADING;
		volatile long total = -1, current, retryAfter;
		int retries;

		Task(String url, String key, File dir, int retries) {
			this.url = url;
			this.key = key;
			this.dir = dir;
			this.retries = retries;
			this.part = new File(dir, key + ".apk.part");
		}

		/** The message for this tick, or null while there is nothing to tell. */
		DownloadMessage.ProgressMessage poll() {
			int s = status;
			if (cancelled || reported || (s == STATUS_DOWNLOADING && total <= 0)) return null;
			if (s != STATUS_DOWNLOADING) reported = true;
			return new DownloadMessage.ProgressMessage(key, s, total, current, retryAfter);
		}

		public void run() {
			HttpURLConnection conn = null;
			try {
				dir.mkdirs();
				long have = part.length();
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(15000);
				if (have > 0) conn.setRequestProperty("Range", "bytes=" + have + "-");
				int code = conn.getResponseCode();
				if (code == 503) {
					String after = conn.getHeaderField("Retry-After");
					retry(STATUS_SERVER_BUSY, after != null && after.matches("\\d+") ? Long.parseLong(after) * 1000 : RETRY_AFTER);
					return;
				}
				if (code != 200 && code != 206) {
					fail("HTTP " + code);
					return;
				}
				if (code == 200) have = 0;
				long length = conn.getContentLengthLong();
				current = have;
				total = length < 0 ? -1 : have + length;
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part, code == 206);
				try {
					byte[] buf = new byte[8192];
					int n;
					while (!cancelled && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						current += n;
					}
				} finally {
					out.close();
					in.close();
				}
				if (cancelled) return;
				if (total > 0 && current < total) throw new IOException("connection closed at " + current + " of " + total);
				File target = new File(dir, key + ".apk");
				target.delete();
				if (!part.renameTo(target)) {
					fail("cannot rename to " + target);
					return;
				}
				total = current;
				status = STATUS_SUCCESS;
			} catch (IOException e) {
				Log.w(TAG, key + ": " + e);
				retry(STATUS_RETRY, RETRY_AFTER);
			} finally {
				if (conn != null) conn.disconnect();
				running = false;
			}
		}

		private void retry(int retryStatus, long after) {
			if (++retries > MAX_RETRIES) {
				fail("gave up after " + MAX_RETRIES + " retries");
				return;
			}
			retryAfter = after;
			status = retryStatus;
		}

		private void fail(String why) {
			Log.w(TAG, key + " failed: " + why);
			status = STATUS_FAILED;
		}
	}
}
