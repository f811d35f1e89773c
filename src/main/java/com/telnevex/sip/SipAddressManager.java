/*
 * Finds the local IP address and a local SIP port and RTP port, and asks a UDP portmapper which
 * external address and port each one shows from outside. run does the work in a fixed order on its
 * own thread, then calls sipHandler.init(false) once both local ports are known. It notifies any
 * thread blocked in waitForInit. Each probe sends an 8-byte request of local address plus port and
 * reads back an 8-byte answer of external address plus port. When no answer comes, the search
 * moves to higher port ranges and finally picks a random local port with no external mapping.
 * Results sit in protected fields that later probes overwrite, and getters and getAddressInfo read
 * them.
 */
package com.telnevex.sip;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.NetExtra;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.Random;

/**
 * Manage SIP / RTP Ip and ports, with portmapping
 */
public class SipAddressManager implements Runnable {

	/**
	 * Receives init(false) from run once both local ports were found; may be null, as in main, and
	 * the search still runs.
	 */
	protected SipHandler sipHandler;

	protected String localAddress;

	protected String remoteHost;

	protected int portmapPort;

	/**
	 * Local address text chosen by discoverLocalIP; inetHostAddress holds the same address as an
	 * InetAddress, and both stay null if no step finds one.
	 */
	protected String hostAddress = null;

	/**
	 * Shared by the SIP and RTP searches and natCheck: each portmapper answer overwrites it and
	 * each fallback resets it to null, so after run it holds what the RTP search left.
	 */
	protected String externalHostAddress = null;

	protected InetAddress inetHostAddress = null;

	/**
	 * Set to -1 when getFreePort found no free port; the external ports are 0 after a fallback
	 * without an answer and -1 when no local port was free.
	 */
	protected int localSipPort;

	protected int externalSipPort;

	protected int localRtpPort;

	protected int externalRtpPort;

	protected InetAddress portmapperAddress = null;

	/**
	 * Set by whichever probe was answered last, true when the external port equals the local port.
	 */
	protected boolean symetricNat = false;

	/**
	 * Set at the end of run only if no exception escaped; it is true even when a port came out -1.
	 */
	protected boolean initialized = false;

	/**
	 * Resolves the portmapper host once; if it cannot be resolved, portmapperAddress stays null and is
	 * still used as the target of every probe.
	 */
	public SipAddressManager(SipHandler sipHandler, String localAddress,
			String remoteHost, int portmapPort) {
		SipLogger.debug("SipAddressManager : " + localAddress + " / "
				+ remoteHost + " / " + portmapPort);
		this.sipHandler = sipHandler;
		this.remoteHost = remoteHost;
		this.portmapPort = portmapPort;
		this.localAddress = localAddress;
		try {
			this.portmapperAddress = InetAddress.getByName(remoteHost);

			SipLogger.debug("Portmapper : " + portmapperAddress.getHostAddress());
		} catch (UnknownHostException e) {
			SipLogger.error("SipAddressManager : " + remoteHost, e);
		}
	}

	/**
	 * Hook called first on the run thread, before any address discovery; empty here so subclasses
	 * can override it.
	 */
	protected void onInit() {

	}

	public void run() {
		try {

			// Order matters: findSipPort needs inetHostAddress from discoverLocalIP, and
			// findRtpPort compares its candidate against the localSipPort just chosen.
			onInit();
			discoverLocalIP();
			findSipPort();
			findRtpPort();
			if (sipHandler != null) {
				if (localSipPort != -1 && localRtpPort != -1)
					sipHandler.init(false);
			}
			initialized = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Notifies in finally so a thread blocked in waitForInit wakes even when run failed;
			// initialized then tells it whether startup completed.
			synchronized (this) {
				notify();
			}
		}
	}

