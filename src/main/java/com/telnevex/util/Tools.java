package com.telnevex.util;

public class Tools {

	/**
	 * Returns value unless it is null, in which case it returns defaultValue.
	 */
	public static String valueOrDefault(String value, String defaultValue) {
		if (value != null) {
			return value;
		}
		return defaultValue;
	}

	public static String valueOrEmpty(String value) {
		if (value == null) {
			return "";
		}
		return value;
	}

	/**
	 * Throws ArrayStoreException if any element is not a String. Null elements copy as null.
	 */
	public static String[] toStrArray(Object[] from) {

		String[] to = new String[from.length];

		System.arraycopy(from, 0, to, 0, to.length);

		return to;
	}

}
