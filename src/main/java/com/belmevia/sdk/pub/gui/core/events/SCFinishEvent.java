package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCFinishEvent extends SCBaseControllerEvent {

	public SCFinishEvent() {
		super(SCControllerEventType.Finish);
	}

	protected SCFinishEvent(Parcel in) {
		super(in);
	}

	public static final Creator<SCFinishEvent> CREATOR = new Creator<SCFinishEvent>() {
		@Override
		public SCFinishEvent createFromParcel(Parcel in) {
			return new SCFinishEvent(in);
		}

		@Override
		public SCFinishEvent[] newArray(int size) {
			return new SCFinishEvent[size];
		}
	};
}
