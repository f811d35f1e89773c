/*
 * Carries the received board entry and its source. isNew distinguishes a new entry from one that
 * was already known.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;

/**
 * A message or call came in.
 */
public class SCIncomingBoardEvent extends SCBaseEvent {
	private final SCBoardEventData _event;
	private final boolean _isNew;

	public SCIncomingBoardEvent(SCEventSource source, SCBoardEventData event, boolean isNew) {
		super(source);
		_event = event;
		_isNew = isNew;
	}

	public SCBoardEventData getEvent() {
		return _event;
	}

	public boolean isNew() {
		return _isNew;
	}
}
