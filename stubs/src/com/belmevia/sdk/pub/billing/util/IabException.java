/*
 * Stand-in for the Google Play in-app billing helper (IabHelper sample set). Nothing is ever paid.
 */
package com.belmevia.sdk.pub.billing.util;

public class IabException extends Exception {
	private static final long serialVersionUID = 1L;

	private final IabResult _result;

	public IabException(IabResult result) {
		super(result.getMessage());
		_result = result;
	}

	public IabResult getResult() {
		return _result;
	}
}
