package com.belmevia.sdk.pub.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map that keeps at most a fixed number of entries and drops the oldest inserted one beyond it.
 */
public class Cache<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = 1L;

	private final int _cacheSize;

	public Cache(int cacheSize) {
		super(cacheSize + 1);
		_cacheSize = cacheSize;
	}

	public int getCacheSize() {
		return _cacheSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > _cacheSize;
	}
}
