/*
 * Shares one pool of short arrays keyed by exact length, created with a maxSize of 32; acquire
 * locks the pool and reuses a queued array of the requested length when one is present.
 */
package com.belmevia.sdk.lib.cache;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public class ShortArrayPool {
	
	public static ShortArrayPool getInstance() {
		return instance;
	}
	
	public void setMaxSize(int size) {
		maxSize = size;
	}
	
	private ShortArrayPool(int maxSize) {
		setMaxSize(maxSize);
	}
	
	public synchronized short[] acquire(int size) {

		// An unknown length yields a temporary empty queue that is not stored, so a new
		// zero-filled array of the requested size is returned.
		Queue<short[]> queue = buffersBySize.get(size);
		if (queue ==  null) {
			queue = new LinkedList<short[]>();
		}
		
		return queue.isEmpty() ? new short[size] : queue.poll();

	}
	
	private static ShortArrayPool instance =  new ShortArrayPool(32);
	
	private int maxSize;
	private Map<Integer, Queue<short[]>> buffersBySize = new TreeMap<Integer, Queue<short[]>>();
	

}
