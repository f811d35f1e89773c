package com.belmevia.sdk.pub.gui.core.events;

/**
 * A committed selection: the selection key and the selected ids.
 */
public class SCSelectionCommitEvent extends SCBaseControllerEvent {

	public SCSelectionCommitEvent(SCControllerEventType eventType, String selectionKey, String[] items) {
		super(eventType);
		getData().putString("selectionKey", selectionKey);
		getData().putStringArray("items", items);
	}
}
