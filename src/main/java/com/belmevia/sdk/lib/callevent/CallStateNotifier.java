/*
 * Singleton Observable that holds one integer call state and passes the new value to observers
 * when it changes or when forceNotify is set.
 */
package com.belmevia.sdk.lib.callevent;

import java.util.Observable;

public class CallStateNotifier extends Observable {

	private int state;

	private static CallStateNotifier inst = new CallStateNotifier();

	public static CallStateNotifier getInstance() {
		return inst;
	}

	private CallStateNotifier() {

	}

	public void setState(final int newState, boolean forceNotify) {
		if (forceNotify || newState != state) {
			this.state = newState;
			this.setChanged();
			notifyObservers(newState);
		}
	}
}
