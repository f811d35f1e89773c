/*
 * Runs a manual exchange over the tunnel: it connects a tunnel connection, then sends a short
 * string five times to a fixed host and port, blocking for a reply after each and logging its
 * length. It then sleeps with the tunnel open, disconnects it, and does one last exchange, which
 * goes over the plain UDP socket because the tunnel is no longer connected.
 */
package com.belmevia.lib.tunnel;

import com.telnevex.logger.SipLogger;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class TunnelTest implements UDPTunnelListener {
	
	public static void main(String[] args) {
		
		// The constructor also makes this the shared instance that the socket's send looks up.
		UDPTunnelConnection tunnel = new UDPTunnelConnection("relay-a.example", 80);
		
		try {
			DatagramTunnelSocket dataSocket = new DatagramTunnelSocket();
			tunnel.connect();
			
			byte[] sdata = "TestString".getBytes();
			DatagramPacket sendP = new DatagramPacket(sdata, sdata.length);
			sendP.setAddress(InetAddress.getByName("server-b.example"));
			sendP.setPort(19269);
			
			// This first send registers the socket as a tunnel listener, so the following receive
			// waits on the tunnel queue.
			dataSocket.send(sendP);
			
			DatagramPacket receiveP = new DatagramPacket(new byte[200], 200);
			// No timeout is set, so this blocks until a packet arrives or the socket closes.
			dataSocket.receive(receiveP);
			
			SipLogger.debug("Got Data : " + receiveP.getLength());

			sendP = new DatagramPacket(sdata, sdata.length);
			sendP.setAddress(InetAddress.getByName("server-b.example"));
			sendP.setPort(19269);

			dataSocket.send(sendP);
			
			receiveP = new DatagramPacket(new byte[200], 200);
			dataSocket.receive(receiveP);
			
			SipLogger.debug("Got Data : " + receiveP.getLength());

			sendP = new DatagramPacket(sdata, sdata.length);
			sendP.setAddress(InetAddress.getByName("server-b.example"));
			sendP.setPort(19269);

			dataSocket.send(sendP);
			
			receiveP = new DatagramPacket(new byte[200], 200);
			dataSocket.receive(receiveP);
			
			SipLogger.debug("Got Data : " + receiveP.getLength());

			sendP = new DatagramPacket(sdata, sdata.length);
			sendP.setAddress(InetAddress.getByName("server-b.example"));
			sendP.setPort(19269);

			dataSocket.send(sendP);
			receiveP = new DatagramPacket(new byte[200], 200);
			dataSocket.receive(receiveP);
			
			SipLogger.debug("Got Data : " + receiveP.getLength());

			sendP = new DatagramPacket(sdata, sdata.length);
			sendP.setAddress(InetAddress.getByName("server-b.example"));
			sendP.setPort(19269);

			dataSocket.send(sendP);
			receiveP = new DatagramPacket(new byte[200], 200);
			dataSocket.receive(receiveP);
			
			SipLogger.debug("Got Data : " + receiveP.getLength());

			try {
				// Keeps the tunnel open for 50 seconds before disconnecting it.
				Thread.sleep(50000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			SipLogger.debug("disconnection tunnel!");
			// Calls disconnected on every registered listener, including dataSocket, so its next
			// receive uses the plain socket.
			tunnel.disconnect();
			sendP = new DatagramPacket(sdata, sdata.length);
			sendP.setAddress(InetAddress.getByName("server-b.example"));
			sendP.setPort(19269);

			dataSocket.send(sendP);
			
			receiveP = new DatagramPacket(new byte[200], 200);
			dataSocket.receive(receiveP);
			
			SipLogger.debug("Got Data : " + receiveP.getLength());
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		
	}

	/**
	 * Never registered by main, so this logging callback is not reached in this run.
	 */
	public void didReceiveData(byte[] data, int length, InetSocketAddress srcAddress, InetSocketAddress destAddress) {
		SipLogger.debug("didReceiveData : " + length + srcAddress + destAddress );
	}

	public void disconnected() {
		
	}

}
