/*
 * Stand-in for the Flurry analytics agent (com.flurry.android.FlurryAgent; analytics service, not
 * rebuilt). Nothing is sent anywhere: sessions and events are only written to the device log
 * while logging is enabled.
 */
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private static boolean logEnabled = false;
	private static boolean logEvents = false;
	private static int logLevel = Log.WARN;
	private static String apiKey;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setLogEvents(boolean enabled) {
		logEvents = enabled;
	}

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * Empty body: the flag is ignored, whereas the real agent uses it to decide whether to report
	 * the device location.
	 */
	public static void setReportLocation(boolean report) {
	}

	public static void init(Context context, String key) {
		apiKey = key;
		log("init: " + key);
	}

	public static void onStartSession(Context context, String key) {
		log("session started: " + key);
	}

	public static void onEndSession(Context context) {
		log("session ended: " + apiKey);
	}

	public static void onEvent(String eventId) {
		if (logEvents) {
			log("event: " + eventId);
		}
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		if (logEvents) {
			log("event: " + eventId + " " + parameters);
		}
	}

	public static void onError(String errorId, String message, String errorClass) {
		log("error: " + errorId + " " + message + " " + errorClass);
	}

	private static void log(String text) {
		if (logEnabled) {
			Log.println(logLevel, TAG, text);
		}
	}
}
