package com.belmevia.sdk.pub.eventbus.events;

/**
 * The user logged out.
 */
public class SCLogoutEvent extends SCBaseEvent {

	public SCLogoutEvent() {
	}
}
