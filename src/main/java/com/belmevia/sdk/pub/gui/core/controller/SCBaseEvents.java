package com.belmevia.sdk.pub.gui.core.controller;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of event id holders; each id comes from one global counter.
 */
public class SCBaseEvents {
	private static final AtomicInteger __eventId = new AtomicInteger(1);

	protected static int nextEventId() {
		return __eventId.getAndIncrement();
	}
}
