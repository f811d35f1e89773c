/*
 * Computes the MD5 digest of a string and returns it as hex via StringExtra2.bytesToHex, or null
 * for empty input or when MD5 is unavailable.
 */
package com.belmevia.sdk.lib.contact2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	public static String md5(String text) {
		String hash = null;
		if (StringExtra2.isEmpty(text)) {
			return hash;
		}

		MessageDigest messageDigestMD5 = null;
		try {
			messageDigestMD5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException exceptionMD5) {
			exceptionMD5.printStackTrace();
			return hash;
		}

		messageDigestMD5.reset();

		// getBytes() uses the platform default charset, so for non-ASCII text the hash depends on
		// that charset.
		messageDigestMD5.update(text.getBytes());
		final byte[] resultByte = messageDigestMD5.digest();

		hash = StringExtra2.bytesToHex(resultByte);
		return hash;
	}
}
