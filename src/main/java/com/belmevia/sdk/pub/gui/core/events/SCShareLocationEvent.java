/*
 * Carries a location and, if there is one, the first address found for it. Its own CREATOR reads
 * it back as this type.
 */
package com.belmevia.sdk.pub.gui.core.events;

import android.os.Parcel;

import android.location.Address;
import android.location.Location;

import com.belmevia.sdk.pub.richmessage.places.LocationAndPlaces;

public class SCShareLocationEvent extends SCBaseControllerEvent {

	public SCShareLocationEvent(LocationAndPlaces data) {
		super(SCControllerEventType.ShareLocation);
		// A null argument gives an event with no location and no address, and both getters then
		// return null.
		if (data != null) {
			getData().putParcelable("location", data.location);
			if (data.addresses != null && !data.addresses.isEmpty()) {
				// Only the first address is kept; the rest of the list is dropped.
				getData().putParcelable("address", data.addresses.get(0));
			}
		}
	}

	protected SCShareLocationEvent(Parcel in) {
		super(in);
	}

	public Location getLocation() {
		return getData().getParcelable("location");
	}

	public Address getAddress() {
		return getData().getParcelable("address");
	}

	public static final Creator<SCShareLocationEvent> CREATOR = new Creator<SCShareLocationEvent>() {
		@Override
		public SCShareLocationEvent createFromParcel(Parcel in) {
			return new SCShareLocationEvent(in);
		}

		@Override
		public SCShareLocationEvent[] newArray(int size) {
			return new SCShareLocationEvent[size];
		}
	};
}
