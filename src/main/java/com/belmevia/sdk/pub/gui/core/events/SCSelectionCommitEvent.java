package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

/**
 * A committed selection: the selection key and the selected ids.
 */
public class SCSelectionCommitEvent extends SCBaseControllerEvent {

	public SCSelectionCommitEvent(SCControllerEventType eventType, String selectionKey, String[] items) {
		super(eventType);
		getData().putString("selectionKey", selectionKey);
		getData().putStringArray("items", items);
	}

	protected SCSelectionCommitEvent(Parcel in) {
		super(in);
	}

	public String getSelectionKey() {
		return getData().getString("selectionKey");
	}

	public String[] getItems() {
		return getData().getStringArray("items");
	}

	public static final Creator<SCSelectionCommitEvent> CREATOR = new Creator<SCSelectionCommitEvent>() {
		@Override
		public SCSelectionCommitEvent createFromParcel(Parcel in) {
			return new SCSelectionCommitEvent(in);
		}

		@Override
		public SCSelectionCommitEvent[] newArray(int size) {
			return new SCSelectionCommitEvent[size];
		}
	};
}
