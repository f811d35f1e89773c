/*
 * Carries UDP datagrams over one TCP connection as frames made of a text line
 * "srcHost:srcPort/destHost:destPort\n", the payload and a fixed boundary byte sequence. connect
 * opens the channel and starts run on a new thread. run feeds the bytes it reads to DataBoundary,
 * which cuts frames at the boundary into DataPacket objects. Each packet goes to the listener
 * registered under its destination "host:port" key. The last constructed instance is kept in a
 * static field for sockets to find, and disconnect notifies and then clears all listeners.
 */
package com.belmevia.lib.tunnel;

import com.telnevex.logger.SipLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;
import java.nio.channels.SocketChannel;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

public class UDPTunnelConnection implements Runnable {
	
	/**
	 * Size of both the read buffer and the per-frame buffer; a frame longer than this, counting
	 * address line and boundary, is discarded.
	 */
	protected static final int 				MAX_DATAGRAMSIZE = 8192;
	
	protected static UDPTunnelConnection	instance = null;
	
	protected String						tunnelHost;		
	protected int							tunnelPort;
	protected SocketChannel					tunnelSocket = null;
	
	/**
	 * Keys are hostAddress + ":" + port, built identically in addListener and run, so a frame
	 * reaches a listener only if both texts match exactly.
	 */
	protected ConcurrentHashMap<String, UDPTunnelListener> listenerMap = new ConcurrentHashMap<String, UDPTunnelListener>();
	
	protected boolean						active = true;
	protected boolean						disposed = false;
	
	/**
	 * Scans the stream one byte at a time, storing bytes in buffer while foundIdx holds the index
	 * of the last boundary byte matched in a row (-1 for none). A full match turns everything
	 * buffered, boundary included, into a DataPacket. Its state persists across addData calls, so
	 * a boundary split between two reads is still found.
	 */
	public class DataBoundary {
		
		protected ByteArrayOutputStream baos = new ByteArrayOutputStream(MAX_DATAGRAMSIZE);
		protected byte[] buffer = new byte[MAX_DATAGRAMSIZE];
		protected ByteBuffer packetBuffer = null;
		protected int currentOffset = 0;
		protected LinkedList<DataPacket> packetList = new  LinkedList<UDPTunnelConnection.DataPacket>(); 
		protected byte[] boundary = null;
		protected int foundIdx = -1;
		protected int blength = 0;
		
		public DataBoundary() {
			packetBuffer = ByteBuffer.wrap(buffer);
			boundary = "Wq4D5GH0e0fceMIa1f2RtDh".getBytes();
			blength = boundary.length;
		}
		
		public void writeBoundary(OutputStream os) throws IOException {
			os.write(boundary);			
		}
		
		/**
		 * With a boundary "ABC", a read ending "xAB" leaves foundIdx at 1, and a next read
		 * starting "C" completes the frame. A mismatched byte restarts matching only if it equals
		 * the first boundary byte.
		 */
		public void addData(byte[] newData, int numBytes) {
			for(int i = 0; i < numBytes; ++i) {
				byte b = newData[i];
				
				// The oversized frame's bytes so far are dropped and collection restarts, so its
				// remaining bytes start the next frame.
				if(!packetBuffer.hasRemaining()) {
					SipLogger.error("DataBoundary : packet exceeds " + MAX_DATAGRAMSIZE + " bytes, discarding");
					packetBuffer.clear();
					foundIdx = -1;
				}
				packetBuffer.put(newData[i]);
				if(b == boundary[foundIdx + 1]) {					
					++foundIdx;
					if(foundIdx == (blength - 1)) {
						// position() counts the stored bytes including the boundary. The
						// DataPacket copies them out before clear lets buffer be overwritten.
						DataPacket dataPacket = new DataPacket(buffer, packetBuffer.position(), blength);
						packetList.addLast(dataPacket);
						packetBuffer.clear();
						foundIdx = -1;
					}	
				}
				else { //maybe a new start
					foundIdx = (b == boundary[0]) ? 0 : -1;
				}
			}			
		}
		
		public boolean hasPacket() {
			return !packetList.isEmpty();
		}
		
		/**
		 * Throws NoSuchElementException on an empty list, so callers check hasPacket first.
		 */
		public DataPacket getPacket() {
			return packetList.removeFirst();
		}
		
		public byte[] getBoundary() {
			return boundary;
		}
	};
	
	protected DataBoundary dataBoundary = new DataBoundary();
	
	public class DataPacket {
		protected InetSocketAddress srcAddress = null;
		protected InetSocketAddress destAddress = null;
		protected byte[] data = null;
		
