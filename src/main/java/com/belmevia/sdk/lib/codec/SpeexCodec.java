/*
 * Encodes and decodes Speex, using the native CodecSpeex whenever its instance exists and lazily
 * created JSpeex objects otherwise. While encoding, it re-picks the quality from the RTP session's
 * data rate at most once per 5 seconds. It then pushes that quality to whichever encoder is in
 * use.
 */
package com.belmevia.sdk.lib.codec;

import com.telnevex.rtpv2.RTPSession;
import com.belmevia.codecs.CodecSpeex;
import com.belmevia.lib.androidlog.Ln;

import org.xiph.speex.SpeexDecoder;
import org.xiph.speex.SpeexEncoder;

/**
 * Narrowband Speex through the native codec, or through JSpeex when the native library is not
 * loaded.
 */
public class SpeexCodec extends CodecBase {
	private SpeexEncoder javaEncoder;
	private SpeexDecoder javaDecoder;
	private int quality;
	private RTPSession session;
	/**
	 * Starts at -1, so the first encode always runs a quality adjustment.
	 */
	private long nextAdjustTime = -1;
	private int adjustIntervalMs;

	public SpeexCodec(RTPSession session){
		this.session = session;
		this.adjustIntervalMs = 5000;
	}

	@Override
	public int getSampleCount() {
		return 160;
	}

	@Override
	public int decode(byte[] rtpData, int rtpDataLength, short[] pcmData) {
		if(CodecSpeex.instance() != null) {
			CodecSpeex.instance().decode(rtpData, rtpDataLength, pcmData);
			return getSampleCount();
		}
		if(javaDecoder == null) {
			javaDecoder = new SpeexDecoder();
			// Mode 0 (narrowband), 8000 Hz, one channel, no enhancement.
			javaDecoder.init(0, 8000, 1, false);
		}
		try {
			javaDecoder.processData(rtpData, 0, rtpDataLength);
		} catch (Exception e) {
			return 0;
		}
		javaDecoder.getProcessedData(pcmData, 0);
		return getSampleCount();
	}

	@Override
	public int encode(short[] pcmData, byte[] rtpData) {
		if(System.currentTimeMillis() > nextAdjustTime){
			int q = estimateQuality();
			// An estimate below 8 that repeats the current quality raises it. For example, with
			// quality 6 and q 6, quality becomes 7; at the next check q 6 differs from 7, so
			// quality drops back to 6. A repeated 4 jumps to 7.
			if(q == quality && q < 8){
				if(q <= 5){
					quality = q + 3;
				}
				else{
					quality = q + 1;
				}
			}
			else{
				quality = q;
			}

			// The quality goes to whichever encoder path is active; on the Java path, the JSpeex
			// encoder is created here if needed.
			if(CodecSpeex.instance() != null)
				CodecSpeex.instance().setQuality(quality);
			else
				javaEncoder().getEncoder().setQuality(quality);
			Ln.d("fc_encoder", "Quality : " + quality);
			nextAdjustTime = System.currentTimeMillis() + 5000;
		}
		if(CodecSpeex.instance() != null)
			return CodecSpeex.instance().encode(pcmData, rtpData);
		javaEncoder().processData(pcmData, 0, getSampleCount());
		return javaEncoder().getProcessedData(rtpData, 0);
	}

	private SpeexEncoder javaEncoder() {
		if(javaEncoder == null) {
			javaEncoder = new SpeexEncoder();
			// Created with the quality current at first use; later changes arrive through
			// setQuality.
			javaEncoder.init(0, quality, 8000, 1);
		}
		return javaEncoder;
	}

	@Override
	public int getEncodedSize(Object ...oo) {
		return 160;
	}

	protected int estimateQuality(){
		// Steps the data rate down to a quality level: at least 22 gives 8, above 18 gives 6,
		// above 15 gives 4, above 13 gives 2, anything lower gives 1. Without a session, the
		// result is 8.
		if(session != null){
			if(session.getDataRate() >= 22)
				return 8;
			else if(session.getDataRate() > 18){
				return 6;
			}
			else if(session.getDataRate() > 15){
				return 4;
			}
			else if(session.getDataRate() > 13){
				return 2;
			}
			else{
				return 1;
			}
		}
		return 8;
	}
}
