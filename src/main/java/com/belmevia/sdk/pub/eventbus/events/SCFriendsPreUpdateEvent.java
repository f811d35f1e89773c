/*
 * Carries the friends list that was received, together with its source, before it is stored.
 */
package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import java.util.List;

/**
 * Friends received, before they are stored.
 */
public class SCFriendsPreUpdateEvent extends SCSingleValueEvent<List<SCFriendData>> {

	public SCFriendsPreUpdateEvent(SCEventSource source, List<SCFriendData> value) {
		super(source, value);
	}
}
