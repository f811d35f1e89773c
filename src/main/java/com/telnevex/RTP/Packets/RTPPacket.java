package com.telnevex.RTP.Packets;

/**
 * Received RTP packet of the first stream classes: timestamp, sequence number and payload.
 */
public class RTPPacket {

	public long TimeStamp;
	public long SequenceNumber;
	public byte[] data;
}
