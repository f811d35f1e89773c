/*
 * One phone number of a contact, stored as a data row of the content item type below. It keeps the
 * number, its numeric type and its label. getDataColumns, getProperty and setProperty map these
 * three values to the data1 to data3 columns and pass any other column to the base element.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/**
 * Represents a telephone number data element.
 */
public class TelephoneNumber extends DataElement {

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/phone_v2";
	/**
	 * These names match getDataColumns: index 0 is data1, index 1 is data2, index 2 is data3.
	 */
	public static final String NUMBER = "data1";
	public static final String TYPE = "data2";
	public static final String LABEL = "data3";

	public String number;
	public String label;
	public int type;

	/**
	 * The only way to create an instance, since the constructor is private.
	 */
	public static TelephoneNumber recoverTelephoneNumber(long personContactId, String number, int type, String label) {
		return new TelephoneNumber(personContactId, number, type, label);
	}

	private TelephoneNumber(long personContactId, String number, int type, String label) {
		super(personContactId, CONTENT_ITEM_TYPE);
		this.number = number;
		this.type = type;
		this.label = label;
	}

	@Override
	public String toString() {
		return "(" + number + "," + type + "," + label + ")";
	}

	@Override
	public String[] getDataColumns() {
		// Slots after the third stay null.
		String[] dataElements = new String[DataElement.DATA_COLUMNS];
		dataElements[0] = number;
		dataElements[1] = String.valueOf(type);
		dataElements[2] = label;
		return dataElements;
	}

	/**
	 * Returns true for the three own columns and otherwise returns what the base element returns.
	 * A null property throws NullPointerException.
	 */
	@Override
	public boolean setProperty(String property, String value) {
		if(property.equals(NUMBER)) {
			number = value;
		}
		else if(property.equals(TYPE)) {
			// The value must be a decimal integer: "2" sets type 2, while "" or "mobile" throws
			// NumberFormatException and leaves type unchanged.
			type = Integer.parseInt(value);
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
		if(property.equals(NUMBER)) {
			return number;
		}
		else if(property.equals(TYPE)) {
			// The type is returned as decimal text, matching what setProperty parses.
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
