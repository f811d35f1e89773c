/*
 * Collects every byte written into memory and decodes the whole buffer as UTF-8 on toString,
 * returning null if decoding throws.
 */
package com.belmevia.sdk.lib.events2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class StringCaptureStream extends OutputStream {

	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	@Override
	public void write(int oneByte) throws IOException {
		buffer.write(oneByte);
	}
	
	@Override
	public String toString() {
		String res = null;
		try {
			res = buffer.toString("utf-8");
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return res;
	}

}
