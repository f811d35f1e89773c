/*
 * Hands out a random UUID key for each registered object and keeps the object only through a soft
 * reference in a static map, so the garbage collector may still reclaim it.
 */
package com.belmevia.sdk.lib.cache;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.UUID;

public class SoftReferenceRegistry {

	private static HashMap<UUID, SoftReference<Object>> refs = new HashMap<UUID, SoftReference<Object>>();

	private static void put(UUID key, Object obj) {
		refs.put(key, new SoftReference<Object>(obj));
	}

	public static SoftReference<Object> get(UUID key) {
		// Null for an unknown key; a returned reference may already be cleared, so check its get
		// result.
		return refs.get(key);
	}

	public static UUID register(Object obj) {
		UUID key = UUID.randomUUID();
		put(key, obj);
		return key;
	}

}
