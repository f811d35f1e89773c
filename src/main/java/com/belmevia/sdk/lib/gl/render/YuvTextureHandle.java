/*
 * Groups three integer ids, one for each Y, U and V plane, with -1 meaning "not set". The same
 * type holds texture ids in YuvTexture and uniform locations in YuvProgram.
 */
package com.belmevia.sdk.lib.gl.render;

import java.nio.IntBuffer;

public class YuvTextureHandle {
	public int yHandle = -1;
	public int uHandle = -1;
	public int vHandle = -1;

	public IntBuffer toBuffer() {
		// Leaves the position at 3 after the three puts, so a caller must rewind before GL reads
		// the buffer.
		return IntBuffer.allocate(3).put(yHandle).put(uHandle).put(vHandle);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("YuvTextureHandle").append('{');
		sb.append("y=").append(yHandle);
		sb.append(", u=").append(uHandle);
		sb.append(", v=").append(vHandle);
		sb.append('}');
		return sb.toString();
	}
}
