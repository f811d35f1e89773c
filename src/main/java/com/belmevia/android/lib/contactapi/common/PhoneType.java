package com.belmevia.android.lib.contactapi.common;

import android.provider.ContactsContract;

/**
 * Phone number kinds of the device contacts.
 */
public enum PhoneType {
	Home(ContactsContract.CommonDataKinds.Phone.TYPE_HOME),
	Mobile(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE),
	Work(ContactsContract.CommonDataKinds.Phone.TYPE_WORK),
	Other(ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);

	private final int value;

	PhoneType(int value) {
		this.value = value;
	}

	/**
	 * The kind of a Phone.TYPE_* value; null for null or a type not listed here.
	 */
	public static PhoneType create(Integer type) {
		if (type != null) {
			for (PhoneType t : values()) {
				if (t.value == type.intValue()) {
					return t;
				}
			}
		}
		return null;
	}
}
