/*
 * Makes Observable.setChanged public, so outside code can mark changes.
 */
package com.belmevia.sdk.lib.events2;

import java.util.Observable;

public class ChangeObservable extends Observable {

	@Override
	public void setChanged() {
		super.setChanged();
	}

	
}
