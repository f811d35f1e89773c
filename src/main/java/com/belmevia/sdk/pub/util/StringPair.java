package com.belmevia.sdk.pub.util;

/**
 * Two strings, readable as fields or through first() and second().
 */
public class StringPair {
	public final String first;
	public final String second;

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	public String first() {
		return first;
	}

	public String second() {
		return second;
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
