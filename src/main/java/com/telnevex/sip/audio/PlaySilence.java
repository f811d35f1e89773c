package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStream;

import java.io.IOException;

/**
 * Read and discard the incoming RTP data until we are stopped
 * or the RTP session is no longer active.
 */
public class PlaySilence extends Play {

	protected volatile boolean 	active = true;
	protected RTPStream	rtpStream = null;

	public PlaySilence() {
	}
	
	/**
	 * Stop reading
	 *
	 */
	public void stopProcessing() {
		SipLogger.debug("Play: StopProcessing()");
		this.active = false;
	}
	
	/**
	 * Drain the RTP stream and close it when finished
	 */
	public void run() {
		// Received bytes are thrown away, so this buffer only has to hold one read.
		byte data[] = new byte[10000];

		if (rtpSession == null) {
			SipLogger.error("PlaySilence:run() - No RTPSession defined!");
		} else {
			// The loop ends when stopProcessing clears active, the session stops,
			// the stream is closed (-1) or a read throws an IOException.
			while (active && rtpSession.isActive()) {
				// Read data
				try {
					if (rtpStream.read(data, 0, data.length) == -1)
						break;
				} catch (IOException e) {
					SipLogger.debug("Stream closed!");
					break;
				}
			}
			try {
				// Close errors are ignored because the thread is exiting anyway.
				rtpStream.close();
			} catch (IOException e) {
			}
			
			SipLogger.debug("Exit PlaySilence!");
		}		
	}
		
	@Override
	public void setRtpSession(RTPSession rtpSession) {
		super.setRtpSession(rtpSession);
		
		try {
			rtpStream = new RTPStream(rtpSession);
		} catch (IOException e) {
			SipLogger.error("setRTPSession", e);
		}
		
	}	
	
}
