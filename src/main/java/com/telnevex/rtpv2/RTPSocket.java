/*
 * Sends and receives RTP datagrams over either a DatagramSocket or a DatagramChannel, chosen by
 * the static useDatagramChannel flag. Every method rereads that flag, so it must keep the value it
 * had when an instance was built. Each received datagram lands in one shared byte array, is
 * checked for version 2 and filtered for payload types 13 and 19, then is copied into an
 * RTPPacket. That packet's payload array comes from VP8Frame or ByteArrayDepot depending on the
 * payload type. In channel mode, sending copies the data through a reused direct buffer.
 */
package com.telnevex.rtpv2;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;
import com.belmevia.lib.video.VP8Frame;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class RTPSocket {
	
	/**
	 * Initial size of the shared receive array; setReceiveBufferSize replaces it, e.g. RTPHandler
	 * passes 2048*60 = 122880.
	 */
	protected static final int MAX_DATAGRAMSIZE = 8192;
	protected static boolean useDatagramChannel = false;
	protected DatagramSocket datagramSocket;
	protected DatagramChannel datagramChannel;
	protected RTPSession rtpSession = null;	
	protected ByteBuffer channelReceiveBuffer = null;
	protected ByteBuffer channelSendBuffer = null;
	/**
	 * A single receive array is reused for every datagram, so receive must not run on two threads
	 * at once, and the array's contents are valid only until the next receive.
	 */
	protected byte[] socketBuffer = null;
	/**
	 * Counts the logged packets; only the first three valid packets are dumped to the debug log.
	 */
	protected int firstPacket = 0;
		
	public RTPSocket(RTPSession rtpSession, int localPort, InetAddress addr) throws IOException {
		this.rtpSession = rtpSession;		
		this.socketBuffer = new byte [MAX_DATAGRAMSIZE];
		
		// Socket mode sizes the kernel receive buffer at ten datagrams (81920 bytes) and the send
		// buffer at one datagram.
		if (!useDatagramChannel) {
			datagramSocket = new DatagramSocket(localPort, addr);
			datagramSocket.setReceiveBufferSize(MAX_DATAGRAMSIZE * 10);
			datagramSocket.setSendBufferSize(MAX_DATAGRAMSIZE);
		} else {
			datagramChannel = DatagramChannel.open();
			try {
				// Address reuse is set before bind. If bind fails, the channel is closed so it is
				// not left open, and the error is rethrown.
				datagramChannel.socket().setReuseAddress(true);
				datagramChannel.socket().bind(new InetSocketAddress(addr,localPort));
			} catch (IOException e) {
				datagramChannel.close();
				throw e;
			}
			channelReceiveBuffer = ByteBuffer.wrap(socketBuffer);
		}
	}
	
	public static boolean isUseDatagramChannel() {
		return useDatagramChannel;
	}

	public static void setUseDatagramChannel(boolean useDatagramChannel) {
		RTPSocket.useDatagramChannel = useDatagramChannel;
	}

	public DatagramSocket getDatagramSocket() {
		return this.datagramSocket;
	}

	public int getReceiveBufferSize() throws SocketException {
		return (!useDatagramChannel)? datagramSocket.getReceiveBufferSize() : datagramChannel.socket().getReceiveBufferSize();
	}
	
	/**
	 * The array is replaced by one of the requested size, which also caps the largest datagram
	 * receive can read. Channel mode must rewrap it, because channelReceiveBuffer still points at
	 * the old array.
	 */
	public void setReceiveBufferSize(int size) throws SocketException {
		socketBuffer = new byte[size];
		
		if (!useDatagramChannel) {
			datagramSocket.setReceiveBufferSize(size);
		} else {
			datagramChannel.socket().setReceiveBufferSize(size);
			channelReceiveBuffer = ByteBuffer.wrap(socketBuffer);
		}
	}
	
	public boolean isClosed() {
		return (!useDatagramChannel)? datagramSocket.isClosed() : !datagramChannel.isOpen();
	}
	
	public void close() {
		if (!useDatagramChannel) {
			SipLogger.debug ("Cosing socket bound to port: " + datagramSocket.getLocalPort());
			datagramSocket.close();
		} else {
			try { 
				datagramChannel.close(); 
			} catch(IOException e) {
			}
		}
	}
	
	/**
	 * Synchronized so that two senders cannot interleave on the shared channel send buffer. The
	 * direct buffer is reallocated only when a packet exceeds its capacity; clear, put and flip
	 * leave exactly packetLen bytes ready to send.
	 */
	public synchronized void send(byte[] dataToSend, int packetLen, InetAddress remoteAddress, int remotePort) throws IOException {
		
		if (!useDatagramChannel) {
			DatagramPacket dp = new DatagramPacket(dataToSend, packetLen, remoteAddress, remotePort);
			datagramSocket.send(dp);
		} else {
			if (channelSendBuffer == null || channelSendBuffer.capacity() < packetLen) {
				channelSendBuffer = ByteBuffer.allocateDirect(packetLen);
			}
			
			((Buffer) channelSendBuffer).clear();
			channelSendBuffer.put(dataToSend, 0, packetLen);
			((Buffer) channelSendBuffer).flip();
			
			datagramChannel.send(channelSendBuffer, new InetSocketAddress(remoteAddress, remotePort));
		}
	}
	
	/**
	 * Blocks until a datagram arrives. Returns null for packets that are not version 2, are
	 * shorter than the header, or carry payload type 13 or 19, so callers must handle null. Bytes
	 * beyond the receive array's length are dropped.
	 */
	public RTPPacket receive() throws IOException {
		InetSocketAddress fromAddress;
		int receivedBytes = 0;
		
		if (!useDatagramChannel) 
		{
			DatagramPacket dp = new DatagramPacket(socketBuffer, socketBuffer.length);
			datagramSocket.receive(dp);
			receivedBytes = dp.getLength();
			
			InetAddress packetIP = dp.getAddress();
			fromAddress = new InetSocketAddress(packetIP.getHostAddress(), dp.getPort());
		} 
		else 
		{
			((Buffer) channelReceiveBuffer).clear();
			fromAddress = (InetSocketAddress) datagramChannel.receive(channelReceiveBuffer);
			
			// In channel mode, the buffer position after receive is the byte count, because clear
			// reset it to zero beforehand.
			receivedBytes = channelReceiveBuffer.position();
		}
		
		final byte[] castedBuffer = socketBuffer;
		
		RTPPacket rtpPacket = null;
		if(receivedBytes >= RTPPacket.RTP_PACKET_HEADER_LENGTH && validateRTPPacketHeader(castedBuffer) && (castedBuffer[1] & 0x7F) != 13 && (castedBuffer[1] & 0x7F) != 19) {
			final byte payloadType = (byte) (castedBuffer[1] & 0x7F);
			// Header fields are big-endian: bytes 2 and 3 give the sequence number (e.g. 0x01 0x00
			// is 256), bytes 4 to 7 give the timestamp, and bytes 8 to 11 give the SSRC.
			final long sequenceNumber = ((((int) castedBuffer[2] & 0xff) << 8) | ((int) castedBuffer[3] & 0xff));
			final long timestamp = ((long) (castedBuffer[4] & 0xff) << 24) | 
										   ((long) (castedBuffer[5] & 0xff) << 16) | 
										   ((long) (castedBuffer[6] & 0xff) << 8) | 
										   (castedBuffer[7] & 0xff);
			
			final long ssrc = ((long) (castedBuffer[8] & 0xff) << 24) | 
										   ((castedBuffer[9] & 0xff) << 16) | 
										   ((castedBuffer[10] & 0xff) << 8) | 
										   (castedBuffer[11] & 0xff);
			
			if (firstPacket < 3)
			{
				firstPacket++;
				SipLogger.debug("RTP: First Packet : " + receivedBytes);
				SipLogger.debug("RTP (");
				SipLogger.debug("ssrc=0x" + Long.toHexString(ssrc) 
								+ "\tts=" + timestamp 
								+ "\tseq=" + sequenceNumber 
								+ "\tpt=" + payloadType);
				SipLogger.debug("Address : " + fromAddress.getAddress().getHostAddress() + ":" + fromAddress.getPort());
				SipLogger.debug(")");
			}

			rtpPacket = RtpPacketDepot.instance().getObject();

			rtpPacket.setPayloadType(payloadType & 0xff);
			
			// Always 0.
			rtpPacket.setCsrcCount(0);
			rtpPacket.setSequenceNumber(sequenceNumber);
			rtpPacket.setTimeStamp(timestamp);
			rtpPacket.setSsrc(ssrc);

			// The payload length excludes the 12-byte header, so a 172-byte datagram gives 160
			// payload bytes.
			final int len = receivedBytes - RTPPacket.RTP_PACKET_HEADER_LENGTH;
			
			// Now retrieve the data from our byte buffer.
			byte [] data;
			// Payload type 99 gets its array from VP8Frame with 12 extra bytes of room; other
			// types use ByteArrayDepot. The payload is copied out so the shared receive array can
			// be reused.
			if(rtpPacket.getPayloadType() == 99)
			{
				data = VP8Frame.createByteArray(len+RTPPacket.RTP_PACKET_HEADER_LENGTH);
			} else {
				data = ByteArrayDepot.instance().getArray(len);
			}
			System.arraycopy(castedBuffer, RTPPacket.RTP_PACKET_HEADER_LENGTH, data, 0,len);
			rtpPacket.setData(data,len);
			
			rtpPacket.setFromAddress(fromAddress);
		} else if((castedBuffer[1] & 0x7F) == 13 || (castedBuffer[1] & 0x7F) == 19) // CN packet
		{
			SipLogger.debug("Got CN Packet!");
		} else {
			SipLogger.debug("RTP Receiver: Bad RTP Packet received");
			SipLogger.debug("From : " + fromAddress.getAddress() + "/" + fromAddress.getPort() + 
					"\nLength : " + castedBuffer.length + 
					"\n Payload Type : " + ((int) castedBuffer[1] & 0x7F) + 
					"\n expected Payload Type : " + rtpSession.getPayloadType());
		}

		return rtpPacket;
	}
	
	/**
	 * Checks only the two version bits of byte 0: 0x80 shifts to 2 and passes. The payload type is
	 * left to the caller.
	 */
	public boolean validateRTPPacketHeader(byte []data) {
		boolean valid = false;
		
		// First byte: version rtp v2 ?
		valid = ((data[0] & 0xC0) >> 6 == 2);
		
		return valid;
	}	
}
