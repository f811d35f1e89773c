/*
 * Finds local UDP ports for SIP and RTP and learns how each appears outside the NAT, filling
 * inherited port and address fields. findSipPort and findRtpPort each call findOpenPort, which
 * takes one free port from each of 24 ranges and races a CheckSipPortTask per port on a thread
 * pool. Each task sends its local address and port to the port mapper and reads back the external
 * address and port. The first success sets the ports; otherwise a free local port from 5000 to
 * 6000 is used and the external port stays -1.
 */
package com.belmevia.sdk.lib.sip;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.SipAddressManager;
import com.telnevex.sip.SipHandler;
import com.belmevia.sdk.lib.net.AvailablePortFinder;
import com.belmevia.sdk.lib.net.InetAddressAndPort;
import com.belmevia.sdk.lib.net.SocketUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AndroidSipAddressManager extends SipAddressManager {
		public AndroidSipAddressManager(SipHandler sipHandler, String localHostAddress,
				String portMapAddress, int portMapPort) {
			super(sipHandler, localHostAddress, portMapAddress, portMapPort);
			SipLogger.d(
					"AndroidSipAddressManager.<init> - localAddress: %s, remoteAddress: %s, portmapPort: %d", localHostAddress, portMapAddress, portMapPort
				);
		}

		@Override
		protected void onInit() {
			// Clears the shared AvailablePortFinder instance that every port search here goes
			// through.
			AvailablePortFinder.getInstance().clear();
		}
		
		@Override
		protected void findSipPort() {
			SipLogger.d("AndroidSipAddressManager.findSipPort()");
			// Both ports start at -1 so that a failed search leaves them unknown. The fallback
			// below reassigns only the local port, so externalSipPort stays -1.
			localSipPort = -1;
			externalSipPort = -1;
			CheckSipPortTask task = findOpenPort(null);
			SipLogger.d("AndroidSipAddressManager.findSipPort() - result: %s", task);
			if (task != null && task.getExternalAddress() != null) {
				localSipPort = task.getLocalAddress().port;
				externalSipPort = task.getExternalAddress().port;
				// externalHostAddress and symetricNat are shared with findRtpPort, which
				// overwrites them when its own probe succeeds.
				externalHostAddress = task.getExternalAddress().address.getHostAddress();

				// True when the port survives the mapping. For example, local 5060 seen outside as
				// 5060 gives true, while local 5060 seen as 61234 gives false.
				symetricNat = task.getLocalAddress().port == task.getExternalAddress().port;

				SipLogger.d("AndroidSipAddressManager.findSipPort() - Symmetric NAT: %b", symetricNat);
			} else {
				try {
					SipLogger.d("AndroidSipAddressManager.findSipPort()... - no port found -> fallback to default");
					localSipPort = AvailablePortFinder.getInstance().findAvailablePort(inetHostAddress, 5000, 6000);
					SipLogger.d("AndroidSipAddressManager.findRtpPort()... - no port found -> fallback to default... port: %d",localRtpPort);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void findRtpPort() {
			SipLogger.d("AndroidSipAddressManager.findRtpPort()");
			Set<Integer> exceptionPorts = new HashSet<Integer>();
			// Excluding the SIP port keeps RTP off it, which works only when findSipPort has
			// already set localSipPort. If that search failed, the set just holds -1.
			exceptionPorts.add(localSipPort);
			localRtpPort = -1;
			externalRtpPort = -1;
			CheckSipPortTask task = findOpenPort(exceptionPorts);
			SipLogger.d("AndroidSipAddressManager.findRtpPort() - result: %s", task);
			if (task != null && task.getExternalAddress() != null) {
				localRtpPort = task.getLocalAddress().port;
				externalRtpPort = task.getExternalAddress().port;
				externalHostAddress = task.getExternalAddress().address.getHostAddress();

				symetricNat = task.getLocalAddress().port == task.getExternalAddress().port;

				SipLogger.d("AndroidSipAddressManager.findRtpPort() - Symmetric NAT: %b", symetricNat);
				SipLogger.d("AndroidSipAddressManager.findRtpPort() - external Address: %s:%d", externalHostAddress, externalRtpPort);
			} else {
				try {
					SipLogger.d("AndroidSipAddressManager.findRtpPort()... - no port found -> fallback to default...");
					// Same fallback range as SIP, minus the SIP port. externalRtpPort stays -1.
					localRtpPort = AvailablePortFinder.getInstance().findAvailablePortExcluding(inetHostAddress, 5000, 6000, exceptionPorts);
					SipLogger.d("AndroidSipAddressManager.findRtpPort()... - no port found -> fallback to default... port: %d",localRtpPort);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Returns the first task that completes successfully, or null when no range has a free
		 * port, every probe fails, or the wait is interrupted. A null exceptionPorts set is passed
		 * through to AvailablePortFinder unchanged.
		 */
		public CheckSipPortTask findOpenPort(Set<Integer> exceptionPorts) {
			Collection<Callable<CheckSipPortTask>> tasks = new HashSet<Callable<CheckSipPortTask>>();
			int taskCount = 24;
			SipLogger.d("AndroidSipAddressManager.findOpenPort() - taskCount: %d", taskCount);

			// Probe one free local port per range in parallel; the first task that succeeds wins
			for (int i = 0; i < taskCount; ++i) {
				// Each range is 2000 ports wide, starting at 1100: i=0 gives 1100..3100 and i=23
				// gives 47100..49100.
				int startRange = 1100 + i * 2000;
				int endRange = startRange + 2000;
				int port = -1;
				try {
					port = AvailablePortFinder.getInstance().findAvailablePortExcluding(inetHostAddress, startRange, endRange, exceptionPorts);
				} catch (Exception e) {
					SipLogger.d("* * * AndroidSipAddressManager.findOpenPort() - no available port found in the range: %d ... %d", startRange, endRange);
				}
				// A range with no free port keeps port at -1, so no task is created for it.
				if(port >= 0) {
					// The constructor validates the port-mapper address. An invalid one throws
					// IllegalArgumentException out of this method, because this line is outside
					// the try.
					CheckSipPortTask task = new CheckSipPortTask(new InetAddressAndPort(inetHostAddress, port), new InetAddressAndPort(portmapperAddress, portmapPort));
					tasks.add(task);
				}
			}
			CheckSipPortTask scanTask = null;
			ExecutorService executor = Executors.newFixedThreadPool(taskCount);
			try {
				// invokeAny blocks until one task returns normally and cancels the rest. If all
				// tasks throw, it throws ExecutionException; if the set is empty, it throws
				// IllegalArgumentException. Both are caught here, which leaves null.
				scanTask = executor.invokeAny(tasks);
				SipLogger.d("AndroidSipAddressManager.findOpenPort() - result: %s", scanTask);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// shutdownNow interrupts any probe still running and frees the pool's threads.
				executor.shutdownNow();
			}
			return scanTask;
		}

		/**
		 * Probes one local port and returns itself, so the result of invokeAny carries both the
		 * local address and the external address learned from the reply.
		 */
		private static class CheckSipPortTask implements
				Callable<CheckSipPortTask> {
			private InetAddressAndPort localAddress;
			private InetAddressAndPort portMapAddress;
			private InetAddressAndPort externalAddress;

			private CheckSipPortTask(
					InetAddressAndPort localAddress,
					InetAddressAndPort portMapAddress) {
				validateAddress(portMapAddress);
				this.localAddress = localAddress;
				this.portMapAddress = portMapAddress;
			}

			public InetAddressAndPort getLocalAddress() {
				return localAddress;
			}

			public InetAddressAndPort getExternalAddress() {
				return externalAddress;
			}

			@Override
			public CheckSipPortTask call() throws Exception {
				DatagramSocket sock = null;
				try {
					sock = SocketUtil.createSocket(localAddress, true);
					int tries = 4;

					DatagramPacket probePacket = buildProbePacket(localAddress, portMapAddress);
					DatagramPacket response = sendProbingPackets(sock, probePacket, tries, 4000);
					// A missing reply becomes an exception, so invokeAny counts this task as
					// failed instead of returning it without an external address.
					if (response == null) {
						throw new IOException("Sending probing packet failed - this: " + this);
					}
					externalAddress = parseProbeResponse(response);

				} catch (Exception e) {
					SipLogger.d("* * * Warning: AndroidSipAddressManager.CheckSipPortTask.call() - done. failure: %s", this);
					// Rethrown after logging so that the failure reaches invokeAny.
					throw e;
				}
				finally {
					// Closed on success and on failure, so the probed port is released.
					if (sock != null) {
						try {
							sock.close();
						} catch (Exception ex) {
							SipLogger.d("* * * Warning: AndroidSipAddressManager.CheckSipPortTask.call() - Exception during close() - %s", ex);
						}
					}
				}
				return this;
			}
			private void validateAddress(InetAddressAndPort address) {
				if (address.port < 0 || address.address == null) {
					throw new IllegalArgumentException("Invalid address: "
							+ address);
				}
			}

			@Override
			public String toString() {
				return "CheckSipPortTask{" + "_localHostAddress="
						+ localAddress + ", _portMapAddress=" + portMapAddress
						+ ", _externalHostAddress=" + externalAddress + '}';
			}
		}

		protected static DatagramPacket buildProbePacket(InetAddressAndPort localAddress, InetAddressAndPort portMapAddress) throws IOException { 

			// Byte array output stream to build new Packet	
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(bout);
			dout.write(localAddress.address.getAddress());
			dout.writeInt(localAddress.port);
			dout.flush();

			DatagramPacket packet = new DatagramPacket(bout.toByteArray(), bout.size(), portMapAddress.address, portMapAddress.port);
			packet.setAddress(portMapAddress.address);
			packet.setPort(portMapAddress.port);

			return packet;

		}
		/**
		 * Reads the reply as exactly 4 address bytes followed by a 4-byte big-endian port, the
		 * IPv4 form of the probe layout. A null response yields null.
		 */
		protected  static InetAddressAndPort parseProbeResponse(DatagramPacket response)
			throws IOException 
		{
			if(response == null) {
				return null;
			}
			ByteArrayInputStream bin = new ByteArrayInputStream(response.getData());
			DataInputStream din = new DataInputStream(bin);
			byte[] addressBytes = new byte[4];
			din.read(addressBytes);
			int port = din.readInt();

			InetAddress address = InetAddress.getByAddress(addressBytes);
			
			return new InetAddressAndPort(address, port);
		}
		
		@Override
		public String toString() {
			return "AndroidSipAddressManager{" + "_localHostAddress="
					+ localAddress + ", _portMapAddress=" + portmapPort
					+ ", _externalHostAddress=" + externalHostAddress + '}';
		}
	}