		/**
		 * Outgoing constructor: the payload array is sized by the buffer's limit, which equals
		 * length for the buffer send wraps at offset 0.
		 */
		public DataPacket(ByteBuffer packetBuffer, InetSocketAddress srcAddress, InetSocketAddress destAddress) {
			this.srcAddress = srcAddress;
			this.destAddress = destAddress;
			data = new byte[packetBuffer.limit()];
			packetBuffer.get(data);
		}
		/**
		 * Incoming constructor: the address line runs up to the first newline, and the rest minus
		 * the boundary is the payload. For a 100-byte frame with a 30-byte line, 69 bytes remain
		 * after the newline, giving 69 minus the boundary length.
		 */
		public DataPacket(byte[] buffer, int length, int boundaryLength) {
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer, 0, length);
			String addressLine = readLine(bais);
			parseAddress(addressLine);
			// A frame without a newline leaves nothing available, so data stays null.
			if(bais.available() > 0) {
				data = new byte[bais.available() - boundaryLength];
				try {
					bais.read(data);
				} catch (IOException e) {
					SipLogger.error("DataPacket", e);
				}
			}
		}
		/**
		 * Writes header, payload and the enclosing connection's boundary as three channel writes;
		 * errors are logged, not thrown, and nothing is written when the channel is null or not
		 * connected.
		 */
		public void writePacket(SocketChannel targetChannel) {
			if(targetChannel != null && targetChannel.isConnected()) {				
				try {
					ByteBuffer buffer = ByteBuffer.wrap((srcAddress.getAddress().getHostAddress() + ":" + srcAddress.getPort() + "/"  
		    						+ destAddress.getAddress().getHostAddress() + ":" + destAddress.getPort() + "\n").getBytes());
					targetChannel.write(buffer);
					buffer = ByteBuffer.wrap(data);
					targetChannel.write(buffer);
					buffer = ByteBuffer.wrap(dataBoundary.getBoundary());
					targetChannel.write(buffer);
				}
				catch(Exception e) {
					SipLogger.error("writePacket", e);
				}
			}
		}
		
		/**
		 * Expects "host:port/host:port"; on any error it logs and leaves unparsed addresses null,
		 * which run treats as an invalid packet when the destination is missing.
		 */
		protected void parseAddress(String addressLine) {
			try {
				StringTokenizer st = new StringTokenizer(addressLine, "/");
				String srcAddressString = st.nextToken();
				String destAddressString = st.nextToken();
				
				
				
				st = new StringTokenizer(srcAddressString, ":");
				String address = st.nextToken();
				int port = Integer.parseInt(st.nextToken());
				srcAddress = new InetSocketAddress(InetAddress.getByName(address), port);
				
				st = new StringTokenizer(destAddressString, ":");
				address = st.nextToken();
				port = Integer.parseInt(st.nextToken());
				destAddress = new InetSocketAddress(InetAddress.getByName(address), port);
			}
			catch(Exception e) {
				SipLogger.error("Parsing AddressLine : " + addressLine, e);
			}
		}
		
		/**
		 * Turns each byte into one char and consumes the newline without returning it; it stops at
		 * end of input if no newline comes.
		 */
		protected String readLine(ByteArrayInputStream bais) {
			StringBuffer sb = new StringBuffer();
			int data = bais.read();
			while(data != '\n' && data != -1) {
				sb.append((char)data);
				data = bais.read();
			}
			return sb.toString();			
		}
		
