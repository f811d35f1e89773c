package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

public class SCInputValidityChangedEvent extends SCBaseControllerEvent {

	public SCInputValidityChangedEvent(boolean valid) {
		super(SCControllerEventType.InputValidityChanged);
		getData().putBoolean("valid", valid);
	}

	protected SCInputValidityChangedEvent(Parcel in) {
		super(in);
	}

	public boolean isValid() {
		return getData().getBoolean("valid");
	}

	public static final Creator<SCInputValidityChangedEvent> CREATOR = new Creator<SCInputValidityChangedEvent>() {
		@Override
		public SCInputValidityChangedEvent createFromParcel(Parcel in) {
			return new SCInputValidityChangedEvent(in);
		}

		@Override
		public SCInputValidityChangedEvent[] newArray(int size) {
			return new SCInputValidityChangedEvent[size];
		}
	};
}
