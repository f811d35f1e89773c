/*
 * Holds the service's numeric error code and its reason text, together with the source that
 * reported them.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;

/**
 * An error reported by the service.
 */
public class SCErrorEvent extends SCBaseEvent {
	private final int _code;
	private final String _reason;

	public SCErrorEvent(SCEventSource source, int code, String reason) {
		super(source);
		_code = code;
		_reason = reason;
	}

	public int getCode() {
		return _code;
	}

	public String getReason() {
		return _reason;
	}
}
