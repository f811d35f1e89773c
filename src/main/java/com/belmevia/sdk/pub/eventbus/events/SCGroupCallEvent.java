/*
 * Carries the SCGroupCall whose members changed, together with its source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCGroupCall;

/**
 * A group call changed its members.
 */
public class SCGroupCallEvent extends SCSingleValueEvent<SCGroupCall> {

	public SCGroupCallEvent(SCEventSource source, SCGroupCall value) {
		super(source, value);
	}
}
