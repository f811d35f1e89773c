/*
 * Stand-in for the Google Play in-app billing helper (IabHelper sample set). Nothing is ever paid.
 */
package com.belmevia.sdk.pub.billing.util;

/**
 * A purchase as the store reports it. The stand-in store never makes one.
 */
public class Purchase {
	private final String _orderId;
	private final String _sku;
	private final String _token;
	private final String _developerPayload;

	public Purchase(String orderId, String sku, String token, String developerPayload) {
		_orderId = orderId;
		_sku = sku;
		_token = token;
		_developerPayload = developerPayload;
	}

	public String getOrderId() {
		return _orderId;
	}

	public String getSku() {
		return _sku;
	}

	public String getToken() {
		return _token;
	}

	public String getDeveloperPayload() {
		return _developerPayload;
	}

	@Override
	public String toString() {
		return "Purchase(" + _sku + ", order " + _orderId + ")";
	}
}
