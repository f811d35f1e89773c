package com.belmevia.sdk.pub.eventbus.events;

/**
 * The list of ignored friends was updated.
 */
public class SCIgnoredFriendsUpdateEvent extends SCBaseEvent {

	public SCIgnoredFriendsUpdateEvent() {
	}
}
