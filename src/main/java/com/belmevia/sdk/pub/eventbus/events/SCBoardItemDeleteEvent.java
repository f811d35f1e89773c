package com.belmevia.sdk.pub.eventbus.events;

import java.util.List;

/**
 * Ids of board items deleted locally and on the server.
 */
public class SCBoardItemDeleteEvent extends SCSingleValueEvent<List<String>> {

	public SCBoardItemDeleteEvent(List<String> value) {
		super(value);
	}
}
