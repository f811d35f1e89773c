package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * The group call in the group with this id ended.
 */
public class SCGroupCallTerminatedEvent extends SCSingleValueEvent<String> {

	public SCGroupCallTerminatedEvent(SCEventSource source, String value) {
		super(source, value);
	}
}
