package com.belmevia.codecs;

import net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder;
import net.java.sip.communicator.impl.media.codec.ilbc.ILBCEncoder;

/**
 * One iLBC codec (20 ms frames: 160 samples in 38 bytes) per process, over the Java iLBC
 * encoder/decoder.
 */
public class CodecILBC {

	private static final CodecILBC _instance = new CodecILBC();

	private final ILBCEncoder encoder = new ILBCEncoder();
	private final ILBCDecoder decoder = new ILBCDecoder();
	private byte[] pcmBytes = new byte[2 * 160];

	public static CodecILBC instance() { return _instance; }

	private CodecILBC() {
		encoder.open();
	}

	/** encodes pcmData into rtpData; returns the encoded length. */
	public synchronized int encode(short[] pcmData, byte[] rtpData) {
		byte[] pcm = buffer(2 * pcmData.length);
		for (int i = 0; i < pcmData.length; i++) {
			pcm[2 * i] = (byte) pcmData[i];
			pcm[2 * i + 1] = (byte) (pcmData[i] >> 8);
		}
		return encoder.process(pcm, 2 * pcmData.length, rtpData, rtpData.length);
	}

	/** decodes rtpData into pcmData; returns the decoded sample count. */
	public synchronized int decode(byte[] rtpData, short[] pcmData) {
		byte[] pcm = buffer(2 * pcmData.length);
		int n = decoder.process(rtpData, rtpData.length, pcm, 2 * pcmData.length) / 2;
		for (int i = 0; i < n; i++) {
			pcmData[i] = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
		}
		return n;
	}

	private byte[] buffer(int size) {
		if (pcmBytes.length < size) {
			pcmBytes = new byte[size];
		}
		return pcmBytes;
	}
}
