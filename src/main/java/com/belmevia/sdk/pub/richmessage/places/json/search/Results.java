/*
 * Gson target for one search hit, filled by field name from the JSON keys. Geometry and Location
 * mirror the nested geometry.location object that SimplePlace.create reads lat and lng from.
 */
package com.belmevia.sdk.pub.richmessage.places.json.search;

/**
 * One place of a Google Places search reply (JSON, read with Gson).
 */
public class Results {

	public static class Geometry {
		public Location location;
	}

	public static class Location {
		/**
		 * Primitive doubles stay 0 when the JSON lacks them, so a missing coordinate reads as 0
		 * rather than null.
		 */
		public double lat;
		public double lng;
	}

	private String name;
	private String vicinity;
	private String reference;
	private Geometry geometry;

	public String getName() {
		return name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getReference() {
		return reference;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	@Override
	public String toString() {
		return "Results[" + name + ", " + vicinity + "]";
	}
}
