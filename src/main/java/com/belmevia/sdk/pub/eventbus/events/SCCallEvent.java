/*
 * Pairs a call partner's user id with the new call status and the event source; both values are
 * fixed at construction.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallStatus;

/**
 * The status of the call with a partner changed.
 */
public class SCCallEvent extends SCBaseEvent {
	private final String _userid;
	private final SCCallStatus _status;

	public SCCallEvent(SCEventSource source, String userid, SCCallStatus status) {
		super(source);
		_userid = userid;
		_status = status;
	}

	public String getUserid() {
		return _userid;
	}

	public SCCallStatus getStatus() {
		return _status;
	}
}
