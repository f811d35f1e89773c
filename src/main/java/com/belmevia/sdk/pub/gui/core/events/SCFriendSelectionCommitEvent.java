/*
 * Selection commit tagged FriendSelectionCommit; the key and the ids go into the bundle.
 */
package com.belmevia.sdk.pub.gui.core.events;

public class SCFriendSelectionCommitEvent extends SCSelectionCommitEvent {

	public SCFriendSelectionCommitEvent(String selectionKey, String[] items) {
		super(SCControllerEventType.FriendSelectionCommit, selectionKey, items);
	}
}
