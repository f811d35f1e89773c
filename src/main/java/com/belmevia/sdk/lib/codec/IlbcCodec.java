/*
 * Delegates iLBC to the shared native CodecILBC instance, with 160 samples per frame and 38
 * encoded bytes. Decode and encode return the destination array lengths instead of the native
 * result.
 */
package com.belmevia.sdk.lib.codec;

import com.belmevia.codecs.CodecILBC;

public class IlbcCodec extends CodecBase {

	@Override
	public int getSampleCount() {
		return 160;

	}
	@Override
	public int decode(byte[] rtpData, int rtpDataLength, short[] pcmData) {
		CodecILBC.instance().decode(rtpData, pcmData);
		return pcmData.length;
	}

	@Override
	public int encode(short[] pcmData, byte[] rtpData) {
		CodecILBC.instance().encode(pcmData, rtpData);
		return rtpData.length;
	}

	@Override
	public int getEncodedSize(Object ...oo) {
		return 38;
	}

}
