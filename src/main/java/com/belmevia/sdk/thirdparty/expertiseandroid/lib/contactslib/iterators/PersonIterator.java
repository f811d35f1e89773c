package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.iterators;

import android.database.Cursor;
import android.util.Log;

import com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model.Person;

import java.util.Iterator;

/**
 * An iterator for Persons, using the underlying Cursor.
 */
public class PersonIterator implements Iterator<Person>{

	private final Cursor c;

	/**
	 * Constructor for the class.
	 * 
	 * @param c the Cursor
	 */
	public PersonIterator(Cursor c) {
		this.c = c;
		// A null cursor is accepted and behaves as an empty iteration.
		if(c != null) {
			c.moveToPosition(-1); // this ensures elements can be iterated from the beginning
		}
	}

	@Override
	public boolean hasNext() {
		// With a null cursor this is always false, so next() and previous() are not reached.
		return c != null && !(c.isLast() || c.isAfterLast());
	}

	@Override
	public Person next() {
		c.moveToNext();
		return currentPerson();
	}

	/**
	 * Returns the previous element in the collection.
	 * 
	 * @return the previous element in the collection
	 */
	public Person previous() {
		c.moveToPrevious();
		return currentPerson();
	}

	/**
	 * No effect.
	 */
	@Override
	public void remove() {
		Log.e("PersonItertaor", "Remove doesn't have any effect on a PersonIterator");
	}
	
	/**
	 * Closes the cursor. Properly close the iterator when finished with it.
	 */
	public void close() {
		if(c != null) {
			c.close();
		}
	}

	private Person currentPerson() {
		// Column 0 must be the id and column 1 the display name.
		Person currentP = Person.recoverPerson(c.getLong(0), c.getString(1));
		// The number type is an optional third column; without it the Person keeps its default of
		// -1.
		if(c.getColumnCount() > 2) {
			currentP.setNumberType(c.getInt(2));
		}		 
		return currentP;
	}
}
