/*
 * A process-wide holder for one Volley RequestQueue and one ImageLoader built on it. Callers reach
 * both through getInstance.
 */
package com.bramevan.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue and its image loader (icons kept in a small memory cache).
 */
public class VolleyManager {
	/**
	 * Built once on first use and kept for the life of the process.
	 */
	private static VolleyManager sInstance;
	private final RequestQueue mQueue;
	private final ImageLoader mImageLoader;

	private VolleyManager(Context context) {
		// The queue is built from the application context that getInstance passes in, so it does
		// not keep an Activity alive.
		mQueue = Volley.newRequestQueue(context);
		// The cache limit is 2,097,152 bytes, counted through sizeOf. For example, 96x96 ARGB_8888
		// icons of 36,864 bytes each fit about 56 at a time before the least recently used is
		// evicted.
		mImageLoader = new ImageLoader(mQueue, new BitmapLruCache(2 * 1024 * 1024));
	}

	/**
	 * synchronized, so two threads calling at once still build a single queue.
	 */
	public static synchronized VolleyManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new VolleyManager(context.getApplicationContext());
		}
		return sInstance;
	}

	public <T> Request<T> addJsonRequestToQueue(Request<T> request) {
		return mQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	private static class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
		BitmapLruCache(int maxBytes) {
			super(maxBytes);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Sizes are counted in bytes so the limit passed to the constructor is a byte budget,
			// not an entry count.
			return value.getByteCount();
		}

		@Override
		public Bitmap getBitmap(String url) {
			// ImageLoader's cache keys, built from the request URL, map straight onto the LRU
			// keys.
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
