package com.bramevan.android;

import java.lang.ref.SoftReference;

/**
 * A per-thread value held through a soft reference, rebuilt by initialValue() once collected.
 */
abstract class SoftReferenceThreadLocal<T> {
	/**
	 * Each thread sees only its own value.
	 */
	private final ThreadLocal<SoftReference<T>> mThreadLocal = new ThreadLocal<SoftReference<T>>();

	protected abstract T initialValue();

	public void set(T t) {
		mThreadLocal.set(new SoftReference<T>(t));
	}

	public T get() {
		SoftReference<T> reference = mThreadLocal.get();
		// A cleared soft reference and a thread that never set one both read as null and are
		// rebuilt.
		T obj = reference == null ? null : reference.get();
		if (obj == null) {
			obj = initialValue();
			set(obj);
		}
		return obj;
	}
}
