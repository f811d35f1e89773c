package com.belmevia.sdk.lib.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out increasing ids, one per call, starting at 1.
 */
public class IdGenerator {
	private final AtomicInteger next = new AtomicInteger(1);

	public int nextId() {
		return next.getAndIncrement();
	}
}
