/*
 * Wraps a native GSM codec as one shared instance. The static initializer loads the gsm_jni
 * library and builds the instance, the private constructor opens the native side, and the
 * finalizer closes it. instance() returns null when loading or construction threw, because the
 * error is only printed.
 */
package com.belmevia.codecs;

import java.nio.ByteBuffer;

public class CodecGSM {

	private static CodecGSM _instance = null;

	// Load native library
	static {
		try {
			System.loadLibrary("gsm_jni");
			_instance = new CodecGSM();
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static CodecGSM instance() { return _instance; }

	private CodecGSM() {
		open();
	}
	
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	private native boolean open();
	private native boolean close();
	
	public native int encode(short[] pcmData, byte[] gsmData);
	public native int encodeDirectBuffer(short[] pcmData, ByteBuffer gsmData);
	public native int decode(byte[] gsmData, short[] pcmData);
	public native int decodeBytes(byte[] gsmData, byte[] pcmBuf);
	public native int decodeDirectBuffer(ByteBuffer gsmData, short[] pcmData);

	
	public short[] decode(byte[] pcmBuf, byte[] gsmData) {
		short[] retVal = null;
		// Odd-length input builds no array, so with assertions disabled the caller just gets null
		// back.
		if((gsmData.length % 2) != 0) {
			assert(false);
		}
		else {
			retVal = new short[gsmData.length / 2];
			for(int i = 0; i < retVal.length; ++i) {
				short c =(short) ((short)(((short)gsmData[i * 2]) << 8) | (short)gsmData[i * 2 + 1]);
			}
			decode(pcmBuf, retVal);
		}
		return retVal;
	}
}
