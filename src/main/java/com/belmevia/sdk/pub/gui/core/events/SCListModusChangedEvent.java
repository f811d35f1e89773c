package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

import com.belmevia.sdk.pub.gui.core.common.SCListModus;

public class SCListModusChangedEvent extends SCBaseControllerEvent {

	public SCListModusChangedEvent(SCListModus modus) {
		super(SCControllerEventType.ListModusChanged);
		getData().putString("modus", modus.name());
	}

	protected SCListModusChangedEvent(Parcel in) {
		super(in);
	}

	public SCListModus getModus() {
		return SCListModus.valueOf(getData().getString("modus"));
	}

	public static final Creator<SCListModusChangedEvent> CREATOR = new Creator<SCListModusChangedEvent>() {
		@Override
		public SCListModusChangedEvent createFromParcel(Parcel in) {
			return new SCListModusChangedEvent(in);
		}

		@Override
		public SCListModusChangedEvent[] newArray(int size) {
			return new SCListModusChangedEvent[size];
		}
	};
}
