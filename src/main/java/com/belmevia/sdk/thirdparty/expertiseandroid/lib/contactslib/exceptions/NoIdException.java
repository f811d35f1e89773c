package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.exceptions;

/**
 * Thrown when an element without a valid id (0 or -1) is asked to load its data.
 */
public class NoIdException extends Exception {

	private static final long serialVersionUID = 1L;

	public NoIdException(long id) {
		super("No valid id: " + id);
	}
}
