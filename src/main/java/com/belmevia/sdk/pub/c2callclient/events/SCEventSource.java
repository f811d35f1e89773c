/*
 * Lists the origins an event can be tagged with through SCEvent.
 */
package com.belmevia.sdk.pub.c2callclient.events;

public enum SCEventSource {
		UNSPECIFIED,
		SIP,
		GCM,
		ADM,
		APP
}
