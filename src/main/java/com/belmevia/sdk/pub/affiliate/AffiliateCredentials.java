/*
 * Holds an affiliate id, app id and secret that cannot change after construction. Null values are
 * rejected at creation, isFilled also catches empty values, and toString hides the secret.
 */
package com.belmevia.sdk.pub.affiliate;

import com.belmevia.sdk.lib.contact2.StringExtra2;

public class AffiliateCredentials {
	private final String _affiliateId;
	private final String _appId;
	private final String _secret;
	
	public AffiliateCredentials(String affiliateId, String appId, String secret){
		_affiliateId = affiliateId;
		_appId = appId;
		_secret = secret;
		// Checked after assignment so the exception message can show the values through toString,
		// with the secret masked.
		if(_affiliateId == null || _appId == null || _secret == null)
			throw new IllegalArgumentException("Credentials must not be null: " + this);
	}

	public String getAffiliateId() {
		return _affiliateId;
	}

	public String getAppId() {
		return _appId;
	}

	public String getSecret() {
		return _secret;
	}
	
	public boolean isFilled(){
		// Empty but non-null strings pass the constructor, so this is the check that catches them.
		return !StringExtra2.isAnyEmpty(_affiliateId, _appId, _secret);
	}

	@Override
	public String toString() {
		return "AffiliateCredentials [_affiliateId=" + _affiliateId
				+ ", _appId=" + _appId + ", _secret=" + (_secret == null ? null : "***") + "]";
	}

}
