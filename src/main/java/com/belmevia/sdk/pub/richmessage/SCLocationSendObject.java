/*
 * Carries a device location and an optional address as a rich message, and round-trips them
 * through a Parcel. The base fields go first, then the location, then the address, and the Parcel
 * constructor reads them back in that same order. createThumb draws a preview from both values.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Parcel;

import com.belmevia.sdk.pub.util.MediaUtil;

/**
 * A location, with its address when known, to send.
 */
public class SCLocationSendObject extends SCBaseRichMessageSendObject {

	public static final Creator<SCLocationSendObject> CREATOR = new Creator<SCLocationSendObject>() {

		@Override
		public SCLocationSendObject[] newArray(int size) {
			return new SCLocationSendObject[size];
		}

		@Override
		public SCLocationSendObject createFromParcel(Parcel source) {
			return new SCLocationSendObject(source);
		}
	};

	public final Location location;
	public final Address address;

	public SCLocationSendObject(String userid, Location location, Address address) {
		// Passes 0 as the base's first argument, unlike the place object (1) and the media object
		// (3).
		super(0, userid, null);
		this.location = location;
		this.address = address;
	}

	public SCLocationSendObject(Parcel source) {
		super(source);
		// Each read names the framework class's loader so readParcelable can find its CREATOR. A
		// null written by writeParcelable reads back as null, so an unknown address survives the
		// trip.
		location = source.readParcelable(Location.class.getClassLoader());
		address = source.readParcelable(Address.class.getClassLoader());
	}

	@Override
	public Bitmap createThumb(Context context, int width, int height) {
		return MediaUtil.createThumb(location, address, width, height);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Must stay between the base fields and the address, mirroring the reads in the Parcel
		// constructor.
		dest.writeParcelable(location, flags);
		dest.writeParcelable(address, flags);
	}
}
