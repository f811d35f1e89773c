/*
 * Static argument checks: each overload tests one condition and, when it fails, throws
 * IllegalArgumentException with the caller's message, or with a fixed default message in the
 * one-argument forms. Nothing is returned, so passing a check only means no exception was thrown.
 */
package com.belmevia.sdk.pub.util;

/**
 * Argument checks that throw IllegalArgumentException when they fail.
 */
public class Validate {

	public static void isTrue(boolean expression) {
		isTrue(expression, "The validated expression is false");
	}

	public static void isTrue(boolean expression, String message) {
		if (!expression) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void notNull(Object object) {
		notNull(object, "The validated object is null");
	}

	public static void notNull(Object object, String message) {
		if (object == null) {
			throw new IllegalArgumentException(message);
		}
	}

	public static void notEmpty(String string, String message) {
		if (string == null || string.length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}

	/**
	 * Unlike notEmpty, this trims first, so a string of only whitespace such as "   " also fails.
	 */
	public static void notBlank(String string, String message) {
		if (string == null || string.trim().length() == 0) {
			throw new IllegalArgumentException(message);
		}
	}
}
