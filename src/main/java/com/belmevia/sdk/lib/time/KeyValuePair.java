/*
 * Holds a key and its value in final fields; the constructor keeps the given references as they
 * are.
 */
package com.belmevia.sdk.lib.time;

/**
 * A key and its value.
 */
public class KeyValuePair<K, V> {
	public final K key;
	public final V value;

	public KeyValuePair(K key, V value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public String toString() {
		// Null parts print as "null", e.g. key "a" with value 1 gives "a=1".
		return key + "=" + value;
	}
}
