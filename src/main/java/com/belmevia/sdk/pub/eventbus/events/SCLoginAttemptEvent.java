package com.belmevia.sdk.pub.eventbus.events;

/**
 * A login is about to start.
 */
public class SCLoginAttemptEvent extends SCBaseEvent {

	public SCLoginAttemptEvent() {
	}
}