		public InetSocketAddress getSrcAddress() {
			return srcAddress;
		}
		public InetSocketAddress getDestAddress() {
			return destAddress;
		}
		public byte[] getData() {
			return data;
		}
	}
	
	/**
	 * Does not connect; it replaces the shared instance with this one.
	 */
	public UDPTunnelConnection(String tunnelHost, int tunnelPort) {
		this.tunnelHost = tunnelHost; 
		this.tunnelPort = tunnelPort;
		instance = this;
	}
	
	public static UDPTunnelConnection getInstance() {
		return instance;
	}
	
	/**
	 * Returns false if a channel is already held or opening fails; on success the receiver thread
	 * is started before returning.
	 */
	public boolean connect() {
		boolean bReturn = false;
		if(tunnelSocket != null) {
			SipLogger.error("tunnelSocket already open!");
		}
		else {
			try {
				tunnelSocket = SocketChannel.open(new InetSocketAddress(tunnelHost, tunnelPort));
				tunnelSocket.socket().setKeepAlive(true);
				new Thread(this).start();
			}
			catch(IOException e) {
				SipLogger.error("connect", e);
				return bReturn;
			}
			SipLogger.debug("UDPTunnelSocket connected!");
			bReturn = true;
		}
		return bReturn;		
	}
	public boolean isConnected() {
		return (tunnelSocket != null && tunnelSocket.isOpen() && tunnelSocket.isConnected());
	}
	/**
	 * Closing the channel ends the receiver's pending read. Listeners are told and then dropped,
	 * so each socket re-registers on its next tunnelled send. If close throws, listeners are left
	 * registered and false is returned.
	 */
	public boolean disconnect() {
		boolean bReturn = false;
		if(tunnelSocket != null && tunnelSocket.isOpen()) {
			try {
				tunnelSocket.close();
			}
			catch(IOException e) {
				SipLogger.error("disconnect", e);
				tunnelSocket = null;
				return false;
			}
		}
		tunnelSocket = null;
		for(UDPTunnelListener listener : listenerMap.values()) {
			listener.disconnected();
		}
		listenerMap.clear();
		bReturn = true;
		return bReturn;
	}
	
	public void dispose() {
		disposed = true;
		disconnect();
		instance = null;
	}
	
	/**
	 * Returns -1 only when not connected; otherwise it returns length even if writePacket logged a
	 * write failure.
	 */
	public int send(byte[] data, int length, InetSocketAddress fromAddress, InetSocketAddress toAddress) {
		int iReturn = length;
		if(!isConnected()) {
			iReturn = -1;
		}
		else {
			ByteBuffer buffer = ByteBuffer.wrap(data, 0, length);
			DataPacket pkt = new DataPacket(buffer, fromAddress, toAddress);
			pkt.writePacket(tunnelSocket);
		}
		return iReturn;
	}
	
	/**
	 * A later listener with the same local address replaces the earlier one.
	 */
	public void addListener(UDPTunnelListener listener, InetSocketAddress nodeAddress) {
		String key = nodeAddress.getAddress().getHostAddress() + ":" + nodeAddress.getPort();
		SipLogger.debug("add Listener : " + key);
		listenerMap.put(key, listener);
	}
	
	/**
	 * Linear scan comparing with equals; only the first key found for the listener is removed.
	 */
	public void removeListener(UDPTunnelListener listener) {
		String removeKey = null;
		for(String key : listenerMap.keySet()) {
			UDPTunnelListener checkListener = listenerMap.get(key);
			if(checkListener != null && checkListener.equals(listener)) {
				removeKey = key;
				break;
			}
		}
		if(removeKey != null) {
			SipLogger.debug("Removing Listener : " + removeKey);
			listenerMap.remove(removeKey);
		}
	}
	
	/**
	 * Each read lands in a freshly wrapped buffer at position 0, so addData sees bytes 0 to
	 * numBytes-1 of buffer. End of stream, -1, stops the loop; an empty read sleeps 100 ms.
	 */
	public void run() {
		SipLogger.debug("Starting TunnelSocket receiver!");
		byte[] buffer = new byte[MAX_DATAGRAMSIZE];
		ByteBuffer packetBuffer = ByteBuffer.wrap(buffer);

		try {
			while(isConnected() && active) {
				int numBytes = tunnelSocket.read(packetBuffer);
				if(numBytes == -1) {
					break;
				}
				else if(numBytes == 0) {
					Thread.sleep(100);
					packetBuffer = ByteBuffer.wrap(buffer);
					continue;
				}
				dataBoundary.addData(packetBuffer.array(), numBytes);
				packetBuffer = ByteBuffer.wrap(buffer);
				while(dataBoundary.hasPacket()) {
					DataPacket dataPacket = dataBoundary.getPacket();
					// Drops frames whose destination failed to parse and moves on to the next
					// frame.
					if(dataPacket.getDestAddress() == null) {
						SipLogger.debug("Invalid packet!");
						continue;
					}
					InetSocketAddress destAddress = dataPacket.getDestAddress();
					String key = destAddress.getAddress().getHostAddress() + ":" + destAddress.getPort();
					UDPTunnelListener listener = listenerMap.get(key);
					if(listener != null) {
						listener.didReceiveData(dataPacket.getData(), dataPacket.getData().length, dataPacket.getSrcAddress(), dataPacket.getDestAddress());
					}
				}
			}
		}
		catch(SocketException e) {
			SipLogger.error("ReceiveLoop : Socket closed!");
		}
		catch(AsynchronousCloseException e) {
			SipLogger.error("ReceiveLoop : Socket closed!");
		}
		catch(Exception e) {
			SipLogger.error("ReceiveLoop Interuppted : ", e);
		}
		// When the loop ends on end of stream or an error while still connected, this tells the
		// listeners; after an outside disconnect, isConnected is already false.
		if(isConnected()) {
			disconnect();
		}
		SipLogger.debug("Exit ReceiveLoop!");
		
	}
	
	public static void main(String[] args) {
		
	}
}
