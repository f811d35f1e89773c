package com.telnevex.RTP;

/**
 * Writes numbers into RTP header fields, most significant byte first (network order).
 */
public class PacketUtils {

	public static byte[] LongToBytes(long value, int len) {
		byte[] b = new byte[len];
		LongToBytes(b, value, len);
		return b;
	}

	public static void LongToBytes(byte[] dst, long value, int len) {
		for (int i = len - 1; i >= 0; i--) {
			dst[i] = (byte) (value & 0xff);
			value >>= 8;
		}
	}
}
