package com.telnevex.util;

import com.belmevia.lib.androidlog.Ln;

/**
 * Static log calls of the SIP/RTP classes, written through Ln.
 */
public class LOG {

	public static void d(String tag, String msg) {
		Ln.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Ln.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Ln.e(tag, msg);
	}
}
