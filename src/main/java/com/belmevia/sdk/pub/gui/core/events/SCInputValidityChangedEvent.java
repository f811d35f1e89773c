/*
 * Event that carries whether input is valid, under the bundle key "valid".
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCInputValidityChangedEvent extends SCBaseControllerEvent {

	public SCInputValidityChangedEvent(boolean valid) {
		super(SCControllerEventType.InputValidityChanged);
		getData().putBoolean("valid", valid);
	}
}
