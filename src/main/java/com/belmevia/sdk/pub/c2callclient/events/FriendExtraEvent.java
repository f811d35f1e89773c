/*
 * Event that carries friend extra records with source APP; it is typed as Contacts, so listeners
 * that switch on type find it under Contacts.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import java.util.List;

import com.belmevia.sdk.pub.db.data.SCFriendExtraData;

public class FriendExtraEvent extends SCEvent {
	private final List<SCFriendExtraData> _data;

	public FriendExtraEvent(List<SCFriendExtraData> data) {
		super(C2CallEventType.Contacts, SCEventSource.APP);
		_data = data;
	}

	public List<SCFriendExtraData> getData() {
		return _data;
	}
}
