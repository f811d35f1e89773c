/*
 * Every level goes through log, which does nothing while the shared enabled flag is off, takes a
 * leading Throwable out of the arguments, formats the text and writes one Log.println entry.
 */
package com.belmevia.lib.androidlog;

import android.util.Log;

/**
 * Static logger over android.util.Log: formats the message with its arguments
 * (String.format) and writes it under the given tag while logging is enabled.
 */
public class Ln {
	private static boolean enabled = true;

	public static void enableLogging(boolean enable) {
		enabled = enable;
	}

	public static void d(String tag, Object msg, Object... args) {
		log(Log.DEBUG, tag, msg, args);
	}

	public static void i(String tag, Object msg, Object... args) {
		log(Log.INFO, tag, msg, args);
	}

	public static void w(String tag, Object msg, Object... args) {
		log(Log.WARN, tag, msg, args);
	}

	public static void e(String tag, Object msg, Object... args) {
		log(Log.ERROR, tag, msg, args);
	}

	/** Native and RTP traces. */
	public static void x(String tag, Object msg, Object... args) {
		log(Log.VERBOSE, tag, msg, args);
	}

	private static void log(int priority, String tag, Object msg, Object... args) {
		if (!enabled) {
			return;
		}
		Throwable error = null;
		// A Throwable in place of the message shifts the arguments: e(tag, ex, "failed %s", id)
		// logs "failed <id>" followed by the stack trace.
		if (msg instanceof Throwable) {
			error = (Throwable) msg;
			msg = (args.length > 0) ? args[0] : "";
			args = (args.length > 0) ? java.util.Arrays.copyOfRange(args, 1, args.length) : args;
		}
		String text;
		// An Object[] message is printed with Arrays.toString, and its format arguments are
		// ignored.
		if (msg instanceof Object[]) {
			text = java.util.Arrays.toString((Object[]) msg);
		} else {
			text = String.valueOf(msg);
			if (args.length > 0) {
				try {
					// Formatting runs only when there are arguments, so a message on its own may
					// contain '%'; a bad pattern leaves the text unformatted.
					text = String.format(text, args);
				} catch (Exception e) {
					// logged verbatim
				}
			}
		}
		if (error != null) {
			text = text + "\n" + Log.getStackTraceString(error);
		}
		Log.println(priority, tag, text);
	}
}
