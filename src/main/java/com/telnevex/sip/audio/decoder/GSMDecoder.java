/*
 * Decodes one GSM frame from an RTP payload into PCM bytes with the Tritonus decoder, using the
 * byte order of AudioUtil's PCM format. decodePacket returns the fixed PCM buffer size computed
 * once in the constructor, or 0 when the frame is invalid.
 */
package com.telnevex.sip.audio.decoder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.sip.audio.AudioUtil;

import javaport.sound.sampled.AudioFormat;

import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class GSMDecoder extends AudioDecoder {

	protected org.tritonus.lowlevel.gsm.GSMDecoder	decoder = new org.tritonus.lowlevel.gsm.GSMDecoder();
	protected int									pcmPacketSize;
	protected boolean								isBigEndian;
	
	public GSMDecoder() {
		super();

		AudioFormat pcmAudioFormat = AudioUtil.getPCMFormat8000();
		pcmPacketSize = AudioUtil.getPCMBufferSize(pcmAudioFormat);
		isBigEndian = pcmAudioFormat.isBigEndian();
	}

	public int decodePacket(RTPPacket rtpPacket, byte[] audioData) {

		try {
			decoder.decode(rtpPacket.getData(), 0, audioData, 0, isBigEndian);
		} catch (InvalidGSMFrameException e) {
			SipLogger.error("Invalid GSM Frame!");
			return 0;
		}
		
		return pcmPacketSize;
	}
}
