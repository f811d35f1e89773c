package com.telnevex.rtpv2;

import com.telnevex.RTP.PacketUtils;
import com.telnevex.logger.SipLogger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Receives RTP on one local socket, learns the peer from the first packet and sends voice or DTMF
 * events to it.
 */
public class RTPHandler implements Runnable {

	protected boolean active;

	protected InetAddress localAddress;

	protected int localPort;

	/** RTPSocket for sending and receiving data. **/
	protected RTPSocket socket;

	/** RTPSession this handler is used by. **/
	protected RTPSession rtpSession;

	/** Name for this handler. **/
	protected String handlerName;

	/** Receive buffer. **/
	protected static final int MAX_DATAGRAMSIZE = 2048;

	/** The Remote Address to send data to. **/
	protected InetAddress remoteAddress;

	/** The port of the remote address to send data to. **/
	protected int remotePort;

	/** Statistics - Received Packet count. **/
	protected int packetsReceived;

	/** Statistics - Sent Packet count. **/
	protected int packetsSent;

	/** Statistics - timestamp of the last received packet. **/
	protected long lastPacketReceived;

	/**
	 * Definiere den zu verwendetden Payload-Type für das
	 * Transmitten von DTMF-Tönen.
	 **/
	protected byte eventPayloadType;
	
	protected int toneEvent;

	protected TTransmissionState transmissionState;
	
	protected long initialTimeStamp;

	/**
	 * @param handlerName - Name for this RTPHandler
	 * @param parentSession - RTPSession this handler is used by
	 * @param localAddress - Local address to LISTEN on
	 * @param localPort - The port to listen
	 */
	public RTPHandler(String handlerName, RTPSession parentSession, String localAddress, int localPort) throws IOException {

		this.active = true;
		this.remoteAddress = null;
		this.remotePort = 0;
		this.packetsReceived = 0;
		this.packetsSent = 0;
		this.lastPacketReceived = 0;

		this.handlerName = handlerName;
		this.rtpSession = parentSession;
		this.localAddress = InetAddress.getByName(localAddress);
		this.localPort = localPort;
		this.socket = new RTPSocket(parentSession, localPort, this.localAddress);
		// 2048 * 60 = 122880 bytes; this also replaces the socket's own datagram buffer, so single
		// datagrams up to that size are accepted.
		this.socket.setReceiveBufferSize(MAX_DATAGRAMSIZE*60);
		
		this.transmissionState = TTransmissionState.TS_IDLE;

		// den zu verwendenten Payload-Type für das
		// Transmitten von DTMF-Tönen definieren
		this.eventPayloadType = 100; 
	}

	public void setRemoteAddress(String remoteAddress, int remotePort) throws UnknownHostException {
		setRemoteAddress(InetAddress.getByName(remoteAddress), remotePort);
	}

	public void setRemoteAddress(InetAddress remoteAddress, int remotePort) {
		SipLogger.debug("RTPHandler(" + handlerName + ").setRemoteAddress : " + remoteAddress.getHostAddress() + ":" + remotePort);
		this.remoteAddress = remoteAddress;
		this.remotePort = remotePort;
	}

	public RTPSocket getSocket() { return socket; }

	@Override
	public void run() {
		SipLogger.debug("Starting RTPHandler : " + handlerName);
		int firstPacket = 1;

		try {
			// Erhöhe die Priorität dieses Threads
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

			// Socket closed by close() makes receive throw, which ends the loop below.
			while(this.rtpSession.isActive() && !this.isClosed()) {
				RTPPacket packet = null;
				try {
					packet = socket.receive();
				} catch(IOException e) {
					SipLogger.debug("RTPHandler(" + handlerName + ") receive : socket closed!");
					// An exception after close() is the normal shutdown path, so the session is
					// told of an error only while both it and this handler are still active.
					if(rtpSession.isActive() && active ) {
						SipLogger.error("RTPHandler(" + handlerName + ") IOError : ", e);
						rtpSession.notifyConnectionError();
					}
					return;
				}

				if(packet != null) {
					this.packetsReceived++;
					this.lastPacketReceived = System.currentTimeMillis();

					InetSocketAddress fromAddress = packet.getFromAddress();

					// The source of the first valid packet replaces any remote address set
					// earlier, so replies go back to where media actually comes from.
					if(firstPacket == 1) {
						InetAddress packetIP = fromAddress.getAddress();
						int port = fromAddress.getPort();

						SipLogger.debug("RTPHandler(" + handlerName + ") Remote Address : " 
								+ packetIP.getHostAddress() + ":" + port);
						
						if(remoteAddress == null || !remoteAddress.equals(packetIP) || remotePort != port) {
							remoteAddress = packetIP;
							remotePort = port;
						}
						
						rtpSession.notifyRemoteAddress(handlerName, packetIP, port);

						firstPacket = 0;
					}

					rtpSession.receiveRTPPacket(packet);
				}
			}
		} catch (Exception e) {
			SipLogger.error("RTPHandler(" + handlerName + ") error : ", e);
			rtpSession.notifyConnectionError();
		}
	}

