package com.belmevia.codecs;

/**
 * One native G.723.1 codec (240 samples in 24 bytes) per process. If the library does not
 * load, the error is only printed and instance() returns null, so callers must check for null.
 */
public class CodecG723_1 {

	private static CodecG723_1 _instance = null;

	// Load native library
	static {
		try {
			System.loadLibrary("g723_1_jni");
			_instance = new CodecG723_1();
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}

	public static CodecG723_1 instance() { return _instance; }

	private CodecG723_1() {
	}

	public native int encode(short[] pcmData, byte[] rtpData);
	public native int decode(short[] pcmData, byte[] rtpData, short flag);
}
