/*
 * Circular buffer of 16-bit values with separate read and write positions, guarded by a private
 * lock object that reset also uses to wake waiting threads.
 */
package com.belmevia.sdk.lib.cache;

public class ShortRingBuffer {
	
	
	public ShortRingBuffer() {
		// Default capacity is 16384 shorts.
		this(1024*16);
	}


	public ShortRingBuffer(int capacity) {
		this.capacity = capacity;
		data = new short[capacity];
	}
	
	public void reset() {
		synchronized(lock) {
			readIndex = writeIndex = 0;
			// Wakes any thread waiting on the lock so it sees the reset positions.
			lock.notifyAll();
		}
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// Marks the write position with > before its value and the read position with < after
			// it, across the whole array.
			if (i == writeIndex) {
				sb.append(">");
			}
			sb.append(data[i]);

			if (i == readIndex) {
				sb.append("<");
			}
			if (i == writeIndex) {

			}
			if(i < data.length-1){
				sb.append(", ");
			}
		}
		return sb.toString();
	}


	private boolean closed = false;
	private int capacity = 0;
	private short[] data = null;
	private int readIndex = 0;
	private int writeIndex = 0;
	
	private Object lock = new Object();
	
}
