/*
 * Holds one postal-address row of the contacts Data table, with the type and label in data2..data3
 * and the address parts in data4..data10. formattedAddress builds a multi-line string from the
 * parts. getDataColumns stores that string as data1 and toString returns it, while setProperty and
 * getProperty map each column key to its field and leave the shared keys to DataElement.
 */
package com.belmevia.sdk.thirdparty.expertiseandroid.lib.contactslib.model;

/**
 * Represents a postal address data element.
 */
public class PostalAddress extends DataElement {

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/postal-address_v2";
	public static final String FORMATTED_ADDRESS = "data1";
	public static final String TYPE = "data2";
	public static final String LABEL = "data3";
	public static final String STREET = "data4";
	public static final String POBOX = "data5";
	public static final String NEIGHBORHOOD = "data6";
	public static final String CITY = "data7";
	public static final String REGION = "data8";
	public static final String POSTCODE = "data9";	
	public static final String COUNTRY = "data10";

	/**
	 * The type is kept as an int and is written to data2 as its decimal string.
	 */
	public int type;
	public String label;
	public String street;
	public String pobox;
	public String neighborhood;
	public String city;
	public String region;
	public String postcode;	
	public String country;

	public static PostalAddress newPostalAddress(int type, String label, String street, String pobox, String neighborhood,
			String city, String region, String postcode, String country) {
		return new PostalAddress(type, label, street, pobox, neighborhood,
				city, region, postcode, country);
	}

	/**
	 * PersonContact.fillPostals reads these arguments from its cursor in this same order, columns
	 * 1 through 10.
	 */
	public static PostalAddress recoverPostalAddress(long personId, int type, String label, String street, 
			String pobox, String neighborhood, String city, String region, String postcode, String country) {
		return new PostalAddress(personId, type, label, street, pobox,
				neighborhood, city, region, postcode, country);
	}

	private PostalAddress(long personId) {
		super(personId, CONTENT_ITEM_TYPE);
	}

	private PostalAddress(long personId, int type, String label, String street, 
			String pobox, String neighborhood, String city, String region, String postcode, String country) {
		this(personId);
		this.type = type;
		this.label = label;
		this.street = street;
		this.pobox = pobox;
		this.neighborhood = neighborhood;
		this.city = city;
		this.region = region;
		this.postcode = postcode;
		this.country = country;
	}

	private PostalAddress(int type, String label, String street, 
			String pobox, String neighborhood, String city, String region, String postcode, String country) {
		this(0, type, label, street, pobox,
				neighborhood, city, region, postcode, country);
	}
	
	/**
	 * Street, PO box and neighborhood each get their own line when present. The last line holds
	 * city, region and postcode, with a comma only after a city, and the country is never
	 * included. For street "1 Main St", city "Town", region "RG" and postcode "12345" the result
	 * is "1 Main St", a line break, then "Town, RG 12345".
	 */
	public String formattedAddress() {
		StringBuilder sb = new StringBuilder();
		if(street != null) {
			sb.append(street).append('\n');
		}
		if(pobox != null) {
			sb.append(pobox).append('\n');
		}
		if(neighborhood != null) {
			sb.append(neighborhood).append('\n');
		}
		if(city != null) {
			sb.append(city);
			if(region != null) {
				sb.append(", ").append(region);
			}
			if(postcode != null) {
				sb.append(' ').append(postcode);
			}
		}
		else if(region != null) {
			sb.append(region);
			if(postcode != null) {
				sb.append(' ').append(postcode);
			}
		}
		else if(postcode != null) {
			sb.append(postcode);			
		}
		
		return sb.toString();
	}

	@Override
	public String[] getDataColumns() {
		// Entries 0..9 line up with data1..data10, so the computed formatted address fills data1,
		// and slots 10..14 stay null.
		String[] dataElements = new String[DataElement.DATA_COLUMNS];
		dataElements[0] = formattedAddress();
		dataElements[1] = String.valueOf(type);
		dataElements[2] = label;
		dataElements[3] = street;
		dataElements[4] = pobox;
		dataElements[5] = neighborhood;
		dataElements[6] = city;
		dataElements[7] = region;
		dataElements[8] = postcode;
		dataElements[9] = country;
		
		return dataElements;
	}

	@Override
	public boolean setProperty(String property, String value) {
		if(property.equals(TYPE)) {
			// A value that is not a decimal integer throws NumberFormatException instead of
			// returning false.
			type = new Integer(value);
		}
		else if(property.equals(LABEL)) {
			label = value;
		}
		else if(property.equals(STREET)) {
			street = value;
		}
		else if(property.equals(POBOX)) {
			pobox = value;
		}
		else if(property.equals(NEIGHBORHOOD)) {
			neighborhood = value;
		}
		else if(property.equals(CITY)) {
			city = value;
		}
		else if(property.equals(REGION)) {
			region = value;
		}
		else if(property.equals(POSTCODE)) {
			postcode = value;
		}
		else if(property.equals(COUNTRY)) {
			country = value;
		}
		else {
			return super.setProperty(property, value);
		}
		
		return true;		
	}

	@Override
	public String getProperty(String property) {
		// FORMATTED_ADDRESS has no case here or in DataElement, so a request for data1 returns
		// null, and the formatted form is only available from formattedAddress.
		if(property.equals(TYPE)) {
			return String.valueOf(type);
		}
		else if(property.equals(LABEL)) {
			return label;
		}
		else if(property.equals(STREET)) {
			return street;
		}
		else if(property.equals(POBOX)) {
			return pobox;
		}
		else if(property.equals(NEIGHBORHOOD)) {
			return neighborhood;
		}
		else if(property.equals(CITY)) {
			return city;
		}
		else if(property.equals(REGION)) {
			return region;
		}
		else if(property.equals(POSTCODE)) {
			return postcode;
		}
		else if(property.equals(COUNTRY)) {
			return country;
		}
		else {
			return super.getProperty(property);
		}
	}

	@Override
	public String toString() {
		return formattedAddress();
	}	
}
