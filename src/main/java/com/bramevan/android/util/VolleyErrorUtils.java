/*
 * Maps a Volley failure to a user message, checking in a fixed order: timeout first, then network
 * failure or no connectivity, then a server error with an HTTP status, and a generic message for
 * anything else.
 */
package com.bramevan.android.util;

import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bramevan.android.R;

/**
 * Turns a Volley failure into a message for the user.
 */
public class VolleyErrorUtils {
	public static String getMessage(VolleyError error, Context context) {
		// Timeout is checked first, so a TimeoutError gets the timeout text even while the device
		// is offline.
		if (error instanceof TimeoutError) {
			return context.getString(R.string.nework_timeout);
		}
		// Without connectivity, any remaining error, including a ServerError, is reported as a
		// network problem.
		if (error instanceof NetworkError || !Utils.isNetworkAvailable(context)) {
			// NoConnectionError is a NetworkError
			return context.getString(R.string.network_exception);
		}
		if (error instanceof ServerError && error.networkResponse != null) {
			// For example, a ServerError with status 503 gives the generic_error text followed by
			// " (503)".
			return context.getString(R.string.generic_error) + " (" + error.networkResponse.statusCode + ")";
		}
		return context.getString(R.string.generic_error);
	}
}
