package com.telnevex.RTP.Packets;

/**
 * Receives the packets of a com.telnevex.RTP.Session and is told when it closes.
 */
public interface RTPActionListener {

	public void handleRTPEvent(RTPPacket packet);

	public void notifyClose();
}
