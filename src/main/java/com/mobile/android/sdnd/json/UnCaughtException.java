package com.mobile.android.sdnd.json;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;

/**
 * Crash handler of the kiosk screens: logs the crash with the screen it came from, then hands it
 * to the handler the system had installed.
 */
public class UnCaughtException implements Thread.UncaughtExceptionHandler {
	private static final Thread.UncaughtExceptionHandler SYSTEM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
	private final Context _context;

	public UnCaughtException(Context context) {
		_context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Ln.e("UnCaughtException", "uncaught in %s on %s: %s", _context.getClass().getName(), thread.getName(), android.util.Log.getStackTraceString(ex));
		if (SYSTEM_HANDLER != null && !(SYSTEM_HANDLER instanceof UnCaughtException))
			SYSTEM_HANDLER.uncaughtException(thread, ex);
	}
}
