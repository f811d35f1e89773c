package com.belmevia.sdk.lib.contact2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
	public static String md5(String password) {
		String hashedPwd = null;
		if (StringExtra2.isEmpty(password)) {
			return hashedPwd;
		}

		MessageDigest messageDigestMD5 = null;
		try {
			messageDigestMD5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException exceptionMD5) {
			exceptionMD5.printStackTrace();
			return hashedPwd;
		}

		messageDigestMD5.reset();

		messageDigestMD5.update(password.getBytes());
		final byte[] resultByte = messageDigestMD5.digest();

		hashedPwd = StringExtra2.bytesToHex(resultByte);
		return hashedPwd;
	}
}
