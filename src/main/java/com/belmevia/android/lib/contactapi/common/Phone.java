package com.belmevia.android.lib.contactapi.common;

/**
 * A phone number of a device contact; the type is a ContactsContract Phone.TYPE_* value.
 */
public class Phone {
	private final String number;
	private final Integer type;

	public Phone(String number, Integer type) {
		this.number = number;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public Integer getType() {
		return type;
	}
}
