package com.belmevia.sdk.pub.core;

import android.telephony.PhoneNumberUtils;

import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;

/**
 * Default formatter: the platform's formatting for the location's country; the number stays as it
 * is when no country is known or formatting fails.
 */
public class SCPhoneNumberFormatter implements IPhoneNumberFormatter {

	@Override
	public String format(String number, SCPhoneNumberLocation location) {
		if (number == null || location == null || location.country == null || location.country.getIso2() == null) {
			return number;
		}
		final String formatted = PhoneNumberUtils.formatNumber(number, location.country.getIso2().toUpperCase());
		return formatted != null ? formatted : number;
	}
}
