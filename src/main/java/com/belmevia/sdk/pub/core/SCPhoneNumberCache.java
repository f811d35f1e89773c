/*
 * Resolves phone numbers to phone book persons and remembers each answer per number, including
 * misses. lookupName and lookupPerson both go through the synchronized lookup, so queries run one
 * at a time. clear drops every cached answer, so numbers are queried again.
 */
package com.belmevia.sdk.pub.core;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.IBaseFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

import java.util.HashMap;
import java.util.Map;

/**
 * Default phone book lookup by phone number (ContactsContract.PhoneLookup); results, misses
 * included, are kept until clear().
 */
public class SCPhoneNumberCache implements IPhoneNumberCache {

	private final Map<String, Person> _cache = new HashMap<String, Person>();

	@Override
	public String lookupName(String userid) {
		final Person person = lookup(userid);
		// Falls back to the input itself, e.g. an unknown "12345" returns "12345".
		return person != null ? person.displayName() : userid;
	}

	@Override
	public Person lookupPerson(IBaseFriendData friend) {
		if (friend == null || friend.getPhoneNumbers() == null) {
			return null;
		}
		// Numbers are tried in the collection's order, and the first match wins.
		for (SCPhoneData phone : friend.getPhoneNumbers()) {
			final Person person = lookup(phone.getNumber());
			if (person != null) {
				return person;
			}
		}
		return null;
	}

	@Override
	public synchronized void clear() {
		_cache.clear();
	}

	private synchronized Person lookup(String number) {
		if (number == null || number.length() == 0) {
			return null;
		}
		// containsKey is checked before get so that a cached miss (null) is not queried again.
		if (_cache.containsKey(number)) {
			return _cache.get(number);
		}
		Person person = null;
		Cursor c = null;
		try {
			final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			c = C2CallSdk.context().getContentResolver().query(uri, new String[] { ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c != null && c.moveToFirst()) {
				person = Person.recoverPerson(c.getLong(0), c.getString(1));
			}
		} catch (Exception e) {
			Ln.w("fc_error", "SCPhoneNumberCache.lookup() - %s", e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Stores both hits and misses until clear().
		_cache.put(number, person);
		return person;
	}
}
