/*
 * Data holder for an offer feed shaped as {"response":{"offers":[...]}}. Nothing in this class
 * assigns the fields, so either getter returns null when that part is absent.
 */
package com.belmevia.sdk.thirdparty.aarki.json;

import java.util.List;

/**
 * The Aarki offer feed as {"response":{"offers":[...]}}.
 */
public class AarkiResponse {

	private Response response;

	public Response getResponse() {
		return response;
	}

	public static class Response {
		private List<Offers> offers;

		public List<Offers> getOffers() {
			return offers;
		}
	}
}
