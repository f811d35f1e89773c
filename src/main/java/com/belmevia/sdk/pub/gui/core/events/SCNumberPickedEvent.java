package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCNumberPickedEvent extends SCBaseControllerEvent {

	public SCNumberPickedEvent(String id) {
		super(SCControllerEventType.NumberPicked);
		getData().putString("id", id);
	}

	protected SCNumberPickedEvent(Parcel in) {
		super(in);
	}

	public String getId() {
		return getData().getString("id");
	}

	public static final Creator<SCNumberPickedEvent> CREATOR = new Creator<SCNumberPickedEvent>() {
		@Override
		public SCNumberPickedEvent createFromParcel(Parcel in) {
			return new SCNumberPickedEvent(in);
		}

		@Override
		public SCNumberPickedEvent[] newArray(int size) {
			return new SCNumberPickedEvent[size];
		}
	};
}
