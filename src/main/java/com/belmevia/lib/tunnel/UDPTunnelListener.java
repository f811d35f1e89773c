package com.belmevia.lib.tunnel;

import java.net.InetSocketAddress;

/**
 * Receives the datagrams a UDPTunnelConnection delivers for one node address, and its disconnect.
 */
public interface UDPTunnelListener {

	public void didReceiveData(byte[] data, int length, InetSocketAddress srcAddress, InetSocketAddress destAddress);

	public void disconnected();
}
