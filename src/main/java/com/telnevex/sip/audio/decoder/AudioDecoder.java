package com.telnevex.sip.audio.decoder;

import com.telnevex.rtpv2.RTPPacket;

/**
 * Decodes the payload of one RTP packet into PCM audio.
 */
public abstract class AudioDecoder {

	public AudioDecoder() {
	}

	/**
	 * Writes the PCM audio of the packet into audioData and returns the number of bytes written.
	 */
	public abstract int decodePacket(RTPPacket rtpPacket, byte[] audioData);
}
