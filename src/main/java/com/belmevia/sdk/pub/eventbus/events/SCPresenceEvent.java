/*
 * Single-value event whose value maps each user id to that user's online status, raised together
 * with the source that produced it.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import java.util.Map;

/**
 * Online status per user id.
 */
public class SCPresenceEvent extends SCSingleValueEvent<Map<String, SCOnlineStatus>> {

	public SCPresenceEvent(SCEventSource source, Map<String, SCOnlineStatus> value) {
		super(source, value);
	}
}
