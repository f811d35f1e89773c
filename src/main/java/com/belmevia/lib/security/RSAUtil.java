package com.belmevia.lib.security;

import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RSAUtil {

	public static byte[] toMd5(byte[] bytes) {
		try {
			return MessageDigest.getInstance("MD5").digest(bytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Hex MD5 of the encoded public key, cut to length characters (-1: all of it).
	 */
	public static String getFingerprint(KeyPair kp, int length) {
		return getFingerprint(kp, null, length);
	}

	/**
	 * As getFingerprint(kp, length), with separator (if not null) between the hex pairs.
	 */
	public static String getFingerprint(KeyPair kp, String separator, int length) {
		byte[] md5 = toMd5(kp.getPublic().getEncoded());
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < md5.length; i++) {
			if (separator != null && i > 0) {
				sb.append(separator);
			}
			sb.append(String.format("%02X", md5[i] & 0xff));
		}
		String fp = sb.toString();
		return (length < 0 || length >= fp.length()) ? fp : fp.substring(0, length);
	}
}
