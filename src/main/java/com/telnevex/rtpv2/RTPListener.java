package com.telnevex.rtpv2;

/**
 * Receives the RTP packets of a session and is told when the session closes.
 */
public interface RTPListener {

	public void handleRTPEvent(RTPPacket packet);

	public void notifyClose();
}
