package com.belmevia.sdk.lib.ringback;

import java.util.Observable;

public class ActiveStateObservable extends Observable{
	private static final ActiveStateObservable instance = new ActiveStateObservable();
	
	private boolean active;
	
	/**
	 * Get a instance of the observable
	 * @return singleton instance
	 */
	public static ActiveStateObservable getInstance(){
		return instance;
	}
	
	/**
	 * Get active state
	 * @return active state
	 */
	public boolean isActive(){
		return active;
	}
	
	/**
	 * Set active state. If state changed, observers are notified.
	 * @param ca new active state
	 */
	public void setActive(boolean ca){
		// Observers are notified only on a real change, on the caller's thread; setting the same
		// value again notifies no one.
		if(ca != active){
			active = ca;
			setChanged();
			notifyObservers();
		}
	}
}
