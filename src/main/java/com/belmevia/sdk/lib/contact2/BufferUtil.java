package com.belmevia.sdk.lib.contact2;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class BufferUtil {

	/**
	 * Makes the buffer readable from its start for GL uploads. Null stays null.
	 */
	public static ByteBuffer prepareBuffer(ByteBuffer buffer) {
		if (buffer != null) {
			((Buffer) buffer).position(0);
		}
		return buffer;
	}
}
