/*
 * Event of type GroupCall that carries one group call's data; the caller chooses the source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCGroupCall;

public class GroupCallEvent extends SCEvent {
	private final SCGroupCall _data;

	public GroupCallEvent(SCGroupCall data, SCEventSource source) {
		super(C2CallEventType.GroupCall, source);
		_data = data;
	}

	public SCGroupCall getData() {
		return _data;
	}
}
