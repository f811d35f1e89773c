/*
 * Event of type Friends that always has source APP and carries the friend list, stored as the
 * caller passed it.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.List;

import com.belmevia.sdk.pub.db.data.SCFriendData;

public class FriendsEvent extends SCEvent {
	private final List<SCFriendData> _friends;

	public FriendsEvent(List<SCFriendData> friends) {
		super(C2CallEventType.Friends, SCEventSource.APP);
		_friends = friends;
	}

	public List<SCFriendData> getFriends() {
		return _friends;
	}
}
