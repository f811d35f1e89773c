/*
 * One shared, synchronized uid-to-string map that evicts the least recently used entry once it
 * holds more than 100.
 */
package com.belmevia.sdk.thirdparty.gcm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values stored per push sender uid, the oldest dropped beyond 100 entries.
 */
public class PushUidCache {

	private static final int MAX_SIZE = 100;

	private static final PushUidCache __instance = new PushUidCache();

	/**
	 * The true flag orders entries by access, so a get refreshes an entry and the eldest is the
	 * least recently used one.
	 */
	private final Map<String, String> cache = new LinkedHashMap<String, String>(16, 0.75f, true) {
		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
			return size() > MAX_SIZE;
		}
	};

	public static PushUidCache instance() {
		return __instance;
	}

	public synchronized String get(String uid) {
		return cache.get(uid);
	}

	public synchronized void put(String uid, String value) {
		cache.put(uid, value);
	}
}
