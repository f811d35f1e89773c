/*
 * Represents a person entry with a user id, names, email and message, exposed as an IOpenInvite
 * binder stub, and orders entries by the text shown for them. displayName joins the first and last
 * names and falls back to the email, and compareTo compares those display names, so sort order
 * depends on both name fields and the email.
 */
package com.belmevia.sdk.lib.common;

import com.belmevia.sdk.lib.common.aidl.IOpenInvite;
import com.belmevia.sdk.lib.contact2.StringExtra2;

public  class NamedEntry extends IOpenInvite.Stub implements Comparable {
	private String userId;
	private String firstName;
	private String lastName;
	private String email;
	private String message;

////////////////////////////////
//Comparable 
////////////////////////////////
	@Override
	public int compareTo(Object object) {
		// The cast means that comparing with anything other than a NamedEntry throws
		// ClassCastException.
		NamedEntry other = (NamedEntry)object;
		return compareNames(other);
	}
////////////////////////////////
//Public Methods 
////////////////////////////////
	
	public NamedEntry() {
		
	}
	
	public NamedEntry(String userId, String firstName, String lastName, String email, String message) {
		setUserId(userId);
		setFirstName(firstName);
		setLastName(lastName);
		setEmail(email);
		setMessage(message);
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String displayName() {
		// Example: first name "Ann" with a null last name gives "Ann ", which trim turns into
		// "Ann"; if both names are null the result is " ", which trims to empty, so the email is
		// used instead.
		String displayName = StringExtra2.nullToEmpty(getFirstName()) + " " + StringExtra2.nullToEmpty(getLastName());
		displayName = displayName.trim();
		if (StringExtra2.isEmpty(displayName)) {
			displayName = StringExtra2.nullToEmpty(getEmail());
		}
		// This is checked only when assertions are enabled; if both names and the email are empty,
		// the empty string is returned.
		assert(!StringExtra2.isEmpty(displayName));
		return displayName;
	}
	
	public int compareNames(NamedEntry other) {
		// Uses case-sensitive String ordering, so "ann" sorts after "Bob".
		return displayName().compareTo(other.displayName());
	}
}
