package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;

/**
 * The user picture of a board item was clicked.
 */
public class SCBoardUserPictureClickedEvent extends SCSingleValueEvent<SCBoardEventData> {

	public SCBoardUserPictureClickedEvent(SCBoardEventData value) {
		super(value);
	}
}
