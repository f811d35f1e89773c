package com.belmevia.sdk.lib.codec;

import com.belmevia.codecs.CodecGSM;

public class GsmCodec extends CodecBase{

	@Override
	public int getSampleCount() {
		return 160;
	}
	@Override
	public int decode(byte[] rtpData, int rtpDataLength, short[] pcmData) {
		// Returns the native decoder's result rather than pcmData.length, unlike the other
		// wrappers.
		return CodecGSM.instance().decode(rtpData, pcmData);
	}

	@Override
	public int encode(short[] pcmData, byte[] rtpData) {
		return CodecGSM.instance().encode(pcmData, rtpData);
	}

	@Override
	public int getEncodedSize(Object ...oo) {
		// Each 160-sample frame encodes to 33 bytes.
		return 33;
	}
}
