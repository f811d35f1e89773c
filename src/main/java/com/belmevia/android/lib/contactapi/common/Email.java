package com.belmevia.android.lib.contactapi.common;

/**
 * An email address of a device contact.
 */
public class Email {
	private final String address;
	private final Integer type;

	public Email(String address, Integer type) {
		this.address = address;
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public Integer getType() {
		return type;
	}
}
