/*
 * Fetches nearby places and place details from the Google Places JSON service, and static map
 * images, all through one blocking HTTP GET helper. The search and details calls decode the reply
 * as UTF-8 and let Gson map it onto the response classes. getAddressByReference builds on
 * getDetails, and getLocationBitmap builds on getLocationBitmapUrl. Every network call blocks its
 * thread for up to the connect and read timeouts, so Android requires it off the main thread.
 */
package com.belmevia.sdk.pub.richmessage.places;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.common.SCStringLocation;
import com.belmevia.sdk.pub.richmessage.places.json.details.GooglePlaceDetailResponse;
import com.belmevia.sdk.pub.richmessage.places.json.search.GooglePlacesResponse;
import com.belmevia.sdk.pub.util.Out;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Client of the Google Places web service (nearby search, place details) and of the static map
 * images used as location thumbnails.
 */
public class GooglePlaces {

	private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place/";
	private static final String STATIC_MAP_URL = "https://maps.googleapis.com/maps/api/staticmap";

	public static GooglePlacesResponse getPlaces(double latitude, double longitude, int radius) throws IOException {
		// The coordinates are concatenated as Java doubles: latitude 52.52, longitude 13.405 and
		// radius 500 give location=52.52,13.405&radius=500.
		final String url = PLACES_URL + "nearbysearch/json?location=" + latitude + "," + longitude + "&radius=" + radius + "&sensor=true";
		return new Gson().fromJson(new String(get(url), "UTF-8"), GooglePlacesResponse.class);
	}

	public static GooglePlaceDetailResponse getDetails(String reference) throws IOException {
		// The reference is URI-encoded so that reserved characters in it can't break the query
		// string.
		final String url = PLACES_URL + "details/json?reference=" + Uri.encode(reference) + "&sensor=true";
		return new Gson().fromJson(new String(get(url), "UTF-8"), GooglePlaceDetailResponse.class);
	}

	/**
	 * "name, address" of the place, or null when the service knows no address for it.
	 */
	public static String getAddressByReference(String reference) throws IOException {
		final GooglePlaceDetailResponse details = getDetails(reference);
		// Gson leaves absent JSON members null, and an empty reply gives a null object. Any gap
		// here yields null rather than a half-built string, and the status is not consulted.
		if (details == null || details.getResult() == null || details.getResult().getFormatted_address() == null) {
			return null;
		}
		// For example, name Cafe and address 1 Main St give "Cafe, 1 Main St"; a missing name
		// still prints as "null".
		return details.getResult().getName() + ", " + details.getResult().getFormatted_address();
	}

	public static String getLocationBitmapUrl(String center, int width, int height) {
		// Encoded once and used for both the center and the marker, so the marker sits in the
		// middle of the image; 52.52,13.405 becomes 52.52%2C13.405.
		final String c = Uri.encode(center);
		return STATIC_MAP_URL + "?center=" + c + "&zoom=15&size=" + width + "x" + height + "&markers=" + c + "&sensor=false";
	}

	/**
	 * Map image around the location, or null when it can't be loaded; the URL goes to url.
	 */
	public static Bitmap getLocationBitmap(SCStringLocation location, int width, int height, Out<String> url) {
		// A null location throws NullPointerException here, outside the try; only an IOException
		// from the fetch is turned into null.
		final String u = getLocationBitmapUrl(location.latitude + "," + location.longitude, width, height);
		if (url != null) {
			url.value = u;
		}
		try {
			final byte[] data = get(u);
			// decodeByteArray returns null when the bytes are not an image, so null covers both
			// failed fetches and undecodable replies.
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			Ln.w("fc_places", "GooglePlaces.getLocationBitmap() - %s", e);
			return null;
		}
	}

	private static byte[] get(String url) throws IOException {
		Ln.d("fc_places", "GooglePlaces.get() - %s", url);
		final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each wait at most 10 s; a stalled read throws
		// SocketTimeoutException, which is an IOException.
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		try {
			// Any status other than 200 throws, so callers never parse an error body; the message
			// carries the code and the URL.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + con.getResponseCode() + " for " + url);
			}
			final InputStream in = con.getInputStream();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buf = new byte[4096];
			int n;
			// read returns -1 at end of stream and, with a non-empty buffer, never 0, so the loop
			// ends only there or on an exception.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} finally {
			// Runs on success and on every exception, so the connection is released even when the
			// status check throws.
			con.disconnect();
		}
	}
}
