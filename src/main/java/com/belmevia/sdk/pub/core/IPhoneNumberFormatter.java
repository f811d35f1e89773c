package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;

/**
 * Formats a phone number for display in the given country and area.
 */
public interface IPhoneNumberFormatter {
	String format(String number, SCPhoneNumberLocation location);
}
