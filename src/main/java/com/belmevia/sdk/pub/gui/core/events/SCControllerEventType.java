/*
 * Event kinds. Parcels store each constant's name, so renaming a constant changes which parceled
 * events can be read back.
 */
package com.belmevia.sdk.pub.gui.core.events;

public enum SCControllerEventType {
	Finish,
	InputValidityChanged,
	OpenBoard,
	OpenContactDetail,
	OpenGroupDetail,
	ListModusChanged,
	EditModusChanged,
	FriendSelectionCommit,
	NumberPicked,
	ShareAudio,
	ShareLocation,
	SharePlace
}
