/*
 * Pools byte arrays in a fixed number of slots and reuses any array at least as long as requested.
 * getArray empties the first slot whose array is long enough, or allocates a new one; deposit
 * fills an empty slot or replaces a shorter array, and _size counts filled slots.
 */
package com.telnevex.util;

import java.util.ArrayList;

public class FuzzyByteArrayDepot {

	private ArrayList<byte[]> _arrays = null;
	private int[] _ages = null;
	private int _capacity;
	private int _size;
	private int _maxAge;

	public FuzzyByteArrayDepot(int capacity) {
		setCapacity(capacity);
	}

	/**
	 * Resets the pool, so earlier contents are dropped and every slot starts empty with age 0.
	 */
	public void setCapacity(int capacity) {
		_size = 0;
		_capacity = capacity;
		_maxAge = (int) (_capacity * 0.8);
		_arrays = new ArrayList<byte[]>(capacity);
		_ages = new int[capacity];
		for (int i = 0; i < capacity; i++) {
			_arrays.add(null);
		}
	}

	private void remove(int pos) {
		_arrays.set(pos, null);
		_size--;
	}

	public synchronized byte[] getArray(int minLen) {
		byte[] rc = null;

		for (int i = 0; i < _arrays.size(); i++) {
			byte[] array = _arrays.get(i);
			if (array != null) {
				if (array.length >= minLen) {
					rc = array;
					remove(i);
					break;
				} else {
					// Each too-short array passed over ages by one; e.g. slots [100, 300] and a
					// request for 150 age the 100 slot and return the 300 array.
					_ages[i]++;
				}
			}
		}

		if (rc == null) {
			rc = createNewArray(minLen);
		}

		return rc;
	}

	private synchronized byte[] createNewArray(int minLen) {
		return new byte[minLen];
	}

	public synchronized boolean deposit(byte[] obj) {
		boolean rc = false;
		int pos = getFittingPos(obj);
		if (pos >= 0) {
			// Replacing a filled slot leaves _size unchanged; only filling an empty slot
			// increments it.
			if (_arrays.set(pos, obj) == null) {
				_size++;
			}
			_ages[pos] = 0;
			rc = true;
		}

		return rc;
	}

	private synchronized int getFittingPos(byte[] obj) {
		for (int i = 0; i < _arrays.size(); i++) {
			if (_arrays.get(i) == null) {
				return i;
			}
		}
		// With no empty slot, the first array shorter than obj is evicted; -1 means every pooled
		// array is at least as long, and deposit then returns false.
		for (int i = 0; i < _arrays.size(); i++) {
			byte[] array = _arrays.get(i);
			if (array == null || array.length < obj.length) {
				return i;
			}
		}
		return -1;
	}

	public synchronized void clear() {
		_size = 0;
		for (int i = 0; i < _arrays.size(); i++) {
			_arrays.set(i, null);
		}
		for (int i = 0; i < _ages.length; i++) {
			_ages[i] = 0;
		}
	}

	public int size() {
		return _size;
	}

	public long getSizeInBytes() {
		long rc = 0;
		for (int i = 0; i < _arrays.size(); i++) {
			if (_arrays.get(i) != null) {
				rc += _arrays.get(i).length;
			}
		}
		return rc;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[");
		for (int i = 0; i < _arrays.size(); i++) {
			byte[] array = _arrays.get(i);
			int len = -1;
			if (array != null) {
				len = array.length;
			}
			int age = _ages[i];
			b.append(len).append("/").append(age).append(", ");
		}
		b.append("]");
		return b.toString();
	}
}
