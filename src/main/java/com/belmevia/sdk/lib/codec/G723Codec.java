/*
 * Delegates G.723.1 to the shared CodecG723_1 instance, with frames of 240 samples and 24 encoded
 * bytes.
 */
package com.belmevia.sdk.lib.codec;

import com.belmevia.codecs.CodecG723_1;

public class G723Codec extends FrameCodec{

	@Override
	public int getSampleCount() {
		return 240;
	}

	@Override
	public int decode(byte[] rtpData, int rtpDataLength, short[] pcmData) {
		// The native call's result is ignored, and the method reports the full pcmData length as
		// decoded.
		CodecG723_1.instance().decode(pcmData, rtpData, (short)0);
		return pcmData.length;
	}

	@Override
	public int encode(short[] pcmData, byte[] rtpData) {
		CodecG723_1.instance().encode(pcmData, rtpData);
		return rtpData.length;
	}

	@Override
	public int getEncodedSize(Object ...oo) {
		return 24;
	}


}
