/*
 * Sends UDP datagrams through the shared tunnel connection while it is connected, and through the
 * plain socket otherwise. The first tunnelled send registers this socket as a listener under its
 * local address. From then on, receive waits on a queue that the tunnel's receiver thread fills
 * through didReceiveData. disconnected clears that registration so receive falls back to the
 * socket. The caller's timeout is kept apart from the real socket timeout, which receive keeps
 * short so it can keep polling.
 */
package com.belmevia.lib.tunnel;

import com.telnevex.logger.SipLogger;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.DatagramSocketImpl;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.AsynchronousCloseException;
import java.util.LinkedList;

public class DatagramTunnelSocket extends DatagramSocket implements UDPTunnelListener {

	/**
	 * Set by the first tunnelled send and cleared by disconnected; receive reads it on every pass
	 * to pick the tunnel or the socket path.
	 */
	protected boolean hasTunnelListener = false;
	/**
	 * A new String instance rather than a literal, so waits and notifies on this lock cannot meet
	 * other code locking the interned literal.
	 */
	protected final String mutex = new String("_MUTEX_");
	/**
	 * Caller's timeout in milliseconds as given to setSoTimeout, where 0 means receive blocks
	 * until data arrives or the socket closes.
	 */
	protected int userTimeout = 0;
	/**
	 * Packets delivered by the tunnel, oldest first; only touched while holding mutex.
	 */
	protected LinkedList<DatagramPacket> packetQueue = new LinkedList<DatagramPacket>();
    
	public DatagramTunnelSocket() throws SocketException {
		super();
	}

	public DatagramTunnelSocket(int port) throws SocketException {
		super(port);
	}

	public DatagramTunnelSocket(int port, InetAddress laddr) throws SocketException {
		super(port, laddr);
		SipLogger.debug("new DatagramTunnelSocket : " + laddr);
	}

	public DatagramTunnelSocket(DatagramSocketImpl impl) {
		super(impl);
	}

	public DatagramTunnelSocket(SocketAddress bindaddr) throws SocketException {
		super(bindaddr);
	}

	/**
	 * Registers once with the tunnel, then frames the payload with this socket's local address as
	 * source and the packet's address and port as destination.
	 */
	@Override
	public void send(DatagramPacket p) throws IOException {
		UDPTunnelConnection tunnel = UDPTunnelConnection.getInstance();
		if(tunnel != null && tunnel.isConnected()) {
			if(!hasTunnelListener ) {
				hasTunnelListener = true;
				tunnel.addListener(this, (InetSocketAddress)this.getLocalSocketAddress());
			}
			tunnel.send(p.getData(), p.getLength(), (InetSocketAddress)this.getLocalSocketAddress(), new InetSocketAddress(p.getAddress(), p.getPort()));
		} 
		else {
			super.send(p);
		}
	}
	
	/**
	 * Waits on mutex at most once per call, so a wake-up from disconnected or an early notify
	 * returns false and lets receive loop. If the caller's buffer is null or shorter than the
	 * queued packet, p takes over the queued array; otherwise the bytes are copied to its start.
	 */
	protected boolean receiveTunnel(DatagramPacket p) throws IOException, SocketTimeoutException {
		boolean bReturn = false;
		long millis = userTimeout;
		long startMillis = System.currentTimeMillis();
		synchronized(mutex) {
			if(millis == 0) {
				if(packetQueue.isEmpty()) {
					try {
						mutex.wait();
					}
					catch(InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException();
					}
				}
			}
			else
			{
				if(packetQueue.isEmpty()) {
					try {
						mutex.wait(millis);
					}
					catch(InterruptedException e) {
						Thread.currentThread().interrupt();
						throw new InterruptedIOException();
					}
				}
			}
			if(!packetQueue.isEmpty()) {
				DatagramPacket p2 = packetQueue.removeFirst(); 
				if(p.getData() == null || p.getLength() < p2.getLength()) {
					p.setData(p2.getData());
				}
				else
				{
					System.arraycopy(p2.getData(), 0, p.getData(), 0, p2.getLength());
				}
				p.setLength(p2.getLength());
				p.setAddress(p2.getAddress());
				p.setPort(p2.getPort());				
				bReturn = true;
			}
			else {
				if(isClosed()) {
					throw new AsynchronousCloseException();
				} 
				else if(userTimeout > 0) {
					// Allows 50 ms of slack: with userTimeout 1000, an empty queue after 960 ms
					// throws, but after 900 ms it returns false and receive checks its own
					// deadline.
					if((System.currentTimeMillis() - startMillis) > (userTimeout - 50)) {
						throw new SocketTimeoutException();
					}
				}
				
			}
		}				
	
		return bReturn;
	}
	
