package com.belmevia.sdk.pub.eventbus.events;

/**
 * The service finished its initialization.
 */
public class SCFinishedInitializationEvent extends SCBaseEvent {

	public SCFinishedInitializationEvent() {
	}
}
