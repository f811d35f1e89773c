package com.belmevia.sdk.pub.eventbus.events;

/**
 * Encryption of the file at this path started.
 */
public class SCEncryptFileStartEvent extends SCSingleValueEvent<String> {

	public SCEncryptFileStartEvent(String value) {
		super(value);
	}
}
