package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCEditModusChangedEvent extends SCBaseControllerEvent {

	public SCEditModusChangedEvent() {
		super(SCControllerEventType.EditModusChanged);
	}

	protected SCEditModusChangedEvent(Parcel in) {
		super(in);
	}

	public static final Creator<SCEditModusChangedEvent> CREATOR = new Creator<SCEditModusChangedEvent>() {
		@Override
		public SCEditModusChangedEvent createFromParcel(Parcel in) {
			return new SCEditModusChangedEvent(in);
		}

		@Override
		public SCEditModusChangedEvent[] newArray(int size) {
			return new SCEditModusChangedEvent[size];
		}
	};
}
