/*
 * Adapts the iLBC framework decoder to AudioDecoder. decodePacket passes the whole RTP payload and
 * the full output buffer, then returns the decoder's result.
 */
package com.telnevex.sip.audio.decoder;

import com.telnevex.rtpv2.RTPPacket;

/**
 * We use the iLBCDecoder from the iLBC framework ...
 */
public class ILBCDecoder extends AudioDecoder {
	
	protected net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder	decoder = new net.java.sip.communicator.impl.media.codec.ilbc.ILBCDecoder();
	
	public ILBCDecoder() {
		super();
	}
	
	public int decodePacket(RTPPacket rtpPacket, byte[] audioData) {


		return decoder.process(rtpPacket.getData(), rtpPacket.getData().length, audioData, audioData.length);
	}

}
