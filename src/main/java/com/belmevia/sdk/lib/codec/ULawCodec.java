/*
 * Wraps the G711 u-law routines as a Codec with 160-sample frames. It copies each temporary result
 * into the caller's array only when the lengths match exactly and otherwise throws
 * IllegalArgumentException.
 */
package com.belmevia.sdk.lib.codec;

public class ULawCodec extends CodecBase {

	@Override
	public int decode(byte[] rtpData, int rtpDataLength, short[] pcmData) {
		// rtpDataLength is not used; the whole array is decoded.
		short[] tmp = G711.decodeULaw(rtpData);
		if(tmp.length != pcmData.length){
			throw new IllegalArgumentException();
		}
		
		System.arraycopy(tmp, 0, pcmData, 0, tmp.length);
		return pcmData.length;
	}

	@Override
	public int encode(short[] pcmData, byte[] rtpData) {
		byte[] tmp = G711.encodeULaw(pcmData, pcmData.length);
		if(tmp.length != rtpData.length){
			throw new IllegalArgumentException();
		}
		
		System.arraycopy(tmp, 0, rtpData, 0, tmp.length);
		return rtpData.length;
	}

	@Override
	public int getSampleCount() {
		return 160;
	}

	@Override
	public int getEncodedSize(Object... oo) {
		return 160;
	}

}
