/*
 * Mutable postal address whose equality compares all four fields and treats two nulls as equal.
 */
package com.belmevia.sdk.pub.common;

/**
 * Postal address of a user's particulars.
 */
public class Address {
	public String street;
	public String zip;
	public String city;
	public String country;

	public Address() {
	}

	/**
	 * Copies each field from source; a null source throws NullPointerException.
	 */
	public Address(Address source) {
		street = source.street;
		zip = source.zip;
		city = source.city;
		country = source.country;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Address)) {
			return false;
		}
		final Address a = (Address) o;
		return eq(street, a.street) && eq(zip, a.zip) && eq(city, a.city) && eq(country, a.country);
	}

	@Override
	public int hashCode() {
		// Joins the fields with "|", so equal addresses give equal hashes; a null field becomes
		// "null", e.g. "A|null|null|null".
		return (street + "|" + zip + "|" + city + "|" + country).hashCode();
	}

	private static boolean eq(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
