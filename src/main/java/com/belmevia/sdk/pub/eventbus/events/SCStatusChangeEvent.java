/*
 * Single-value event carrying the new own online status, along with the source that reported the
 * change.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCOnlineStatus;

/**
 * The own online status changed.
 */
public class SCStatusChangeEvent extends SCSingleValueEvent<SCOnlineStatus> {

	public SCStatusChangeEvent(SCEventSource source, SCOnlineStatus value) {
		super(source, value);
	}
}
