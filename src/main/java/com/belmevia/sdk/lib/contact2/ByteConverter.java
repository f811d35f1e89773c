package com.belmevia.sdk.lib.contact2;

/**
 * Integers as 4 bytes, most significant first, and a type/length pair packed in one byte
 * (type in the high nibble, length in the low nibble).
 */
public class ByteConverter {

	public static int toInt(byte[] data) {
		return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}

	public static byte packTypeAndLength(byte type, byte length) {
		return (byte) (((type & 0x0F) << 4) | (length & 0x0F));
	}

	public static byte unpackType(byte typeAndLength) {
		return (byte) ((typeAndLength >> 4) & 0x0F);
	}

	public static byte unpackLength(byte typeAndLength) {
		return (byte) (typeAndLength & 0x0F);
	}
}
