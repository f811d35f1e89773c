/*
 * Single-value event whose value is the set of user ids that gained relations, raised together
 * with its source.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import java.util.Set;

/**
 * Ids of users with new relations.
 */
public class SCNewRelationsEvent extends SCSingleValueEvent<Set<String>> {

	public SCNewRelationsEvent(SCEventSource source, Set<String> value) {
		super(source, value);
	}
}
