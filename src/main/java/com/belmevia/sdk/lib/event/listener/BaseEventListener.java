package com.belmevia.sdk.lib.event.listener;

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
}
