/*
 * Reports a finished login as a LoginSuccess event from the app, holding the login type with the
 * email and password used; all three can be replaced afterwards.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.client.SCLoginType;

public class LoginSuccessEvent extends SCEvent {
	private SCLoginType _loginType;
	private String _email;
	private String _password;
	
	/**
	 * Values are stored as given, with no check for null or empty input.
	 */
	public LoginSuccessEvent(SCLoginType loginType, String email, String password) {
		super(C2CallEventType.LoginSuccess, SCEventSource.APP);
		_loginType = loginType;
		_email = email;
		_password = password;
	}

	public String getEmail() {
		return _email;
	}

	public void setEmail(String email) {
		this._email = email;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		this._password = password;
	}

	public SCLoginType getLoginType() {
		return _loginType;
	}

	public void setLoginType(SCLoginType loginType) {
		this._loginType = loginType;
	}

}
