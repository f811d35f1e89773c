package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.iterators;

import android.database.Cursor;
import android.util.Log;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.PersonContact;

import java.util.Iterator;

/**
 * An iterator for PersonContacts, using the underlying Cursor.
 */
public class PersonContactIterator implements Iterator<PersonContact>{

	private final Cursor c;

	/**
	 * Constructor for the class.
	 * 
	 * @param c the Cursor
	 */
	public PersonContactIterator(Cursor c) {
		this.c = c;
		// Position -1 is before the first row, so the first call to next() lands on row 0.
		c.moveToPosition(-1); // this ensures elements can be iterated from the beginning
	}

	@Override
	public boolean hasNext() {
		// False once the cursor is on its last row or beyond it, so next() is never asked to step
		// past the end.
		return !(c.isLast() || c.isAfterLast());
	}

	@Override
	public PersonContact next() {
		// Advances first and reads second, which is why the constructor parks the cursor at -1.
		c.moveToNext();
		return currentPersonContact();
	}

	/**
	 * Returns the previous element in the collection.
	 * 
	 * @return the previous element in the collection
	 */
	public PersonContact previous() {
		c.moveToPrevious();
		return currentPersonContact();
	}

	/**
	 * No effect.
	 */
	@Override
	public void remove() {
		Log.e("PersonContactItertaor", "Remove doesn't have any effect on a PersonContactIterator");
	}

	/**
	 * Closes the cursor. Properly close the iterator when finished with it.
	 */
	public void close() {
		c.close();
	}

	/**
	 * The cursor's columns must come in this order: 0 raw contact id, 1 person id, 2 account name,
	 * 3 account type, 4 display name.
	 */
	private PersonContact currentPersonContact() {
		PersonContact currentPC =
				PersonContact.recoverPersonContact(c.getLong(1), c.getString(2), c.getString(3), c.getString(4));
		currentPC.id = c.getLong(0);
		return currentPC;
	}
}
