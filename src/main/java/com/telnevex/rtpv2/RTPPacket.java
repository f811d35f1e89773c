/*
 * Mutable holder for one parsed RTP packet: the header fields, the payload bytes that follow the
 * 12-byte fixed header, and the sender's address. RTPSocket.receive takes an instance from
 * RtpPacketDepot and sets each field from a single datagram.
 */
package com.telnevex.rtpv2;

import java.net.InetSocketAddress;

public class RTPPacket {
	
	/**
	 * Size of the fixed RTP header without CSRC entries; receive treats shorter datagrams as
	 * invalid and strips this many bytes before the payload.
	 */
	public static final int RTP_PACKET_HEADER_LENGTH = 12;

	protected long csrcCount;
	protected long sequenceNumber;
	protected long timeStamp;
	protected long ssrc;
	protected byte[] data;
	protected int dataLength;
	protected InetSocketAddress fromAddress;
	protected int payloadType = 0;
	
	public RTPPacket() {
		fromAddress = null;
	}
	
	public long getCsrcCount() {
		return csrcCount;
	}
	public void setCsrcCount(long csrcCount) {
		this.csrcCount = csrcCount;
	}
	public long getSequenceNumber() {
		return sequenceNumber;
	}
	public void setSequenceNumber(long sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	public long getTimeStamp() {
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public long getSsrc() {
		return ssrc;
	}
	public void setSsrc(long ssrc) {
		this.ssrc = ssrc;
	}
	public byte[] getData() {
		return data;
	}
	/**
	 * Readers should bound reads by dataLength, not data.length; for example, the payload-type-99
	 * path requests len+12 bytes to hold only len payload bytes.
	 */
	public void setData(byte[] data, int dataLength) {
		this.data = data;
		this.dataLength = dataLength;
	}
	public int getDataLength() { return dataLength; }
	public InetSocketAddress getFromAddress() { return fromAddress; }
	public void setFromAddress(InetSocketAddress fromAddress) { 
		this.fromAddress = fromAddress; 
	}
	public int getPayloadType() {
		return payloadType;
	}
	public void setPayloadType(int payloadType) {
		this.payloadType = payloadType;
	}
}
