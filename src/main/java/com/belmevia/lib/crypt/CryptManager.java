package com.belmevia.lib.crypt;

/**
 * Holds the server's current encryption setting: key number, MD5 of the key, expiry.
 */
public class CryptManager {

	private static final CryptManager _instance = new CryptManager();

	private Integer _keyNum;
	private String _keyMd5;
	private Long _expires;

	public static CryptManager instance() {
		return _instance;
	}

	public synchronized void setEncryption(Integer keyNum, String keyMd5, Long expires) {
		_keyNum = keyNum;
		_keyMd5 = keyMd5;
		_expires = expires;
	}
}
