/*
 * Holds one structured-name row of the contacts Data table and maps the given, family, prefix,
 * middle and suffix parts onto data2..data6. displayName builds a readable string from those
 * parts, and getDataColumns also writes that string into data1, so the stored display name follows
 * the parts.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/**
 * Represents a name data element.
 */
public class PersonName extends DataElement {

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/name";
	public static final String DISPLAY_NAME = "data1";
	public static final String GIVEN_NAME = "data2";
	public static final String FAMILY_NAME = "data3";
	public static final String PREFIX = "data4";
	public static final String MIDDLE_NAME = "data5";
	public static final String SUFFIX = "data6";

	public String givenName;
	public String familyName;
	public String prefix;
	public String middleName;
	public String suffix;

	public static PersonName newPersonName(String givenName, String familyName, String prefix, String middleName, String suffix) {
		return new PersonName(givenName, familyName, prefix, middleName, suffix);
	}

	/**
	 * PersonContact.fillName passes the raw_contact_id column here as personId, so it becomes the
	 * DataElement personContactId.
	 */
	public static PersonName recoverPersonName(long personId, String givenName, String familyName, String prefix, String middleName, String suffix) {
		return new PersonName(personId, givenName, familyName, prefix, middleName, suffix);
	}

	/**
	 * The parameter order is given, family, prefix, middle, suffix, which is the same order the
	 * factories use.
	 */
	private PersonName(long personId, String givenName, String familyName, String prefix, String middleName, String suffix) {
		this(personId);
		this.givenName = givenName;
		this.familyName = familyName;
		this.middleName = middleName;
		this.prefix = prefix;
		this.suffix = suffix;		
	}

	private PersonName(String givenName, String familyName, String prefix, String middleName, String suffix) {
		this(0, givenName, familyName, prefix, middleName, suffix);
	}

	private PersonName(long personId) {
		super(personId, CONTENT_ITEM_TYPE);
	}

	/**
	 * Joins the given, middle and family names with spaces and appends the suffix after a comma;
	 * the prefix is left out. For given Ann, middle null, family Lee and suffix Jr the result is
	 * "Ann Lee, Jr". With only a given name the result keeps its trailing space, as in "Ann ".
	 */
	public String displayName() {
		StringBuilder sb = new StringBuilder();
		if(givenName != null) {
			sb.append(givenName).append(' ');
		}
		if(middleName != null) {
			sb.append(middleName).append(' ');
		}
		if(familyName != null) {
			sb.append(familyName);
		}
		if(suffix != null) {
			sb.append(", ").append(suffix);
		}

		return sb.toString();
	}

	@Override
	public String toString() {
		return displayName();
	}

	@Override
	public String[] getDataColumns() {
		// Slots 0..5 line up with data1..data6, and the remaining columns stay null.
		String[] dataElements = new String[DataElement.DATA_COLUMNS];
		dataElements[0] = displayName();
		dataElements[1] = givenName;
		dataElements[2] = familyName;
		dataElements[3] = prefix;
		dataElements[4] = middleName;
		dataElements[5] = suffix;
		return dataElements;
	}

	@Override
	public boolean setProperty(String property, String value) {
		// DISPLAY_NAME has no case here, so data1 falls through to DataElement, which returns
		// false for it.
		if(property.equals(GIVEN_NAME)) {
			givenName = value;
		}
		else if(property.equals(FAMILY_NAME)) {
			familyName = value;
		}
		else if(property.equals(MIDDLE_NAME)) {
			middleName = value;
		}
		else if(property.equals(PREFIX)) {
			prefix = value;
		}
		else if(property.equals(SUFFIX)) {
			suffix = value;
		}
		else {
			return super.setProperty(property, value);
		}

		return true;		
	}

	@Override
	public String getProperty(String property) {
		if(property.equals(GIVEN_NAME)) {
			return givenName;
		}
		if(property.equals(FAMILY_NAME)) {
			return familyName;
		}
		if(property.equals(MIDDLE_NAME)) {
			return middleName;
		}
		if(property.equals(PREFIX)) {
			return prefix;
		}
		if(property.equals(SUFFIX)) {
			return suffix;
		}

		return super.getProperty(property);
	}
}
