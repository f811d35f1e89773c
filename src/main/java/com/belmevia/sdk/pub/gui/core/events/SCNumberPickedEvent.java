/*
 * Event carrying the id of a picked number under the bundle key "id".
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCNumberPickedEvent extends SCBaseControllerEvent {

	public SCNumberPickedEvent(String id) {
		super(SCControllerEventType.NumberPicked);
		getData().putString("id", id);
	}

	public String getId() {
		return getData().getString("id");
	}
}
