/*
 * Event of type PushEvent that wraps one push message; the caller chooses the source.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCPushMessage;

public class PushEvent extends SCEvent {
	private final SCPushMessage _message;

	public PushEvent(SCPushMessage message, SCEventSource source) {
		super(C2CallEventType.PushEvent, source);
		_message = message;
	}

	public SCPushMessage getMessage() {
		return _message;
	}
}
