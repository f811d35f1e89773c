package com.belmevia.sdk.pub.eventbus.events;

/**
 * The user with this id is typing.
 */
public class SCTypingEvent extends SCSingleValueEvent<String> {

	public SCTypingEvent(String value) {
		super(value);
	}
}
