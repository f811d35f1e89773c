/*
 * Single-value event carrying the updated own profile, along with the source that reported the
 * change.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCProfile;

/**
 * The own profile was updated.
 */
public class SCProfileUpdateEvent extends SCSingleValueEvent<SCProfile> {

	public SCProfileUpdateEvent(SCEventSource source, SCProfile value) {
		super(source, value);
	}
}
