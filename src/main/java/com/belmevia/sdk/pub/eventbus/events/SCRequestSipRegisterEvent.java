package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * Asks for a new SIP registration.
 */
public class SCRequestSipRegisterEvent extends SCBaseEvent {

	public SCRequestSipRegisterEvent(SCEventSource source) {
		super(source);
	}
}
