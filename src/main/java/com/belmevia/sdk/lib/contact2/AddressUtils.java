/*
 * Turns location data into text: joinAddressLines flattens an Android Address into one string, and
 * toMapsUrl rewrites a geo-style URI into a Google Maps query URL, resolving a place reference
 * through GooglePlaces when the URI carries one.
 */
package com.belmevia.sdk.lib.contact2;

import android.location.Address;

import com.belmevia.sdk.pub.richmessage.places.GooglePlaces;

import java.io.IOException;
import java.util.StringTokenizer;

public class AddressUtils {
	public static String joinAddressLines(Address address, String separator) {
		String line = null;
		if (address == null)
			return line;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			sb.append(address.getAddressLine(i));
			if(i < address.getMaxAddressLineIndex()) {
				sb.append(separator);
			}
		}
		line = sb.toString().trim();
		return line;
	}
	
	public static String toMapsUrl(String url) {
		StringTokenizer tk = new StringTokenizer(url, "://", false);
		tk.nextToken(); // forget geo:
		String location = tk.nextToken(); // keep location
		StringTokenizer tk2 = new StringTokenizer(location, "@", false);
		// "x" separates latitude and longitude, e.g. "52.5x13.4" becomes "52.5,13.4"; input
		// without an "@" part throws NoSuchElementException on the next line.
		String latLon = tk2.nextToken().replace("x", ",");
		String addressTag = tk2.nextToken();
		String address = addressTag;
		if(address.contains("addr=")) {
			address = address.substring(address.indexOf("addr=") + 5, address.length());
			address = new StringTokenizer(address, "&").nextToken(); // keep address only
		}
		// If the lookup throws IOException, the raw reference becomes the label; either way only
		// the text before the first ';' is kept.
		if(address.contains("ref=")) {
			String ref = address.substring(address.indexOf("ref=") + 4, address.length());
			ref = new StringTokenizer(ref, "&").nextToken(); // keep reference only
			try {
				address = GooglePlaces.getAddressByReference(ref);
			} catch (IOException e) {
				address = ref;
			}
			address = new StringTokenizer(address, ";").nextToken();;
		}
		
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://maps.google.de/maps?q=").append(latLon);
		if(address != null)
			urlBuilder.append("(").append(address).append(")");
		
		return urlBuilder.toString();
	}
}
