/*
 * Base of these events: it extends IC2CallEvent.Stub, fixes the event type at construction and
 * leaves the source replaceable through setSource.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;

public abstract class SCEvent extends IC2CallEvent.Stub {
	private final C2CallEventType _type;
	private SCEventSource _source;
		
	public SCEvent(C2CallEventType type, SCEventSource source) {
		_type = type;
		_source = source;
	}
	
	@Override
	public C2CallEventType getEventType() {
		return _type;
	}
	
	public void setSource(SCEventSource source) {
		_source = source;
	}
	
	public SCEventSource getSource() {
		return _source;
	}
}
