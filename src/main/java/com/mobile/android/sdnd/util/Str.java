/*
 * Null-safe emptiness test: true for null or a zero-length string, false for whitespace.
 */
package com.mobile.android.sdnd.util;

public class Str {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
