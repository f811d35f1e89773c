package com.belmevia.sdk.pub.eventbus.events;

/**
 * The database was closed for a user change; loaders reload.
 */
public class SCDatabaseInvalidatedEvent extends SCBaseEvent {

	public SCDatabaseInvalidatedEvent() {
	}
}
