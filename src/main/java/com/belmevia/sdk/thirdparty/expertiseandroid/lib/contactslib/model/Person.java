/*
 * Represents an aggregated contact by its id and display name, and can hold the PersonContact (raw
 * contact) entries that point to it. recoverPerson builds a bare instance.
 * recoverPersonAndContacts also runs loadPersonContacts, which queries raw contacts for this id,
 * fills each one's data rows and collects them. Until a load or addPersonContact happens the raw
 * contact list stays null, and personContactsIterator and toString both check for that.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.exceptions.NoIdException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Person {

	public static final String _ID = ContactsContract.Contacts._ID;
	public static final String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

	public static final String NUNBER_TYPE = "type";

	public long id;
	private final String displayName;
	private List<PersonContact> rawContacts;
	/**
	 * Stays -1 unless PersonIterator reads a cursor with more than two columns, in which case it
	 * calls setNumberType with column 2.
	 */
	private int numberType = -1;

	public static Person recoverPerson(long id, String displayName) {
		return new Person(id, displayName);
	}

	/**
	 * Recovers a Person including the PersonContacts pointing to it.
	 * @throws NoIdException if the id is 0 or -1
	 */
	public static Person recoverPersonAndContacts(long id, String displayName, Context ctx) throws NoIdException {
		Person p = new Person(id, displayName);
		p.loadPersonContacts(ctx);
		return p;
	}


	private Person(long id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public String displayName() {
		return displayName;
	}

	/**
	 * Loads all PersonContacts of this Person using a query to the database.
	 *  
	 * @param ctx the current context
	 * @throws NoIdException if the id is 0 or -1
	 */
	public void loadPersonContacts(Context ctx) throws NoIdException {
		// Both 0 and -1 count as an unset id, so no query runs for them.
		if(id == -1 || id == 0) {
			throw new NoIdException(id);
		}

		// This replaces any earlier list, so contacts added before a reload are dropped.
		rawContacts = new ArrayList<PersonContact>();
		Cursor c = rawContactsCursor(ctx);
		try {

		while(c.moveToNext()) {
			// Columns follow rawContactsCursor's projection: 0 is the raw contact id, 1 the
			// account name and 2 the account type. The id is assigned before fill because fill
			// throws NoIdException while it is still 0.
			PersonContact contact = PersonContact.recoverPersonContact(id, c.getString(1), c.getString(2), null);
			contact.id = c.getLong(0);
			contact.fill(ctx);
			rawContacts.add(contact);
		}
		} finally {
			c.close();
		}
	}

	/**
	 * Add a PersonContact to this Person.
	 * 
	 * @param rawContact the PersonContact
	 */
	public void addPersonContact(PersonContact rawContact) {
		if(rawContacts == null) {
			rawContacts = new ArrayList<PersonContact>();
		}
		rawContacts.add(rawContact);
	}

	/**
	 * @return the collection of PersonContacts. Null if they were never loaded.
	 */
	public Iterator<PersonContact> personContactsIterator() {
		return rawContacts == null ? null : rawContacts.iterator();
	}

	private Cursor rawContactsCursor(Context ctx) {
		String[] projection = new String[] {PersonContact._ID, PersonContact.ACCOUNT_NAME, PersonContact.ACCOUNT_TYPE};
		// The id and the fixed account type are bound as selection args, so only raw contacts of
		// that one account type are returned.
		String selection = PersonContact.PERSON_ID + "=? AND " + PersonContact.ACCOUNT_TYPE + "=?"; 
		String[] selectionArgs = new String[] {String.valueOf(id), "com.google"};
		System.out.print("Person.rawContactsCursor: selection: " + selection);
		return ctx.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, 
				projection, 
				selection,
				selectionArgs,
				null);
	}

	public void setNumberType(int type) {
		this.numberType = type;
	}

	public int getNumberType() {
		return this.numberType;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(id)
		.append(',')
		.append(displayName);
		if(rawContacts != null) {
			for(PersonContact rawContact : rawContacts) {
				sb.append(" -- ")
				.append(rawContact.toString());
			}
		}

		return sb.toString();
	}
}