	public void sendRTPPacket(byte[] buffer) throws IOException {
		sendRTPPacket(buffer, buffer.length);
	}

	/**
	 * While a tone is active or ending, the voice buffer is rewritten in place as a 16-byte DTMF
	 * event instead of being sent; the caller's buffer is therefore altered and must hold at least
	 * 16 bytes.
	 */
	public void sendRTPPacket(byte[] buffer, int packetLen) throws IOException {
		// send only if we have already a remote address
		if(remoteAddress != null) {
			// eine Tonübertragung ist momentan aktiv? => 
			// dann verwende anstelle der Sprachdaten 
			// die DTMF-Events
			if(this.transmissionState != TTransmissionState.TS_IDLE)
				sendToneEvent(buffer);
			else {
				socket.send(buffer, packetLen,remoteAddress, remotePort);
				this.packetsSent++;
			}
		}
	}

	/**
	 * A function to validate a RTP packet header.</br>
	 * 
	 * rather simple: the packet is version2 with a correct 
	 * 				payloadType</br>
	 * 
	 * @param data
	 * @return
	 */
	public boolean validateRTPPacketHeader(byte []data) {
		// Top two bits of byte 0 are the version: 0x80 gives 2. The payload type mask 0x7F drops
		// the marker bit.
		boolean valid = false;
		
		// First byte: version rtp v2 ?
		valid = ((data[0] & 0xC0) >> 6 == 2);

		// payload type must match the session's payload type
		valid = valid && ((data[1] & 0x7F) == rtpSession.getPayloadType()); 
				
		return valid;
	}
	
	public void close() {
		SipLogger.debug("RTPHandler(" + handlerName + "):close()");
		active = false;
		
		if(this.socket != null && !this.socket.isClosed()) {
			try {
				this.socket.close();
			} catch(Exception e) {}		
		}
	}

	protected boolean isClosed() {
		return (this.socket!= null)? this.socket.isClosed() : this.active;
	}

	/**
	 * Healthy only if packets went both ways and the last one arrived under 1000 ms ago; before
	 * any packet arrives timeDelta is the full clock value and fails.
	 */
	public boolean validateConnection() {
		long timeDelta = System.currentTimeMillis() - lastPacketReceived;

		SipLogger.debug("RTPHandler(" + handlerName + ").validateConnection : "
				+ this.packetsSent + " / " + this.packetsReceived + " / " + timeDelta);

		return this.packetsSent > 0 
		&& this.packetsReceived > 0 
		&& timeDelta < 1000;
	}

	public InetAddress getRemoteAddress() { return remoteAddress; }
	public int getRemotePort() { return remotePort; }

