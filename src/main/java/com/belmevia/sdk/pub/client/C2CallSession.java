/*
 * Bundles a login type, the APIResponse received at login, the user name and an expiry time into
 * one XML document, so that C2CallSessionHandler can store and reload a session as a single
 * string. The APIResponse is nested as a child element.
 */
package com.belmevia.sdk.pub.client;

import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.thirdparty.amazon.AwsExtra;
import com.belmevia.sdk.thirdparty.amazon.json.Credentials;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "C2CallSession", strict = false)
public class C2CallSession {
	@Element(required = false, name = "logintype")
	private SCLoginType _loginType;
	
	@Element(required = false, name = "APIResponse")
	private APIResponse _apiResponse;
	
	/**
	 * Expiry in epoch milliseconds as the handler sets it; 0 when the XML has no expires element.
	 */
	@Element(required = false, name = "expires")
	private long _expires;
	
	@Element(required = false, name = "user")
	private String _user;
	
	public C2CallSession() {
	}
	
	public C2CallSession(SCLoginType loginType, APIResponse response, String user, long expires) {
		_loginType = loginType;
		_apiResponse = response;
		_expires = expires;
		_user = user;
	}
	

	public APIResponse getApiResponse() {
		return _apiResponse;
	}

	public String getUser() {
		return _user;
	}

	public void setUser(String user) {
		this._user = user;
	}

	public void setApiResponse(APIResponse apiResponse) {
		this._apiResponse = apiResponse;
	}

	public long getExpires() {
		return _expires;
	}

	public void setExpires(long expires) {
		this._expires = expires;
	}
	
	/**
	 * Reads the AWSToken Info entry from the stored response; null when there is no response or no
	 * such entry.
	 */
	public String getAwsToken() {
		return (_apiResponse == null 
				? null
				: _apiResponse.getInfo("AWSToken"));
	}
	
	/**
	 * Yields -1 when there is no response or AwsExtra finds no credentials in it, otherwise the
	 * credentials' expiration date as a long.
	 */
	public Long getAwsExpire() {
		if (_apiResponse == null) {
			return -1l;
		} else {
			final Credentials cred = AwsExtra.getAwsCredentials(_apiResponse);
			return (cred == null ? -1l : cred.getExpirationDate().longValue());
		}
	}

	public SCLoginType getLoginType() {
		return _loginType;
	}

	public void setLoginType(SCLoginType loginType) {
		this._loginType = loginType;
	}

	@Override
	public String toString() {
		return XmlSerializer.toXml(this);
	}

	public static C2CallSession fromXml(String xml) {
		return XmlSerializer.fromXml(C2CallSession.class, xml);
	}
}
