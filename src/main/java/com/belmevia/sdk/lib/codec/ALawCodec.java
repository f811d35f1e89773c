/*
 * Wraps the G711 A-law routines as a Codec with 160-sample frames. Each call converts into a
 * temporary array and copies it into the caller's array only when the two lengths match exactly.
 */
package com.belmevia.sdk.lib.codec;

public class ALawCodec extends CodecBase {

	public int getSampleCount() {
		return 160;
	}


	@Override
	public int decode(byte[] rtpData, int rtpDataLength, short[] pcmData) {
		// The whole rtpData array is decoded and rtpDataLength is not consulted, so the array's
		// own length sets the output size.
		short[] tmp = G711.decodeALaw(rtpData);
		if(tmp.length != pcmData.length){
			throw new IllegalArgumentException();
		}
		
		System.arraycopy(tmp, 0, pcmData, 0, tmp.length);
		return pcmData.length;
	}

	@Override
	public int encode(short[] pcmData, byte[] rtpData) {
		byte[] tmp = G711.encodeALaw(pcmData, pcmData.length);
		if(tmp.length != rtpData.length){
			throw new IllegalArgumentException("Length must be: " + tmp.length);
		}
		
		System.arraycopy(tmp, 0, rtpData, 0, tmp.length);
		return rtpData.length;
	}

	@Override
	public int getEncodedSize(Object ...oo) {
		return 160;
	}

}
