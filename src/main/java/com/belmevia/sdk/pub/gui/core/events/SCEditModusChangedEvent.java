/*
 * Event that signals an edit mode change and carries no values.
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCEditModusChangedEvent extends SCBaseControllerEvent {

	public SCEditModusChangedEvent() {
		super(SCControllerEventType.EditModusChanged);
	}
}