	/**
	 * Sende die Ton-Events
	 * @param packetData
	 * @throws IOException
	 */
	public void sendToneEvent(byte[] packetData) throws IOException {
		// aktuellen Pakettyp auf 'Tone-Event' setzen
		packetData[1] = this.eventPayloadType;

		// aktuellen Timestamp ermitteln
		long currTimeStamp = (((int) packetData[4] & 0xff) << 24) |
		(((int) packetData[5] & 0xff) << 16) |
		(((int) packetData[6] & 0xff) << 8) |
		(((int) packetData[7] & 0xff));

		// ist der Timestamp noch nicht initialisiert? => 
		// dann mit aktuellem Timestamp initialisieren
		if(this.initialTimeStamp == 0) {
			// Every packet of one event carries the same RTP timestamp, the one seen when the
			// event started; 0 means not yet taken.
			this.initialTimeStamp = currTimeStamp;
			SipLogger.debug("initialTimeStamp : " + initialTimeStamp);
		}
		
		// Setze den Timestamp auf den Timestamp, der gesendet wurde
		// als das 'Tone-Event' initialisiert wurde
		byte[] timeStamp = PacketUtils.LongToBytes(initialTimeStamp, 4);
		packetData[4] = timeStamp[0];
		packetData[5] = timeStamp[1];
		packetData[6] = timeStamp[2];
		packetData[7] = timeStamp[3];

		// schreibe den 'Tone-Event-Code' an die richtige Stelle
		packetData[12] = (byte) this.toneEvent;
		// Setze Lautstärke und 'Event-Housekeeping-Flags'
		//
		// R-Bit : shall be ignored by the receiver and shall be zero
		// M-bit : If the event has a duration spanning  
		//		   several packets, the M bit is set to 0 for the first packet 
		//		   and to 1 for subsequent packets for that event.
		// E-bit : The E bit is set to indicate the end of the DTMF event (shall be zero)
		// Volume: volume field is 6 bits in length.  (1 => -24 dBMO )
		packetData[13] = 0x07;

		// Ist dies ein Fragment eines längeren DTMF-Events
		// und das letzte Fragment? => dann Test-Bit aktivieren...
		boolean endOfEvent = false; // transmitted multiple times ?
		
		// The end packet carries the E bit (0x80), so byte 13 becomes 0x87; the state returns to
		// idle at once, so later buffers go out as voice again.
		if(this.transmissionState == TTransmissionState.TS_ENDING) {
			// aktiviere den E-Bit (Tonübertragung ist beendet)
			packetData[13] = (byte) (packetData[13] | (byte)0x80);
			// Setze dann aktuellen Status auf 'IDLE'
			this.transmissionState = TTransmissionState.TS_IDLE;
			endOfEvent = true;
		}
		
		// Setze die Zeitspanne des aktuellen Events (nimmt den 
		// 'initialen' Timestamp und den aktuellen...)
		short duration = (short) (currTimeStamp - this.initialTimeStamp);
		byte[] ts = PacketUtils.LongToBytes(duration, 2);
		packetData[14] = ts[0];
		packetData[15] = ts[1];


		SipLogger.debug("Sending ToneEvent : tone: " + this.toneEvent + ", ts=" + currTimeStamp + ", duration: " + duration);
		
		// Sende das 'Tone-Event'
		socket.send(packetData, 16, remoteAddress, remotePort);

		if(endOfEvent) {
			// the end packet is transmitted 3 times
			socket.send(packetData, 16, remoteAddress, remotePort);
			socket.send(packetData, 16, remoteAddress, remotePort);
			// und den Status zurücksetzen
			this.transmissionState = TTransmissionState.TS_IDLE;
		}

		// Counts once per call, even when the end packet went out three times.
		this.packetsSent++;
	}

	/**
	 * Ignored unless idle, so a new tone cannot interrupt one still active or ending.
	 */
	public void startToneEvent(int toneEvent) {
		// es darf keine Übertragung aktiv sein
		if(transmissionState == TTransmissionState.TS_IDLE) {
			SipLogger.debug("startToneEvent : " + toneEvent);
			// der zu sendende 'Tone Event' ist der übergebene Wert
			this.toneEvent = toneEvent;
			// der Timestamp wird noch nicht direkt initialisiert, 
			// dies wird bei der ersten zu sendenden RTP-Übertragung
			// mit dem Wert des RTP-Timestamps durchgeführt
			this.initialTimeStamp = 0;
			// Setze den Status jetzt auf 'Transmission aktiv'
			transmissionState = TTransmissionState.TS_ACTIVE;
		}
	}

	/**
	 * Only marks the event as ending; the end packet itself goes out with the next buffer passed
	 * to sendRTPPacket.
	 */
	public void endToneEvent() {
		if(this.transmissionState == TTransmissionState.TS_ACTIVE) {
			SipLogger.debug("endToneEvent!");

			this.transmissionState = TTransmissionState.TS_ENDING;
		}
	}

}
