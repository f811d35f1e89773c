package com.belmevia.sdk.pub.eventbus.events;

/**
 * Encryption of the file at this path ended.
 */
public class SCEncryptFileStopEvent extends SCSingleValueEvent<String> {

	public SCEncryptFileStopEvent(String value) {
		super(value);
	}
}
