package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCFriendSelectionCommitEvent extends SCSelectionCommitEvent {

	public SCFriendSelectionCommitEvent(String selectionKey, String[] items) {
		super(SCControllerEventType.FriendSelectionCommit, selectionKey, items);
	}

	protected SCFriendSelectionCommitEvent(Parcel in) {
		super(in);
	}

	public static final Creator<SCFriendSelectionCommitEvent> CREATOR = new Creator<SCFriendSelectionCommitEvent>() {
		@Override
		public SCFriendSelectionCommitEvent createFromParcel(Parcel in) {
			return new SCFriendSelectionCommitEvent(in);
		}

		@Override
		public SCFriendSelectionCommitEvent[] newArray(int size) {
			return new SCFriendSelectionCommitEvent[size];
		}
	};
}
