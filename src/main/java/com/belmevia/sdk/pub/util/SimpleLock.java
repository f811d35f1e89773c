package com.belmevia.sdk.pub.util;

/**
 * A boolean flag threads can wait on. A timeout of 0 waits without limit.
 */
public class SimpleLock {
	private boolean _value;

	public SimpleLock() {
		this(false);
	}

	public SimpleLock(boolean value) {
		_value = value;
	}

	public synchronized void setValue(boolean value) {
		_value = value;
		notifyAll();
	}

	public synchronized boolean isTrue() {
		return _value;
	}

	/**
	 * @return true when the flag became true, false on timeout or interrupt
	 */
	public synchronized boolean waitUntilTrue(long timeoutMs) {
		return waitFor(true, timeoutMs);
	}

	/**
	 * @return true when the flag became false, false on timeout or interrupt
	 */
	public synchronized boolean waitUntilFalse(long timeoutMs) {
		return waitFor(false, timeoutMs);
	}

	private boolean waitFor(boolean expected, long timeoutMs) {
		final long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (_value != expected) {
				if (timeoutMs <= 0) {
					wait();
				} else {
					final long left = end - System.currentTimeMillis();
					if (left <= 0) {
						return false;
					}
					wait(left);
				}
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
		return true;
	}
}
