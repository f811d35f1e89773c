/*
 * Picks a local IPv4 address from the platform's network interfaces. getActiveAddress walks
 * interfaces in enumeration order, skips those reported down or virtual, keeps addresses that pass
 * validateIP, and stops at the first interface that yields one. isUp and isVirtual call the
 * NetworkInterface methods through reflection and fall back to up and not virtual when that fails.
 */
package com.telnevex.util;

import com.telnevex.logger.SipLogger;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Method;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class NetExtra {

	public static InetAddress getActiveAddress() {
		InetAddress address = null;
		
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface
			        .getNetworkInterfaces();

			List<InetAddress> addrs = new LinkedList<InetAddress>();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();

				boolean isUp = isUp(iface);
				boolean isVirtual = isVirtual(iface);
				SipLogger.debug("NIF : " + iface.getName() + " : " + iface.getDisplayName() + " - isUp: " + isUp + ", isVirtual: " + isVirtual);
				
				// Addresses of a rejected interface are still logged below before being skipped.
				boolean ok = true;
				
				// addresses of interfaces that are down or virtual are ignored
				if (isUp && !isVirtual) {
					
				} else {
					ok = false;
				}
				
				Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
				while (iaddresses.hasMoreElements()) {
					InetAddress iaddress = iaddresses.nextElement();

					String addrStr = iface.getName() + " : " + iface.getDisplayName() + " - " + iaddress.toString();
					
					SipLogger.debug("Checking address : " + addrStr);
					
					if (!ok) {
						SipLogger.debug("NIF is not up or virtual -> ignore this address!");
						continue;
					}
					
					
					if (validateIP(iaddress)) {
						addrs.add(iaddress);
						
						SipLogger.debug("Added address : " + addrStr);
					}
				}
				
				SipLogger.debug("Found IP Addresses : " + addrs.size());
				
				// addrs holds only validated addresses, so the first one is taken; because the
				// outer loop breaks once an address is found, it belongs to the current interface.
				for (Iterator<InetAddress> iterator = addrs.iterator(); iterator
				        .hasNext();) {
					InetAddress inetAddress = iterator.next();
					
					SipLogger.debug("Check IP Address : " + inetAddress.getHostAddress());
					
					if (validateIP(inetAddress)) {
						address = inetAddress;
						break;
					}
				}
				
				if(address != null)
					break;
			}

		} catch (Exception ex) {
			// Any exception during enumeration yields null rather than a partial result.
			address = null;
			ex.printStackTrace();
		}

		return address;
	}

	public static boolean isUp(NetworkInterface iface) {
		boolean rc = false;
		
		if(iface != null) {
			try {
				// getMethod throws when the method is absent, so the catch below decides the
				// result: the interface is then treated as up.
				Method met = NetworkInterface.class.getMethod("isUp");
				if(met != null)
					rc = (Boolean)met.invoke(iface);
				else
					rc = true;
			} catch(Exception ex) {
				ex.printStackTrace();
				rc = true;
			}
		}
		
		return rc;
	}

	public static boolean isVirtual(NetworkInterface ni) {
		boolean rc = false;
		
		if(ni != null) {
			try {
				// As in isUp, a failed lookup or call falls back, here to not virtual.
				Method met = NetworkInterface.class.getMethod("isVirtual");
				if(met != null)
					rc = (Boolean)met.invoke(ni);
				else
					rc = false;
			} catch(Exception ex) {
				ex.printStackTrace();
				rc = false;
			}
		}
		
		return rc;
	}
	
	/**
	 * Validate an IP address.
	 * 
	 * @param address
	 *            IP address to validate,
	 * @return Returns <true> if address is valid, otherwise <FALSE>.
	 */
	public static boolean validateIP(InetAddress address) {
		boolean rc = false;

		if (address != null) {
			SipLogger.debug("validateIP: " + address + " / " + address.getClass().getSimpleName());
			
			// IPv6 addresses are always rejected; IPv4 ones go through the text check.
			if (!(address instanceof Inet6Address)) {
				rc = validateIP(address.getHostAddress());
			}
		}
		
		return rc;
	}

	public static boolean validateIP(String ip) {
		boolean rc = false;
		
		if (ip != null && !ip.equals("")) {
			if (ip.length() <= 15) {
				if (!ip.startsWith("127")) {
					if (!ip.startsWith("0.0.0.0")) { 
						rc = true;
						SipLogger.debug("IP is valid : " + ip);
					} else {
						Ln.d("fc_error",
						        "* * * Warning: SipAddressManager::validateIp() - IP is 0.0.0.0 -> invalid!");
					}
				}
			}
		}
		
		return rc;
	}
}
