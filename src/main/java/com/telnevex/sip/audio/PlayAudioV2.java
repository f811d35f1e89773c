/*
 * Prepares an RTPStreamV2 on the session with a timeout of 900. Stopping clears active and closes
 * that stream.
 */
package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;

import javaport.sound.sampled.SourceDataLine;

public class PlayAudioV2 extends Play   {

	protected SourceDataLine sourceLine = null;
	protected boolean active = true;
	
	protected int bufferFactor = 8;
	protected int silenceRange = 20;
	
    protected RTPStreamV2 rtpStream;
       
	public PlayAudioV2(RTPSession socketRTP) {
    	super();
    	setRtpSession(socketRTP);
    	try {
    		
    		rtpStream = new RTPStreamV2(socketRTP);
    		// If creating the stream or setting its timeout throws, the error is logged and the
    		// object is still built.
    		rtpStream.setTimeout(900L);
    	}
    	catch (Exception  e) {
    		SipLogger.error("PlayAudioV2", e);
    	}
    }
       
	
	@Override
	public void run() {
	}

	@Override
	public void stopProcessing() {
		SipLogger.debug("Play: StopProcessing()");
		active = false;
		// The null check covers a constructor that failed before rtpStream was assigned.
		if(rtpStream!=null) {
			try {
				rtpStream.close();
			}
			catch (Exception e) {}
		}
	}
	
}
