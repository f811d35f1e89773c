package com.belmevia.sdk.pub.eventbus.events;

/**
 * Whether messages are sent encrypted.
 */
public class SCEnableSecureMessageEvent extends SCSingleValueEvent<Boolean> {

	public SCEnableSecureMessageEvent(Boolean value) {
		super(value);
	}
}
