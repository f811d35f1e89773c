/*
 * Creates UDP sockets bound to a given address and port, setting the reuse-address option before
 * binding.
 */
package com.belmevia.sdk.lib.net;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class SocketUtil {
	public static DatagramSocket createSocket(InetAddressAndPort addressAndPort, boolean reusePort) throws SocketException {
		return createSocket(addressAndPort.address, addressAndPort.port, reusePort);
	}
	
	public static DatagramSocket createSocket(InetAddress address, int port, boolean reuse) throws SocketException {
		// The null argument creates the socket unbound, so the reuse option is applied before
		// bind, which is the only point at which it has an effect.
		DatagramSocket sock = new DatagramSocket (null);
		sock.setReuseAddress(reuse);
		sock.bind(new InetSocketAddress(address, port));
		return sock;
	}
}
