/*
 * Models one email row of the contacts Data table as a DataElement tagged with the email MIME
 * type. It is either built fresh with contact id 0 or recovered with a known raw contact id.
 * getDataColumns and the property accessors map its fields onto the generic data1..data3 columns,
 * and fall back to DataElement for the shared mimetype, contact id and row id keys.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Represents an email address data element.
 */
public class EmailAddress extends DataElement {

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/email_v2";
	public static final String EMAIL = "data1";
	public static final String TYPE = "data2";
	public static final String LABEL = "data3";

	public static final Uri FILTER_SEARCH = ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI;

	public String email;
	public String label;
	public int type;		

	/**
	 * New addresses carry personContactId 0 until PersonContact.addEmailAddress or setNewId
	 * assigns the owning raw contact id.
	 */
	public static EmailAddress newEmailAddress(String address, int type, String label) {
		return new EmailAddress(address, type, label);
	}

	public static EmailAddress recoverEmailAddress(long personContactId, String address, int type, String label) {
		return new EmailAddress(personContactId, address, type, label);
	}

	private EmailAddress(long personContactId) {
		super(personContactId, CONTENT_ITEM_TYPE);
	}

	private EmailAddress(long personContactId, String address, int type, String label) {
		this(personContactId);
		this.email = address;
		this.type = type;
		this.label = label;
	}

	private EmailAddress(String address, int type, String label) {
		this(0, address, type, label);
	}

	@Override
	public String toString() {
		return "(" + email + "," + type + "," + label + ")";
	}

	@Override
	public String[] getDataColumns() {
		// Only the first three of the DATA_COLUMNS slots are filled, and the rest stay null; for
		// type 1 the array starts as {email, "1", label, null, ...}.
		String[] dataElements = new String[DataElement.DATA_COLUMNS];
		dataElements[0] = email;
		dataElements[1] = String.valueOf(type);
		dataElements[2] = label;
		return dataElements;
	}

	@Override
	public boolean setProperty(String property, String value) {
		if(property.equals(EMAIL)) {
			email = value;
		}
		else if(property.equals(TYPE)) {
			// A value that is not a decimal integer throws NumberFormatException instead of
			// returning false.
			type = new Integer(value);
		}
		else if(property.equals(LABEL)) {
			label = value;
		}
		else {
			return super.setProperty(property, value);
		}
		return true;		
	}

	@Override
	public String getProperty(String property) {
		if(property.equals(EMAIL)) {
			return email;
		}
		else if(property.equals(TYPE)) {
			return String.valueOf(type);
		}
		else if(property.equals(LABEL)) {
			return label;
		}
		else {
			return super.getProperty(property);
		}
	}
}
