package com.belmevia.lib.xml;

import com.belmevia.sdk.lib.contact2.StringExtra2;

/**
 * String helpers: those of StringExtra2 (isEmpty, isPhoneNumber, ...) and the two below.
 */
public class StringExtra extends StringExtra2 {

	/** test if the given string is <i>null</i> or zero-length. */
	public static boolean isNullOrEmpty(String s) {
		return (s == null || s.length() == 0);
	}

	/** the string without leading and trailing blanks; "" for <i>null</i>. */
	public static String toNiceString(String s) {
		return (s == null) ? "" : s.trim();
	}
}
