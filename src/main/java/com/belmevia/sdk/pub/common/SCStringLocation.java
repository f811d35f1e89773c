package com.belmevia.sdk.pub.common;

/**
 * A location as latitude and longitude strings, as carried in location message keys.
 */
public class SCStringLocation {
	public final String latitude;
	public final String longitude;

	public SCStringLocation(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "x" + longitude;
	}
}
