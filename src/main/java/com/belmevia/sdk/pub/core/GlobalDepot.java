package com.belmevia.sdk.pub.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide values handed between screens, e.g. the path of the last photo taken.
 */
public class GlobalDepot {

	public static final String KEY_LAST_PHOTO = "GlobalDepot.lastPhoto";

	private static final Map<String, Object> __values = new HashMap<String, Object>();

	public static synchronized void put(String key, Object value) {
		__values.put(key, value);
	}

	public static synchronized Object get(String key) {
		return __values.get(key);
	}
}
