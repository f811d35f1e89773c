package com.telnevex.util;

public class Tools {

	/**
	 * Returns cmp unless it is null, in which case it returns init.
	 */
	public static String setString(String cmp, String init) {
		if (cmp != null) {
			return cmp;
		}
		return init;
	}

	public static String setString(String any) {
		if (any == null) {
			return "";
		}
		return any;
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
