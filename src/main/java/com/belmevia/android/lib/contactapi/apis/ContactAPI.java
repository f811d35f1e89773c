/*
 * Looks up one device contact through the ContactsContract content provider with one query per
 * call: the display name from the contacts table, and the email and phone rows whose contact id
 * matches, turned into Email and Phone objects. Each method closes its cursor in a finally block,
 * and a null cursor gives null or an empty list instead of an exception.
 */
package com.belmevia.android.lib.contactapi.apis;

import java.util.ArrayList;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;

/**
 * Reads a device contact's name, email addresses and phone numbers by contact id.
 */
public class ContactAPI {

	/**
	 * Shared instance; the class keeps no per-call state, so one object serves all callers.
	 */
	private static final ContactAPI __instance = new ContactAPI();

	public static ContactAPI instance() {
		return __instance;
	}

	public String getDisplayName(Context context, String contactId) {
		Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts.DISPLAY_NAME },
				ContactsContract.Contacts._ID + " = ?", new String[] { contactId }, null);
		if (c == null) {
			return null;
		}
		try {
			// Only the first row is read, and column 0 is DISPLAY_NAME, the only column asked for;
			// null when no contact has this id.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	public ArrayList<Email> getEmailAddresses(Context context, String contactId) {
		ArrayList<Email> result = new ArrayList<Email>();
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.TYPE },
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					// Indexes follow the projection order: 0 is the address (DATA), 1 its TYPE.
					result.add(new Email(c.getString(0), c.getInt(1)));
				}
			} finally {
				c.close();
			}
		}
		return result;
	}

	public ArrayList<Phone> getPhoneNumbers(Context context, String contactId) {
		ArrayList<Phone> result = new ArrayList<Phone>();
		Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					result.add(new Phone(c.getString(0), c.getInt(1)));
				}
			} finally {
				c.close();
			}
		}
		return result;
	}
}
