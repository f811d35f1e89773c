/*
 * Wraps one JSpeex narrowband encoder and decoder, set up once at 8000 Hz mono and shared by all
 * callers. Every public method is synchronized because the encoder, the decoder and the scratch
 * byte buffer keep state between calls. Decoded output is read as little-endian 16-bit bytes that
 * decode turns into shorts.
 */
package com.belmevia.codecs;

import com.belmevia.lib.androidlog.Ln;

import java.io.StreamCorruptedException;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

/**
 * One Speex narrowband codec (8 kHz mono, 160-sample frames) per process, in Java (JSpeex).
 */
public class CodecSpeex {

	private static final int MODE_NB = 0;
	private static final int SAMPLE_RATE = 8000;

	private static final CodecSpeex _instance = new CodecSpeex();

	private final SpeexEncoder encoder = new SpeexEncoder();
	private final SpeexDecoder decoder = new SpeexDecoder();
	private final byte[] pcmBytes = new byte[2 * 160];

	public static CodecSpeex instance() { return _instance; }

	private CodecSpeex() {
		// Mode 0 (narrowband) at quality 8 with one channel; setQuality can change the quality
		// later.
		encoder.init(MODE_NB, 8, SAMPLE_RATE, 1);
		decoder.init(MODE_NB, SAMPLE_RATE, 1, false);
	}

	public synchronized void setQuality(int quality) {
		encoder.getEncoder().setQuality(quality);
	}

	/** encodes one frame of pcmData into rtpData; returns the encoded length. */
	public synchronized int encode(short[] pcmData, byte[] rtpData) {
		encoder.processData(pcmData, 0, pcmData.length);
		int size = encoder.getProcessedDataByteSize();
		if (size > rtpData.length) {
			// Reads the oversized output into a throwaway array so it is not left over for the
			// next frame; 0 tells the caller nothing was written.
			encoder.getProcessedData(new byte[size], 0);
			return 0;
		}
		return encoder.getProcessedData(rtpData, 0);
	}

	/** decodes rtpData[0..len) into pcmData; returns the decoded sample count. */
	public synchronized int decode(byte[] rtpData, int len, short[] pcmData) {
		try {
			decoder.processData(rtpData, 0, len);
		} catch (StreamCorruptedException e) {
			Ln.w("fc_codec", "CodecSpeex.decode() - corrupt frame: %s", e.getMessage());
			return 0;
		}
		// n counts bytes, capped to what pcmData holds: 320 decoded bytes into a 100-sample array
		// give n = 200, so 100 samples.
		int n = Math.min(decoder.getProcessedDataByteSize(), 2 * pcmData.length);
		byte[] buf = decoder.getProcessedDataByteSize() <= pcmBytes.length ? pcmBytes : new byte[decoder.getProcessedDataByteSize()];
		decoder.getProcessedData(buf, 0);
		for (int i = 0; i < n / 2; i++) {
			// The low byte is masked to stop sign extension: bytes 0x34, 0x12 give 0x1234.
			pcmData[i] = (short) ((buf[2 * i] & 0xff) | (buf[2 * i + 1] << 8));
		}
		return n / 2;
	}
}
