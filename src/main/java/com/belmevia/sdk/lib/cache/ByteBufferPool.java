/*
 * Keeps a process-wide pool of direct byte buffers grouped by length, so callers can take a buffer
 * of a given size with acquire and hand it back with release instead of allocating again. All
 * pooled buffers sit in one TreeMap from length to a FIFO queue, and acquire and release lock the
 * pool instance; the shared instance starts with a cap of 32 pooled buffers.
 */
package com.belmevia.sdk.lib.cache;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;

public class ByteBufferPool {
	
	
	public static ByteBufferPool getInstance() {
		return instance;
	}
	
	private static ByteBufferPool instance =  new ByteBufferPool(32);
	
	public void setMaxSize(int size) {
		maxSize = size;
	}
	
	private ByteBufferPool(int maxSize) {
		setMaxSize(maxSize);
	}
	
	public synchronized ByteBuffer acquire(int size) {

		// Looks up the queue for exactly this length; a missing queue is treated as empty and is
		// not stored, so a fresh direct buffer of that size is allocated.
		Queue<ByteBuffer> queue = buffersBySize.get(size);
		if (queue ==  null) {
			queue = new LinkedList<ByteBuffer>();
		}
		
		// A queued buffer is handed out as it was released; no clear or rewind is done here.
		return queue.isEmpty() ? ByteBuffer.allocateDirect(size) : queue.poll();

	}


	
	public synchronized  boolean release(ByteBuffer buffer) {
		
		// Once the pool already holds maxSize buffers across all lengths, the buffer is not kept,
		// and false tells the caller it was dropped.
		if (getPooledCount() >= maxSize) {
			return false;
		}
		
		Queue<ByteBuffer> queue = buffersBySize.get(buffer.array().length);
		if (queue == null) {
		    queue = new LinkedList<ByteBuffer>();
    		buffersBySize.put(buffer.array().length, queue);
		}
		queue.add(buffer);
		return true;
	}
	
	public int getPooledCount() {
		
		int count = 0;
		for (Queue<ByteBuffer> queue : buffersBySize.values()) {
			count += queue.size();
		}
		return count;
	}
	
	private int maxSize;
	private final Map<Integer, Queue<ByteBuffer>> buffersBySize = new TreeMap<Integer, Queue<ByteBuffer>>();

}
