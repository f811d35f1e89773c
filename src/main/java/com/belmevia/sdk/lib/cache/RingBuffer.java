/*
 * Fixed-capacity first-in first-out queue over an array: offer writes at writeIndex and poll reads
 * at readIndex, both wrapping modulo the array length, while size counts the stored elements.
 * offer and poll lock the buffer; the iterator reads the same fields without locking and walks
 * from the oldest element.
 */
package com.belmevia.sdk.lib.cache;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class RingBuffer<T extends Object> implements Iterable<T>{

    private int size = 0;
    private int readIndex = 0;
    private int writeIndex = 0;
	private Object[] elements;
	
	public RingBuffer(int maxElements) {
		elements = new Object[maxElements];
	}
	
	public boolean isEmpty() {
		return size == 0;
	}
	
	public int getSize() {
		return this.size;
	}
	
	public synchronized boolean offer(T element) {
        // A full buffer rejects the element instead of overwriting the oldest one; with capacity
        // 0, every offer returns false.
        if (size == elements.length) {
            return false;
        }
        elements[writeIndex] = element;
        // With capacity 4 and writeIndex 3, the next write goes to index 0.
        writeIndex = (writeIndex + 1) % elements.length;
        size++;
        return true;
	}
	
	@SuppressWarnings("unchecked")
	public synchronized T poll() {
		
		T element = null;

		if (!isEmpty()) {
			element = (T)elements[readIndex];
			// The slot is cleared so the array does not keep the polled object reachable.
			elements[readIndex] = null;
			size--;
			readIndex = (readIndex+1) % elements.length;
		}
		// Returns null when empty, so a stored null element cannot be told apart from an empty
		// buffer.
		return element;
	}

	@Override
	public Iterator<T> iterator() {
		
		return new RingBufferIterator();
	}
	
	private class RingBufferIterator implements Iterator<T> {
	
		/**
		 * Counts the elements already returned, relative to readIndex, not an array position.
		 */
		private int index = 0;
		
		@Override
		public boolean hasNext() {
			return index < size;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}

		@SuppressWarnings("unchecked")
		@Override
		public T next() {
			
			if (!hasNext())
				throw new NoSuchElementException();
			// Iterate from the oldest element, wrapping around the end of the array
			return (T)elements[(readIndex + index++) % elements.length];
		}
	}
}
