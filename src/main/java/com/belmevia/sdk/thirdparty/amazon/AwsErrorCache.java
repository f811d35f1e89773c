package com.belmevia.sdk.thirdparty.amazon;

import java.util.HashMap;
import java.util.Map;

/**
 * Media keys whose transfer failed, with their error codes; cleared when the connection changes.
 */
public class AwsErrorCache {

	private static final AwsErrorCache __instance = new AwsErrorCache();

	private final Map<String, Integer> errors = new HashMap<String, Integer>();

	public static AwsErrorCache instance() {
		return __instance;
	}

	public synchronized void clear() {
		errors.clear();
	}
}
