/*
 * Uses the native CodecGSM whenever its instance exists. Otherwise it lazily builds Tritonus
 * encoder and decoder objects that stay with this codec, so their state carries across frames.
 */
package com.belmevia.sdk.lib.codec;

import com.belmevia.codecs.CodecGSM;

import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.lowlevel.gsm.GSMDecoder;

/**
 * GSM 06.10 through the native codec, or through Tritonus' Java codec when the native library is
 * not loaded.
 */
public class GsmCodec extends CodecBase{
	private Encoder javaEncoder;
	private GSMDecoder javaDecoder;
	/**
	 * Scratch output for the Java decoder: 160 samples at two bytes each.
	 */
	private final byte[] javaPcm = new byte[320];

	@Override
	public int getSampleCount() {
		return 160;
	}
	@Override
	public int decode(byte[] rtpData, int rtpDataLength, short[] pcmData) {
		if(CodecGSM.instance() != null)
			return CodecGSM.instance().decode(rtpData, pcmData);
		if(javaDecoder == null)
			javaDecoder = new GSMDecoder();
		try {
			// Decodes one frame in big-endian byte order. Any failure reports zero samples and
			// leaves pcmData untouched.
			javaDecoder.decode(rtpData, 0, javaPcm, 0, true);
		} catch (Exception e) {
			return 0;
		}
		// Rebuilds each sample from its high byte, then its low byte. For example, bytes 0xFF and
		// 0x38 give (-1 << 8) | 0x38 = -200.
		for(int i = 0; i < 160; i++)
			pcmData[i] = (short)((javaPcm[2 * i] << 8) | (javaPcm[2 * i + 1] & 0xFF));
		return 160;
	}

	@Override
	public int encode(short[] pcmData, byte[] rtpData) {
		if(CodecGSM.instance() != null)
			return CodecGSM.instance().encode(pcmData, rtpData);
		if(javaEncoder == null)
			javaEncoder = new Encoder();
		javaEncoder.encode(pcmData, rtpData);
		// The Java path always reports 33 bytes, one GSM 06.10 frame.
		return 33;
	}

	@Override
	public int getEncodedSize(Object ...oo) {
		return 33;
	}
}
