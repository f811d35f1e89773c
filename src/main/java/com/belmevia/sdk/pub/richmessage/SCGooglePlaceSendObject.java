package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;

import com.belmevia.sdk.pub.richmessage.places.SimplePlace;
import com.belmevia.sdk.pub.util.MediaUtil;

/**
 * A Google place to send as location.
 */
public class SCGooglePlaceSendObject extends SCBaseRichMessageSendObject {

	public final SimplePlace place;

	public SCGooglePlaceSendObject(String userid, SimplePlace place) {
		super(1, userid, null);
		this.place = place;
	}

	@Override
	public Bitmap createThumb(Context context, int width, int height) {
		return MediaUtil.createThumb(place, width, height);
	}
}
