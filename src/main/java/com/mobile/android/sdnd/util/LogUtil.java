/*
 * Debug and error lines go through Ln under the single tag c2app. The varargs form passes the
 * format and its arguments on unformatted.
 */
package com.mobile.android.sdnd.util;

import com.belmevia.lib.androidlog.Ln;

/**
 * Log lines of the SDK sample screens.
 */
public class LogUtil {
	private static final String TAG = "c2app";

	public static void postLog(String msg) {
		Ln.d(TAG, msg);
	}

	public static void postLog(String fmt, Object... args) {
		Ln.d(TAG, fmt, args);
	}

	public static void postError(String msg) {
		Ln.e(TAG, msg);
	}
}
