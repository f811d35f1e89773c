package com.belmevia.sdk.pub.common;

/**
 * A phone number with its type, as read from the phone book.
 */
public class SCPhoneNumber {
	private final SCPhoneNumberType _type;
	private final String _number;

	public SCPhoneNumber(SCPhoneNumberType type, String number) {
		_type = type;
		_number = number;
	}

	public SCPhoneNumberType getType() {
		return _type;
	}

	public String getNumber() {
		return _number;
	}
}
