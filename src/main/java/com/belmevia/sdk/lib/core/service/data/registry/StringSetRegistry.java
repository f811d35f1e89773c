/*
 * Keeps a map from string keys to sets of string values, reached through one shared instance. The
 * methods add, getAll and contains are synchronized, so every read and write of the map happens
 * under that instance's lock.
 */
package com.belmevia.sdk.lib.core.service.data.registry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds a set of string values per key.
 */
public class StringSetRegistry {
    private static final StringSetRegistry instance = new StringSetRegistry();

    /**
     * Each key owns its own set, which is created on the first add for that key.
     */
    private final Map<String, Set<String>> entries = new HashMap<String, Set<String>>();

    public static StringSetRegistry getInstance() {
        return instance;
    }

    public synchronized void add(String key, String value) {
        // Null keys are ignored. A null value is still stored, since HashSet accepts null.
        if (key != null) {
            Set<String> list = entries.get(key);

            if (list == null) {
                list = new HashSet<String>();
                entries.put(key, list);
            }

            list.add(value);
        }
    }

    /**
     * @return the union of the values stored under all keys
     */
    public synchronized Set<String> getAll() {
        // Builds a new set on each call, so callers can change the result without touching the
        // registry. Duplicates across keys collapse: with "a" stored under two keys, it appears
        // once.
        Set<String> result = new HashSet<String>();

        for (Set<String> set : entries.values()) {
            result.addAll(set);
        }

        return result;
    }

    public synchronized boolean contains(String key, String otherValue) {
        boolean found = false;

        if (key != null) {
            Set<String> list = entries.get(key);

            // A key that was never added gives false instead of a null dereference.
            found = (list != null) ? list.contains(otherValue) : false;
        }

        return found;
    }
}
