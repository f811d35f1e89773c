/*
 * Stand-in for the Google Play in-app billing helper (IabHelper sample set). Nothing is ever paid.
 */
package com.belmevia.sdk.pub.billing.util;

/**
 * Outcome of a billing operation; response 0 is success.
 */
public class IabResult {
	private final int _response;
	private final String _message;

	public IabResult(int response, String message) {
		_response = response;
		_message = message;
	}

	public int getResponse() {
		return _response;
	}

	public String getMessage() {
		return _message;
	}

	public boolean isSuccess() {
		return _response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + _message + " (response: " + _response + ")";
	}
}
