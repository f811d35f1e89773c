/*
 * Lists the distinct e-mail addresses or phone numbers on the device. Both go through one helper
 * that queries a single column of the contacts provider's data rows with the SDK's application
 * context.
 */
package com.mobile.android.sdnd.util;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.sdk.pub.core.C2CallSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the e-mail addresses and phone numbers of the device's contacts.
 */
public class ContactsUtil {
	public static List<String> getAllEmailAddresses() {
		return query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, ContactsContract.CommonDataKinds.Email.ADDRESS);
	}

	public static List<String> getAllPhoneNumbers() {
		return query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER);
	}

	private static List<String> query(android.net.Uri uri, String column) {
		List<String> result = new ArrayList<String>();
		Cursor c = C2CallSdk.context().getContentResolver().query(uri, new String[] { column }, null, null, null);
		if (c == null)
			return result;
		try {
			while (c.moveToNext()) {
				String v = c.getString(0);
				// Nulls are dropped, and duplicates are kept out by scanning the list. Order
				// follows the cursor, and the cost grows with the square of the row count.
				if (v != null && !result.contains(v))
					result.add(v);
			}
		} finally {
			c.close();
		}
		return result;
	}
}
