/*
 * Carries a SimplePlace, stored as a Serializable in the bundle, and reads back as this type
 * through its own CREATOR.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

import com.belmevia.sdk.pub.richmessage.places.SimplePlace;

public class SCSharePlaceEvent extends SCBaseControllerEvent {

	public SCSharePlaceEvent(SimplePlace place) {
		super(SCControllerEventType.SharePlace);
		// SimplePlace must be Serializable for this call to compile.
		getData().putSerializable("place", place);
	}

	protected SCSharePlaceEvent(Parcel in) {
		super(in);
	}

	/**
	 * Returns the place stored under "place", or null if there is none.
	 */
	public SimplePlace getLocation() {
		return (SimplePlace) getData().getSerializable("place");
	}

	public static final Creator<SCSharePlaceEvent> CREATOR = new Creator<SCSharePlaceEvent>() {
		@Override
		public SCSharePlaceEvent createFromParcel(Parcel in) {
			return new SCSharePlaceEvent(in);
		}

		@Override
		public SCSharePlaceEvent[] newArray(int size) {
			return new SCSharePlaceEvent[size];
		}
	};
}
