/*
 * Holds one raw frame buffer with its dimensions, and can deep-copy the bytes, reusing a caller
 * buffer when its length matches.
 */
package com.belmevia.sdk.pub.video;

public class RawFrame {

	public int width;
	public int height;
	public byte[] data;

	public RawFrame() {
	}

	public RawFrame(byte[] data, int width, int height){
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public RawFrame copy(){
		return copy(null);
	}

	/**
	 * dest is reused only if its length equals data.length. For example, with 100 bytes of data
	 * and an 80-byte dest, a new 100-byte array is allocated. If data is null, copy.data stays
	 * null.
	 */
	public RawFrame copy(byte[] dest){
		RawFrame copy = new RawFrame();
		if(data != null){
			copy.data = dest;
			if(copy.data == null || copy.data.length != data.length)
				copy.data = new byte[data.length];
			System.arraycopy(data, 0, copy.data, 0, data.length);
		}
		copy.width = width;
		copy.height = height;
		return copy;
	}

	@Override
	public String toString() {
		return "RawFrame [data=" + (data != null ? data.length : null) + ", width=" + width + ", height="
				+ height + "]";
	}
}
