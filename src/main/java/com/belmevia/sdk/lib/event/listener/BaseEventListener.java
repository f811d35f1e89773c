package com.belmevia.sdk.lib.event.listener;

import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

/**
 * Base for listeners. Keeps the dispatcher passed in so subclasses can reach it.
 */
public abstract class BaseEventListener {
	private EventDispatcher owner;

	public BaseEventListener(EventDispatcher owner){
		this.owner = owner;
	}
	
	protected EventDispatcher getOwner(){
		return this.owner;
	}

	/**
	 * Listeners that handle their events under another method name leave this empty.
	 */
	public void handleEvent(SCEvent event){
	}
}
