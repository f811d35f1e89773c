/*
 * One process-wide registry maps each activity to its window's decor view. get creates the single
 * instance lazily under the class lock and does not use its context; addWindow and removeWindow
 * lock on that instance.
 */
package com.belmevia.sdk.pub.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the windows (activity decor views) open in debug builds, by activity.
 */
public class ViewServer {

	private static ViewServer __instance;

	private final Map<Activity, View> _windows = new HashMap<Activity, View>();

	public static synchronized ViewServer get(Context context) {
		if (__instance == null) {
			__instance = new ViewServer();
		}
		return __instance;
	}

	public synchronized void addWindow(Activity activity) {
		// The activity must already have a window. Adding the same activity again replaces its
		// stored view.
		_windows.put(activity, activity.getWindow().getDecorView());
	}

	public synchronized void removeWindow(Activity activity) {
		_windows.remove(activity);
	}
}