	/**
	 * Returns at once if already initialized; otherwise waits up to timeOutInSec seconds on this
	 * object for run's notify, and an interrupt just ends the wait. The result is the flag at
	 * return, so false means timeout, interrupt or failure.
	 */
	public boolean waitForInit(int timeOutInSec) {
		synchronized (this) {
			if (initialized)
				return initialized;
			long timeOutInMilliSec = timeOutInSec * 1000;
			try {
				wait(timeOutInMilliSec);
			} catch (InterruptedException ex) {
				// DO NOTHING
			}
		}
		return initialized;
	}

	/**
	 * Picks the local address in three steps, each only if the previous left hostAddress null: the
	 * configured localAddress if NetExtra.validateIP accepts it, then the first validated address
	 * of the local host name, then NetExtra.getActiveAddress. An UnknownHostException is logged
	 * and the remaining steps are skipped, including one thrown by the host-name lookup in the
	 * first debug line.
	 */
	protected void discoverLocalIP() {
		// Detect Local IP
		try {
			SipLogger.debug("Hostname : "
					+ InetAddress.getLocalHost().getHostName());
			// if local address is given use it
			if (localAddress != null) {
				// Validate local Address
				if (NetExtra.validateIP(localAddress)) {
					hostAddress = localAddress;
					inetHostAddress = InetAddress.getByName(localAddress);
				} else {
					hostAddress = null;
					inetHostAddress = null;
				}

			}

			if (hostAddress == null) {

				SipLogger.debug("Find HostAddress by hostname");
				InetAddress addrs[] = InetAddress.getAllByName(InetAddress
						.getLocalHost().getHostName());

				SipLogger.debug("" + addrs.length);
				for (InetAddress iaddr : addrs) {
					SipLogger.debug("Addr : " + iaddr.getHostAddress()
							+ " / Loobpback : " + iaddr.isLoopbackAddress());
					if (NetExtra.validateIP(iaddr)) {
						hostAddress = iaddr.getHostAddress();
						inetHostAddress = iaddr;
						break;
					}
				}
			}
			if (hostAddress == null) {
				InetAddress addr = NetExtra.getActiveAddress();
				if (addr != null) {
					hostAddress = addr.getHostAddress();
					inetHostAddress = addr;
				}
			}

			SipLogger.debug("Found hostAddress : " + hostAddress);

		} catch (UnknownHostException e) {
			SipLogger.error("createSipHandler", e);
			SipLogger.debug(hostAddress);
		}

	}

	/**
	 * Sends attempts copies of packet back to back, then waits once, up to timeout milliseconds,
	 * for a single reply of at most 8 bytes. Any IOException during the wait, including the
	 * timeout, yields null, while send errors propagate. The socket timeout stays set after
	 * return.
	 */
	protected static DatagramPacket sendProbingPackets(DatagramSocket sock,
			DatagramPacket packet, int attempts, int timeout)
			throws IOException {
		SipLogger.debug(String.format("sendProbingPackets() - address %s:%d, count: %d, timeout: %d", packet.getAddress(), packet.getPort(), attempts, timeout));

		byte[] buf = new byte[8];

		DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);

		sock.setSoTimeout(timeout);

		for (int i = 0; i < attempts; i++) {

			sock.send(packet);
		}

		try {
			sock.receive(recvPacket);
			SipLogger.debug(String.format("sendProbingPackets() - success: %d", packet.getPort()));
			dumpPacketResponse(packet, recvPacket);
		} catch (IOException ex) {
			SipLogger.debug(String.format("sendProbingPackets() - fail: %d", packet.getPort()));
			recvPacket = null;
		}

