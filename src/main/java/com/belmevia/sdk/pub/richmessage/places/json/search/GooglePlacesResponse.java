package com.belmevia.sdk.pub.richmessage.places.json.search;

import java.util.List;

/**
 * Reply of a Google Places nearby search (JSON, read with Gson).
 */
public class GooglePlacesResponse {
	private String status;
	private List<Results> results;

	public String getStatus() {
		return status;
	}

	public List<Results> getResults() {
		return results;
	}
}
