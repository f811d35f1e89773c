package com.mobile.android.sdnd.host;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoder: it names a place by its coordinates, one address a fix. Registered for
 * every test in robolectric.properties.
 */
@Implements(Geocoder.class)
public class HostGeocoder {
	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, String.format(Locale.US, "%.5f, %.5f", latitude, longitude));
		address.setLatitude(latitude);
		address.setLongitude(longitude);
		List<Address> addresses = new ArrayList<>();
		addresses.add(address);
		return addresses;
	}
}
