/*
 * Event of type FirstVideoFrameReceived with no data that always has source APP.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public class FirstVideoFrameReceivedEvent extends SCEvent {
	public FirstVideoFrameReceivedEvent() {
		super(C2CallEventType.FirstVideoFrameReceived, SCEventSource.APP);
	}
}
