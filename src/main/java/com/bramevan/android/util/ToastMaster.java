/*
 * Shows toasts through the application context and drops a repeat of the last message while it is
 * still inside its display window. makeText keeps the last text in a soft reference and the time
 * it was last shown, and isLastMessage both compares against that text and replaces it when the
 * text differs.
 */
package com.bramevan.android.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import java.lang.ref.SoftReference;

/**
 * Toast制作工具
 */
public final class ToastMaster {
	/**
	 * Held softly, so the GC may clear it, after which the next message counts as new and is
	 * shown.
	 */
	private static SoftReference<String> softRef_LastMessage;
	private static long lastTime;

	/**
	 * 构造
	 */
	private ToastMaster() {
	}
	/**
	 * Resolves the string resource and forwards it; any exception, such as an unknown id, is
	 * swallowed and nothing is shown.
	 */
	public static final void makeText(Context context, int resid, int duration) {
		Context curContext = context.getApplicationContext();
		try {
			String message = curContext.getResources().getString(resid);
			makeText(curContext, message, duration);
		} catch (Exception e) {
		}
	}

	public static final void makeText(Context context, String message, int duration) {

		if (TextUtils.isEmpty(message))
			return;

		Context curContext = context.getApplicationContext();

		// The window is 3500 ms for LENGTH_LONG and 2000 ms for any other duration.
		long delayProcessTime = (duration == Toast.LENGTH_LONG) ? 3500 : 2000;

		// 有和上次相同内容的显示信息，比较时间
		if (isLastMessage(message)) {
			long now = System.currentTimeMillis();
			long delt = now - lastTime;
			// For a repeated LENGTH_LONG message, 3000 ms after the last showing is suppressed and
			// 4000 ms is shown; lastTime moves only when a toast is actually shown.
			if (delt > delayProcessTime) {
				Toast.makeText(curContext, message, duration).show();
				lastTime = now;
			}
		}
		// 内容不一样，直接显示
		else {
			Toast.makeText(curContext, message, duration).show();
			lastTime = System.currentTimeMillis();
		}

	}

	/**
	 * 当前消息是否与上次显示的内容相同
	 * 
	 * @param aNewMessage
	 */
	private static final boolean isLastMessage(String aNewMessage) {
		boolean sameMessage = false;

		if (softRef_LastMessage != null && softRef_LastMessage.get() != null) {
			String lastMessage = softRef_LastMessage.get();
			// The match ignores case, so "Saved" repeats "saved".
			sameMessage = lastMessage.equalsIgnoreCase(aNewMessage);
		}

		if (!sameMessage) {
			if (softRef_LastMessage != null)
				softRef_LastMessage.clear();
			softRef_LastMessage = new SoftReference<String>(aNewMessage);
		}

		return sameMessage;
	}
}
