/*
 * Carries the updated board entries as a list, together with the source that produced the update.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import java.util.List;

/**
 * The board (message and call history) was updated.
 */
public class SCBoardUpdateEvent extends SCSingleValueEvent<List<SCBoardEventData>> {

	public SCBoardUpdateEvent(SCEventSource source, List<SCBoardEventData> value) {
		super(source, value);
	}
}