		return recvPacket;
	}

	/**
	 * Empty hook called after a successful probe with the request and the reply; subclasses may
	 * override it to inspect the exchange.
	 */
	protected static void dumpPacketResponse(DatagramPacket sendPacket, DatagramPacket recvPacket) throws IOException {

	}

	/**
	 * Each round starts at nextStartPort = 5000, 10000 up to 30000, adds a random 0 to 4999 and
	 * rounds down to even. For example 5000 + 1237 = 6237 becomes 6236, and getFreePort then tries
	 * 6236, 6238 up to 6254. The port is bound, the request sent, and the reply becomes the
	 * external mapping. A round without a reply raises nextStartPort by 5000, and at 35000 the
	 * search stops with a random local port and no mapping.
	 */
	protected void findSipPort() {
		DatagramSocket sock = null;

		try {

			int candidatePort;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			int nextStartPort = 5000;

			while (true) {
				try {
					// Reached after six unanswered rounds, 5000 through 30000. nextInt() % 1000
					// lies in -999..999, so the scan starts between 4001 and 5999 and is not made
					// even.
					if (nextStartPort >= 32000) {
						// use random port
						candidatePort = 5000
								+ new Random().nextInt() % (5000 - 4000);

						localSipPort = getFreePort(inetHostAddress,
								candidatePort, 20, 2);
						this.externalHostAddress = null;
						this.externalSipPort = 0;
						break;
					} else {
						// assign start port
						candidatePort = nextStartPort;
						// add random port from 0 to 5000
						candidatePort += (Math
								.abs((new Random().nextInt() % 5000)));

						// make it to always even
						candidatePort = (candidatePort / 2) * 2;
					}

					candidatePort = getFreePort(inetHostAddress, candidatePort,
							20, 2);
					SipLogger.debug("Checking SIP Port : " + candidatePort);
					if (candidatePort == -1) {
						this.localSipPort = -1;
						this.externalSipPort = -1;
						break;
					} else {
						// getFreePort closed its test socket, so the port is bound again here; if
						// that fails, one retry follows after a second, and a second failure falls
						// into the catch fallback.
						try {
							sock = new DatagramSocket(candidatePort,
									inetHostAddress);
						} catch (SocketException ex) {
							Thread.sleep(1000);
							sock = new DatagramSocket(candidatePort,
									inetHostAddress);
						}
					}

					// The request is the local address bytes followed by the port as a 4-byte
					// big-endian int, 8 bytes for an IPv4 address; the reply is parsed in the same
					// layout.
					baos.reset();
					DataOutputStream bDOS = new DataOutputStream(baos);
					bDOS.write(inetHostAddress.getAddress());
					bDOS.writeInt(candidatePort);
					bDOS.flush();

					DatagramPacket packet = new DatagramPacket(
							baos.toByteArray(), baos.size(), portmapperAddress,
							portmapPort);

					packet.setAddress(portmapperAddress);
					packet.setPort(portmapPort);
					// Two sends before probing, then 1, 3 and 4 more with waits of 500, 1000 and
					// 2000 ms: up to 10 requests and 3.5 seconds of waiting per round.
					sock.send(packet);
					sock.send(packet);

					DatagramPacket recvPacket = sendProbingPackets(sock, packet, 1, 500);

					if (recvPacket == null) {
						recvPacket = sendProbingPackets(sock, packet, 3, 1000);
					}

					if (recvPacket == null) {
						recvPacket = sendProbingPackets(sock, packet, 4, 2000);
					}

					// No reply at any stage: close this socket and start the next round 5000 ports
					// higher.
					if (recvPacket == null) {
						sock.close();
						nextStartPort += 5000;
						continue;
					} 
						
						SipLogger.debug("Got Portmapper response ");
						ByteArrayInputStream bais = new ByteArrayInputStream(
								recvPacket.getData());

						DataInputStream bDIS = new DataInputStream(bais);

						// The first 4 reply bytes are read as the external IPv4 address and the
						// next 4 as the external port, filling the 8-byte receive buffer.
						byte[] address = new byte[4];
						bDIS.read(address);
						int natPort = bDIS.readInt();
						externalHostAddress = InetAddress.getByAddress(address)
								.getHostAddress();
						localSipPort = candidatePort;
						externalSipPort = natPort;
						SipLogger.debug("Local SIP Address / Port "
								+ hostAddress + ":" + localSipPort);
						SipLogger.debug("External SIP Address / Port "
								+ externalHostAddress + ":" + externalSipPort);
						if (localSipPort != externalSipPort) {
							SipLogger.debug("NAT uses asymetric port mapping "
									+ localSipPort + ":" + externalSipPort);
							symetricNat = false;
						} else {
							SipLogger.debug("NAT uses symetric port mapping!");
							symetricNat = true;
						}
						break;

				} catch (Exception ex) {
					// Any failure in a round, such as a bind or send error, ends the search with a
					// random local port and no external mapping, as after six unanswered rounds.
					SipLogger.error("findSipPort", ex);
					candidatePort = 5000
							+ new Random().nextInt() % (5000 - 4000);
					localSipPort = getFreePort(inetHostAddress, candidatePort, 20, 2);
					this.externalHostAddress = null;
					this.externalSipPort = 0;
					break;
				} finally {
					// Closes the round's socket after every round, so the port is only tested and
					// not held once the method returns.
					if (sock != null && !sock.isClosed())
						try {
							sock.close();
						} catch (Exception e) {
						}
				}

			} // while
		} finally {
			if (sock != null && !sock.isClosed())
				try {
					sock.close();
				} catch (Exception e) {
				}
		}

	}

	/**
	 * Same search as findSipPort for the RTP port, with the probing written inline, the fallback
	 * port rounded down to even, and a candidate equal to localSipPort moved up by 100. It
	 * overwrites externalHostAddress and symetricNat left by the SIP search.
	 */
	protected void findRtpPort() {

		DatagramSocket sock = null;

		try {

			int candidatePort;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buf = new byte[8];

			int nextStartPort = 5000;
			while (true) {

				try {
					if (nextStartPort >= 32000) {
						// use random port
						candidatePort = (5000 + new Random().nextInt() % (5000 - 4000)) / 2 * 2;

						localRtpPort = getFreePort(inetHostAddress, candidatePort,
								20, 2);
						this.externalHostAddress = null;
						this.externalRtpPort = 0;
						break;
					} else {
						// assign start port
						candidatePort = nextStartPort;
						// add random port from 0 to 5000
						candidatePort += (Math
								.abs((new Random().nextInt() % 5000)));

						// make it to always even
						candidatePort = (candidatePort / 2) * 2;
					}

					// make it to always different from localSipPort
					if (candidatePort == localSipPort)
						candidatePort += 100;

					candidatePort = getFreePort(inetHostAddress, candidatePort,
							20, 2);
					SipLogger.debug("Checking RTP Port : " + candidatePort);
					if (candidatePort == -1) {
						this.localRtpPort = -1;
						this.externalRtpPort = -1;
						break;
					}

					else {
						try {
							sock = new DatagramSocket(candidatePort,
									inetHostAddress);
						} catch (SocketException ex) {
							Thread.sleep(1000);
							sock = new DatagramSocket(candidatePort,
									inetHostAddress);
						}
					}
					baos.reset();
					DataOutputStream bDOS = new DataOutputStream(baos);
					bDOS.write(inetHostAddress.getAddress());
					bDOS.writeInt(candidatePort);
					bDOS.flush();

					DatagramPacket packet = new DatagramPacket(
							baos.toByteArray(), baos.size(), portmapperAddress,
							portmapPort);

					packet.setAddress(portmapperAddress);
					packet.setPort(portmapPort);
					sock.send(packet);
					sock.send(packet);
					boolean received = false;
					// Same schedule as sendProbingPackets: 2 sends then a 500 ms wait, 3 more and
					// 1000 ms, 4 more and 2000 ms; recvPacket reuses buf across the waits.
					sock.setSoTimeout(500);
					DatagramPacket recvPacket = new DatagramPacket(buf,
							buf.length);
					try {
						sock.receive(recvPacket);
						received = true;
					} catch (IOException ioe) {
						// DO NOTHING
					}
					if (!received) {
						sock.setSoTimeout(1000);
						sock.send(packet);
						sock.send(packet);
						sock.send(packet);

						try {
							sock.receive(recvPacket);
							received = true;
						} catch (IOException ioe) {
							// DO NOTHING
						}
					}
					if (!received) {
						sock.setSoTimeout(2000);
						sock.send(packet);
						sock.send(packet);
						sock.send(packet);
						sock.send(packet);

						try {
							sock.receive(recvPacket);
							received = true;
						} catch (IOException ioe) {
							// DO NOTHING
							received = false;
						}
					}

					if (!received) {
						sock.close();

						nextStartPort += 5000;
						continue;
					}
					SipLogger.debug("Got Portmapper response ");

					ByteArrayInputStream bais = new ByteArrayInputStream(
							recvPacket.getData());

					DataInputStream bDIS = new DataInputStream(bais);

					byte[] address = new byte[4];
					bDIS.read(address);
					int natPort = bDIS.readInt();
					externalHostAddress = InetAddress.getByAddress(address)
							.getHostAddress();
					localRtpPort = candidatePort;
					externalRtpPort = natPort;
					SipLogger.debug("Local RTP Address / Port " + hostAddress
							+ ":" + localRtpPort);
					SipLogger.debug("External RTP Address / Port "
							+ externalHostAddress + ":" + externalRtpPort);
					if (this.localRtpPort != this.externalRtpPort) {
						SipLogger.debug("NAT uses asymetric port mapping "
								+ localRtpPort + ":" + externalRtpPort);
						symetricNat = false;
					} else {
						SipLogger.debug("NAT uses symetric port mapping!");
						symetricNat = true;
					}
					break;

				} catch (Exception ex) {
					SipLogger.error("findSipPort", ex);
					candidatePort = (5000 + new Random().nextInt() % (5000 - 4000)) / 2 * 2;

					localRtpPort = getFreePort(inetHostAddress, candidatePort,
							20, 2);
					this.externalHostAddress = null;
					this.externalRtpPort = 0;
					break;
				} finally {
					if (sock != null && !sock.isClosed())
						try {
							sock.close();
						} catch (Exception e) {
						}
				}
			} // end while
		} finally {
			if (sock != null && !sock.isClosed())
				try {
					sock.close();
				} catch (Exception e) {
				}
		}
	}

	// use only if the ip and port used
	public int natCheck(int checkPort) {
		// Binds checkPort itself, so when that port is already bound the constructor throws, the
		// error is logged and checkPort comes back unchanged. With a reply, externalHostAddress
		// and symetricNat are updated and the port the portmapper saw is returned. With no reply
		// after the same 2, 1, 3, 4 send schedule, checkPort is returned.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[8];

		DatagramSocket sock = null;

		try {

			sock = new DatagramSocket(checkPort, inetHostAddress);

			DataOutputStream bDOS = new DataOutputStream(baos);
			bDOS.write(inetHostAddress.getAddress());
			bDOS.writeInt(checkPort);
			bDOS.flush();

			DatagramPacket packet = new DatagramPacket(baos.toByteArray(),
					baos.size(), portmapperAddress, portmapPort);

			packet.setAddress(portmapperAddress);
			packet.setPort(portmapPort);
			sock.send(packet);
			sock.send(packet);
			boolean received = false;
			sock.setSoTimeout(500);
			DatagramPacket recvPacket = new DatagramPacket(buf, buf.length);

			try {
				sock.receive(recvPacket);
				received = true;
			} catch (IOException ioe) {
				// DO NOTHING
			}
			if (!received) {
				sock.setSoTimeout(1000);
				sock.send(packet);
				sock.send(packet);
				sock.send(packet);

				try {
					sock.receive(recvPacket);
					received = true;
				} catch (IOException ioe) {
					// DO NOTHING
				}
			}
			if (!received) {
				sock.setSoTimeout(2000);
				sock.send(packet);
				sock.send(packet);
				sock.send(packet);
				sock.send(packet);

				try {
					sock.receive(recvPacket);
					received = true;
				} catch (IOException ioe) {
					// DO NOTHING
					received = false;
				}
			}

			if (!received) {
				return checkPort;
			}
			SipLogger.debug("Got Portmapper response ");

			ByteArrayInputStream bais = new ByteArrayInputStream(recvPacket
					.getData());

			DataInputStream bDIS = new DataInputStream(bais);

			byte[] address = new byte[4];
			bDIS.read(address);
			int natPort = bDIS.readInt();
			this.externalHostAddress = InetAddress.getByAddress(address)
					.getHostAddress();

			if (checkPort != natPort) {
				SipLogger.debug("NAT uses asymetric port mapping "
						+ checkPort + ":" + natPort);
				symetricNat = false;
			} else {
				SipLogger.debug("NAT uses symetric port mapping!");
				symetricNat = true;
			}
			checkPort = natPort;

		} catch (Exception ex) {
			SipLogger.error("natCheck inetAddress = " + inetHostAddress
					+ " checkport = " + checkPort, ex);
		} finally {
			if (sock != null && !sock.isClosed()) {

				try {
					sock.close();
				} catch (Exception e) {

				}
			}
		}
		return checkPort;
	}

	public Properties getAddressInfo() {
		Properties p = new Properties();
		// Properties rejects null values, so this throws NullPointerException while hostAddress or
		// externalHostAddress is null, for instance after a fallback cleared the external address.
		p.setProperty("LOCAL ADDRESS", hostAddress);
		p.setProperty("EXTERNAL ADDRESS", externalHostAddress);

		p.setProperty("LOCAL SIP PORT", localSipPort + "");
		p.setProperty("EXTERNAL SIP PORT", externalSipPort + "");

		p.setProperty("LOCAL RTP PORT", localRtpPort + "");
		p.setProperty("EXTERNAL RTP PORT", externalRtpPort + "");
		return p;
	}

	/**
	 * Tries ports from startPort in steps of step, below startPort + range.
	 * Returns the first free port, or -1 if none is free.
	 */
	public int getFreePort(InetAddress inetAddress, int startPort, int range,
			int step) {
		// Each trial binds and closes at once, so a returned port was only free at that moment.
		// With range 20 and step 2, as every caller here passes, ten ports are tried: startPort,
		// startPort+2 and so on up to startPort+18.
		DatagramSocket sock = null;
		for (int i = startPort; i < startPort + range; i += step) {
			try {
				sock = new DatagramSocket(i, inetAddress);
				sock.close();

				return i;
			} catch (SocketException ex) {
				if (sock != null && !sock.isClosed())
					sock.close();
			}

		}
		return -1;
	}

	public String getHostAddress() {
		return hostAddress;
	}

	public InetAddress getInetHostAddress() {
		return inetHostAddress;
	}

	public int getLocalSipPort() {
		return localSipPort;
	}

	public int getExternalSipPort() {
		return externalSipPort;
	}

	public int getLocalRtpPort() {
		return localRtpPort;
	}

	public int getExternalRtpPort() {
		return externalRtpPort;
	}

	public String getExternalHostAddress() {
		return externalHostAddress;
	}

	/**
	 * Replaces the external address found by probing; the next answered probe overwrites it again.
	 */
	public void setExternalHostAddress(String externalHostAddress) {
		this.externalHostAddress = externalHostAddress;
	}

	public boolean isSymetricNat() {
		return symetricNat;
	}

	public static void main(String[] args) {
		// Runs discovery on a new thread with no handler and no configured local address, so
		// sipHandler.init is skipped and results show only in the log.
		SipAddressManager sam = new SipAddressManager(null, null, "portmapper.example",
				19269);
		new Thread(sam).start();
	}

}
