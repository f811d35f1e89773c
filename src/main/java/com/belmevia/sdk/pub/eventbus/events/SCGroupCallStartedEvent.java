package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * A group call started in the group with this id.
 */
public class SCGroupCallStartedEvent extends SCSingleValueEvent<String> {

	public SCGroupCallStartedEvent(SCEventSource source, String value) {
		super(source, value);
	}
}
