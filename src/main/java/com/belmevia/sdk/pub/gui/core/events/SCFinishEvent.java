/*
 * Event of type Finish, with an empty bundle.
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCFinishEvent extends SCBaseControllerEvent {

	public SCFinishEvent() {
		super(SCControllerEventType.Finish);
	}
}
