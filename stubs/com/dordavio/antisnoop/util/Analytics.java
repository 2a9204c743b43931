package com.dordavio.antisnoop.util;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: it logs each screen view and
 * event it is handed. The context may be null.
 */
public class Analytics {

	private static final String TAG = "Analytics";

	public static void trackScreen(Context context, String screen) {
		Log.i(TAG, "screen " + screen);
	}

	public static void trackEvent(Context context, String category, String action, String label, Long value) {
		Log.i(TAG, "event " + category + " " + action + " " + label + " " + value);
	}
}
