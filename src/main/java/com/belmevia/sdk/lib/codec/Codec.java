/*
 * Contract for a frame codec: samples per frame, decode, encode and encoded frame size.
 */
package com.belmevia.sdk.lib.codec;

public interface Codec {
	int getSampleCount();
	int decode(byte[] rtpData, int rtpDataLength, short[] pcmData);
	int encode(short[] pcmData, byte[] rtpData);
	int getEncodedSize(Object ...oo);
}
