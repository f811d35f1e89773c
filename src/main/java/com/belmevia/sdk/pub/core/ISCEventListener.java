package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;

/**
 * Receives the service's binder events.
 */
public interface ISCEventListener {
	void onEvent(IC2CallEvent.Stub event);
}
