/*
 * Holds the sender, the event name and the message text exactly as they were given; none of them
 * is checked for null.
 */
package com.belmevia.sdk.pub.eventbus.events;

/**
 * A custom event sent by another user.
 */
public class SCCustomEvent extends SCBaseEvent {
	private final String _from;
	private final String _eventName;
	private final String _message;

	public SCCustomEvent(String from, String eventName, String message) {
		_from = from;
		_eventName = eventName;
		_message = message;
	}

	public String getFrom() {
		return _from;
	}

	public String getEventName() {
		return _eventName;
	}

	public String getMessage() {
		return _message;
	}
}
