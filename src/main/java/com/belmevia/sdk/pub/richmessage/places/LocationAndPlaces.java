package com.belmevia.sdk.pub.richmessage.places;

import android.location.Address;
import android.location.Location;

import com.belmevia.sdk.pub.richmessage.places.json.search.GooglePlacesResponse;

import java.util.List;

/**
 * A position with the places around it and its addresses.
 */
public class LocationAndPlaces {
	public Location location;
	public GooglePlacesResponse places;
	public List<Address> addresses;
}
