/*
 * Wraps a chosen place as a rich message to send, and lets Android rebuild it from a Parcel. The
 * base class writes and reads its own fields first, then this class adds the place as a serialized
 * object. writeToParcel and the Parcel constructor must therefore keep the same order.
 */
package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;

import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.util.MediaUtil;

/**
 * A Google place to send as location.
 */
public class SCGooglePlaceSendObject extends SCBaseRichMessageSendObject {

	public static final Creator<SCGooglePlaceSendObject> CREATOR = new Creator<SCGooglePlaceSendObject>() {

		@Override
		public SCGooglePlaceSendObject[] newArray(int size) {
			return new SCGooglePlaceSendObject[size];
		}

		@Override
		public SCGooglePlaceSendObject createFromParcel(Parcel source) {
			return new SCGooglePlaceSendObject(source);
		}
	};

	public final SimplePlace place;

	public SCGooglePlaceSendObject(String userid, SimplePlace place) {
		// The base gets 1 as its first argument and no third value; the location and media objects
		// pass 0 and 3 instead.
		super(1, userid, null);
		this.place = place;
	}

	public SCGooglePlaceSendObject(Parcel source) {
		super(source);
		// readSerializable returns Object, so a slot holding another serializable type fails here
		// with ClassCastException.
		place = (SimplePlace) source.readSerializable();
	}

	@Override
	public Bitmap createThumb(Context context, int width, int height) {
		return MediaUtil.createThumb(place, width, height);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeSerializable(place);
	}
}
