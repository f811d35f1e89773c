/*
 * Pools byte arrays by exact length for reuse through one shared instance that holds at most 32
 * arrays. getArray hands out a pooled array of exactly the requested length, or a new one; deposit
 * takes an array back while the total count over all lengths is below capacity.
 */
package com.telnevex.util;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class ByteArrayDepot {

	private static ByteArrayDepot __instance = new ByteArrayDepot(32);

	public static ByteArrayDepot instance() {
		return __instance;
	}

	/**
	 * Maps an array length to the pooled arrays of that length; lookups use the exact length, so a
	 * pooled 512-byte array is not reused for a request of 500.
	 */
	private Map<Integer, ArrayList<byte[]>> _arrays = new TreeMap<Integer, ArrayList<byte[]>>();
	private int _capacity;

	private ByteArrayDepot(int capacity) {
		setCapacity(capacity);
	}

	public void setCapacity(int capacity) {
		_capacity = capacity;
	}

	public synchronized byte[] getArray(int minLen) {
		byte[] rc = null;

		ArrayList<byte[]> list = _arrays.get(minLen);
		if (list != null && !list.isEmpty()) {
			rc = getArbitraryObject(list);
			list.remove(rc);
		} else {
			rc = new byte[minLen];
		}

		return rc;
	}

	public synchronized boolean deposit(byte[] obj) {
		boolean rc = false;
		// Capacity counts arrays across all lengths together, not per length.
		if (size() < _capacity) {
			ArrayList<byte[]> list = _arrays.get(obj.length);
			if (list == null) {
				list = new ArrayList<byte[]>();
				_arrays.put(obj.length, list);
			}
			// The identity check keeps one array from being pooled twice; deposit still returns
			// true in that case.
			if (!exists(list, obj)) {
				list.add(obj);
			}
			rc = true;
		}

		return rc;
	}

	public synchronized void clear() {
		_arrays.clear();
	}

	public int size() {
		int rc = 0;
		for (ArrayList<byte[]> list : _arrays.values()) {
			rc += list.size();
		}
		return rc;
	}

	public long getSizeInBytes() {
		long rc = 0;
		for (ArrayList<byte[]> list : _arrays.values()) {
			for (byte array[] : list) {
				if (array != null) {
					rc += array.length;
				}
			}
		}
		return rc;
	}

	public synchronized byte[] getArbitraryObject(ArrayList<byte[]> list) {
		byte[] rc = null;
		if (_arrays != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) != null) {
					rc = list.get(i);
					break;
				}
			}
		}
		return rc;
	}

	private boolean exists(ArrayList<byte[]> list, byte[] obj) {
		boolean exists = false;

		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) == obj) {
				exists = true;
				break;
			}
		}

		return exists;
	}
}
