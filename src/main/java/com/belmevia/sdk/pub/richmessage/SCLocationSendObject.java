package com.belmevia.sdk.pub.richmessage;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;

import com.belmevia.sdk.pub.util.MediaUtil;

/**
 * A location, with its address when known, to send.
 */
public class SCLocationSendObject extends SCBaseRichMessageSendObject {

	public final Location location;
	public final Address address;

	public SCLocationSendObject(String userid, Location location, Address address) {
		super(0, userid, null);
		this.location = location;
		this.address = address;
	}

	@Override
	public Bitmap createThumb(Context context, int width, int height) {
		return MediaUtil.createThumb(location, address, width, height);
	}
}
