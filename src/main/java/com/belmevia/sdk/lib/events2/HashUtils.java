/*
 * Hex-encoded message digests of strings. sha1 and md5 delegate to hashWithAlgorithm. The two
 * affiliate methods build an MD5 over the lower-cased text "networkId:uuid:secret", using the
 * app's secret when present and a fixed fallback string otherwise. They differ only in that
 * fallback string, and both return null on any exception.
 */
package com.belmevia.sdk.lib.events2;

import com.belmevia.sdk.core.management.affiliate.data.AffiliateApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class HashUtils {

	public static String sha1(String what) {
		return hashWithAlgorithm(what, "SHA-1");
	}
	
	public static String md5(String what) {
		return hashWithAlgorithm(what, "MD5");
	}
	
	
	
	public static String hashWithAlgorithm(String str, String algorithm) {
		if (str == null) {
			return null;
		}
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance(algorithm);
			// getBytes() uses the platform default charset, so digests of non-ASCII input depend
			// on it.
			md.update(str.getBytes());
			byte[] bb = md.digest();
			StringBuffer sb = new StringBuffer();
			// Bytes below 0x10 give one hex digit here, e.g. 0x0a becomes "a", whereas toHex
			// writes "0a".
			for (byte b : bb) {
				sb.append(Integer.toHexString(b & 0xFF));
			}
			result = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
		return result;
	}

	public static String affiliateHash(String networkId, String uuid,
			AffiliateApp affiliateApp) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			if (affiliateApp != null && affiliateApp.getAppSecret() != null) {
				// The whole text, secret included, is lower-cased before hashing, so inputs that
				// differ only in case give the same digest.
				md.update((networkId + ":" + uuid + ":" + affiliateApp.getAppSecret()).toLowerCase(Locale.ROOT).getBytes());
			} else {
				md.update((networkId + ":" + uuid + ":DEFAULT_APP_SECRET_PLACEHOLDER")
						.toLowerCase(Locale.ROOT).getBytes());
			}
			byte[] bb = md.digest();
			String hash = toHex(bb);
			result = hash;
		} catch (Exception e) {

		}
		// Null when getting the digest or hashing throws.
		return result;
	}

	public static String affiliateHashDefault(String networkId, String uuid,
			AffiliateApp affiliateApp) {
		String result = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			if (affiliateApp != null && affiliateApp.getAppSecret() != null) {
				md.update((networkId + ":" + uuid + ":"
								+ affiliateApp.getAppSecret()).toLowerCase(Locale.ROOT)
								.getBytes());
			} else {
				md.update((networkId + ":" + uuid + ":DEFAULT_APP_SECRET_PLACEHOLDER_2")
						.toLowerCase(Locale.ROOT).getBytes());
			}
			byte[] bb = md.digest();
			String hash = toHex(bb);
			result = hash;
		} catch (Exception e) {

		}
		return result;
	}
	
	/*
       * converts the given bytes into a zero-padded
       * hexadecimal string
       */
	public static String toHex(byte[] bytes) {
		// Pads each byte to two digits: 0x05 gives "05" and 0xff gives "ff", so n bytes yield 2n
		// characters.
		int bl = bytes.length;
		
		String hex = "" ;
		for (int i = 0; i < bl; i++) {
			String bh = Integer.toHexString(bytes[i] & 0xFF);
			if (bh.length() == 1) {
				hex += "0"
						+ bh;
			} else {
				hex += bh;
			}
		}
		return hex;
	}	
}