	/**
	 * Relies on the short socket timeout set in receive: while no tunnel listener exists it keeps
	 * polling, and once one appears it returns false so receive switches to the queue.
	 */
	protected boolean receiveSocket(DatagramPacket p) throws IOException, SocketTimeoutException {
		boolean bReturn = false;
		long startMillis = System.currentTimeMillis();
		while(!isClosed()) {
			try {
				super.receive(p); 
				bReturn = true;
				break;
			}
			catch(SocketTimeoutException e) {
				if(userTimeout > 0) {
					if((System.currentTimeMillis() - startMillis) > userTimeout) {
						throw new SocketTimeoutException();
					}
				}
				if(!hasTunnelListener) {
					continue;
				} else
					break;
			}					
		}
				
		return bReturn;
	}
	
    /**
     * Synchronized so only one thread receives at a time; each pass runs one bounded wait on the
     * current path until a packet arrives, the socket closes or userTimeout passes.
     */
    @Override
	public synchronized void receive(DatagramPacket p) throws IOException {
    	long startMillis = System.currentTimeMillis();
    	int so = 0;
    	boolean bReceived = false;
    	so = super.getSoTimeout();
    	// short socket timeout so the loop can switch to the tunnel when it connects
    	if(so == 0) {
    		super.setSoTimeout(50);
    	}
    	while(!isClosed()) {		
    		// Re-read every pass, so a tunnel registering or disconnecting mid-wait changes the
    		// path on the next pass.
    		bReceived = hasTunnelListener ? receiveTunnel(p) : receiveSocket(p);
    		if(bReceived) 
    			break;
    		else if(userTimeout > 0) {
    			if((System.currentTimeMillis() - startMillis) > userTimeout) {			
    				throw new SocketTimeoutException();
    			}
    		}
    	}			
	}

	/**
	 * Only stores the value; the real socket keeps its short polling timeout set by receive.
	 */
	@Override
	public synchronized void setSoTimeout(int timeout) throws SocketException {
		userTimeout = timeout;
	}

	@Override
	public synchronized int getSoTimeout() throws SocketException {
		return userTimeout;
	}

	/**
	 * Closes the socket before notifying, so a woken receiveTunnel sees isClosed and throws
	 * AsynchronousCloseException instead of waiting again.
	 */
	@Override
	public void close() {
		super.close();
		if(UDPTunnelConnection.getInstance() != null)
			UDPTunnelConnection.getInstance().removeListener(this);
		synchronized(mutex) {
			mutex.notifyAll();
		}
	}

	/**
	 * Runs on the tunnel's receiver thread; notify wakes one waiting receiver per queued packet.
	 */
	public void didReceiveData(byte[] data, int length, InetSocketAddress srcAddress, InetSocketAddress destAddress) {
		DatagramPacket packet = new DatagramPacket(data, length, srcAddress.getAddress(), srcAddress.getPort());
		synchronized(mutex) {
			packetQueue.addLast(packet);
			mutex.notify();
		}
	}

	/**
	 * Waiting receivers wake, return false with an empty queue, and the next pass uses the plain
	 * socket.
	 */
	public void disconnected() {
		hasTunnelListener = false;
		synchronized(mutex) {
			mutex.notifyAll();
		}
	}
}
