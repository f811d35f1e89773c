/*
 * Adapts the Xiph Speex decoder to AudioDecoder. The decoder is set once to narrowband mode, using
 * the sample rate and channel count of AudioUtil's PCM format. Each decodePacket call feeds one
 * RTP payload to it and copies the decoded PCM into audioData, returning the byte count.
 */
package com.telnevex.sip.audio.decoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.sip.audio.AudioUtil;

import java.io.StreamCorruptedException;

import javaport.sound.sampled.AudioFormat;

import org.xiph.speex.SpeexDecoder;

public class SPEEXDecoder extends AudioDecoder {

	protected SpeexDecoder	speexDecoder = null;
	
	public SPEEXDecoder() {
		super();
		
		speexDecoder = new SpeexDecoder();
		
		AudioFormat audioFormat = AudioUtil.getPCMFormat8000();
	
		SipLogger.debug("Play: Using mode: 0, sampleRate: "+audioFormat.getSampleRate()+", channels: "+audioFormat.getChannels());

		// Always narrowband mode
		speexDecoder.init(0, (int)audioFormat.getSampleRate(), audioFormat.getChannels(), true);
	}
	
	
	public int decodePacket(RTPPacket rtpPacket, byte[] audioData) {
	
		int decodedBytes = 0;
	
		try {
			// Set data to speex decoder
			speexDecoder.processData(rtpPacket.getData(), 0, rtpPacket.getData().length);
		} catch (StreamCorruptedException e) {
			SipLogger.error("playSpeex", e);
			// A corrupted payload returns 0 before getProcessedData, so this call writes nothing
			// to audioData.
			return decodedBytes;
		}
		
		// Get decoded data ...
		decodedBytes = speexDecoder.getProcessedData(audioData, 0);
		
		return decodedBytes;
	}
}
