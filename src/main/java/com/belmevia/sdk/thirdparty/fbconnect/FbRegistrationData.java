/*
 * Mutable holder for the first and last name, email and id of a Facebook user, as returned for a
 * registration. All four fields are public and may be null.
 */
package com.belmevia.sdk.thirdparty.fbconnect;

/**
 * Facebook user data the service returns for a registration.
 */
public class FbRegistrationData {
	public String firstName;
	public String lastName;
	public String email;
	public String id;

	public FbRegistrationData(String firstName, String lastName, String email, String id) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.id = id;
	}

	@Override
	public String toString() {
		// The output includes the email and the id.
		return "FbRegistrationData{firstName=" + firstName + ", lastName=" + lastName + ", email=" + email + ", id=" + id + "}";
	}
}
