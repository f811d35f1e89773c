/*
 * Event of type BoardEvent that carries board entries; the caller picks the source, and the list
 * is stored by reference without copying.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.List;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

public class BoardEvent extends SCEvent {
	private final List<SCBoardEventData> _events;

	public BoardEvent(List<SCBoardEventData> events, SCEventSource source) {
		super(C2CallEventType.BoardEvent, source);
		_events = events;
	}

	public List<SCBoardEventData> getEvents() {
		return _events;
	}
}
