/*
 * Ignores every event it receives, whatever its type.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class NoOpEventListener extends BaseEventListener{

	public NoOpEventListener(EventDispatcher owner) {
		super(owner);
	}

	public void handleEvent(SCEvent evt){
	
	}
}
