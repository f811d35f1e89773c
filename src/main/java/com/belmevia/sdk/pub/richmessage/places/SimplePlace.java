package com.belmevia.sdk.pub.richmessage.places;

import com.belmevia.sdk.pub.richmessage.places.json.search.Results;

import java.io.Serializable;

/**
 * A place chosen for a location message: name, position and the Google reference for details.
 */
public class SimplePlace implements Serializable {

	private static final long serialVersionUID = 1L;

	public String name;
	public double latitude;
	public double longitude;
	public String reference;

	/**
	 * null when the search result has no position.
	 */
	public static SimplePlace create(Results place) {
		if (place == null || place.getGeometry() == null || place.getGeometry().location == null) {
			return null;
		}
		final SimplePlace sp = new SimplePlace();
		sp.name = place.getName();
		sp.latitude = place.getGeometry().location.lat;
		sp.longitude = place.getGeometry().location.lng;
		sp.reference = place.getReference();
		return sp;
	}

	@Override
	public String toString() {
		return "SimplePlace[" + name + ", " + latitude + "x" + longitude + "]";
	}
}
