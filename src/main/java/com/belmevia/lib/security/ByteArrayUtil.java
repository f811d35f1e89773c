package com.belmevia.lib.security;

public class ByteArrayUtil {

	/** the bytes of a followed by the bytes of b. */
	public static byte[] concatByteArrays(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
