/*
 * Gson target for a place details reply. Gson fills the private fields by matching JSON keys to
 * field names, so status, result, name and formatted_address must keep those exact spellings.
 */
package com.belmevia.sdk.pub.richmessage.places.json.details;

/**
 * Reply of a Google Places details request (JSON, read with Gson).
 */
public class GooglePlaceDetailResponse {

	public static class Result {
		private String name;
		private String formatted_address;

		public String getName() {
			return name;
		}

		public String getFormatted_address() {
			return formatted_address;
		}
	}

	private String status;
	private Result result;

	public String getStatus() {
		return status;
	}

	public Result getResult() {
		return result;
	}

	@Override
	public String toString() {
		// Prints only the status when result is null, otherwise something like
		// GooglePlaceDetailResponse[OK, Cafe, 1 Main St].
		return "GooglePlaceDetailResponse[" + status + (result != null ? ", " + result.name + ", " + result.formatted_address : "") + "]";
	}
}
