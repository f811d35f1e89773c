package com.belmevia.sdk.pub.eventbus.events;

/**
 * The first video frame of a call arrived.
 */
public class SCFirstVideoFrameReceivedEvent extends SCBaseEvent {

	public SCFirstVideoFrameReceivedEvent() {
	}
}
