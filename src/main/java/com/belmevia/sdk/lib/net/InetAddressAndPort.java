package com.belmevia.sdk.lib.net;

import java.net.InetAddress;

/** Data class pairing an InetAddress with a port number. */
public class InetAddressAndPort {

	/** InetAddress instance. */
	public InetAddress address;
	/** Port number attached to the IP address. */
	public int port;

	public InetAddressAndPort(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	@Override
	public String toString() {
		return "InetAddressAndPort{" +
				"address=" + address +
				", port=" + port +
				'}';
	}
}
