package com.belmevia.lib.security;

import com.belmevia.sdk.lib.contact2.RandomStrings;

public class RandomString {

	/** random string of count letters and digits. */
	public static String randomAlphanumeric(int count) {
		return RandomStrings.randomString(count, true, true);
	}
}
