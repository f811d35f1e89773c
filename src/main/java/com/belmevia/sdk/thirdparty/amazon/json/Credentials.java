package com.belmevia.sdk.thirdparty.amazon.json;

/**
 * S3 session credentials from the login reply's AWSToken (JSON): accessKey, secretkey,
 * securityToken and expirationDate (milliseconds).
 */
public class Credentials {

	private String accessKey;
	private String secretkey;
	private String securityToken;
	private Long expirationDate;

	public String getAccessKey() {
		return accessKey;
	}

	public String getSecretkey() {
		return secretkey;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public Long getExpirationDate() {
		return expirationDate;
	}
}
