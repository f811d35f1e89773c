/*
 * Carries a contact id and an int contact type in the bundle.
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCOpenContactDetailEvent extends SCBaseControllerEvent {

	public SCOpenContactDetailEvent(String id, int contactType) {
		super(SCControllerEventType.OpenContactDetail);
		getData().putString("id", id);
		getData().putInt("contactType", contactType);
	}

	public String getId() {
		return getData().getString("id");
	}

	public int getContactType() {
		// Returns 0 if no contactType was stored.
		return getData().getInt("contactType");
	}
}
