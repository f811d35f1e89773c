package com.belmevia.sdk.lib.net;

import com.telnevex.logger.SipLogger;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/** Finds UDP ports that can currently be bound by test-binding them. */
public class AvailablePortFinder {

	private static final AvailablePortFinder instance = new AvailablePortFinder();
	public static AvailablePortFinder getInstance() {
		return instance;
	}


	private Map<InetAddress, Integer> primaryPorts = new HashMap<InetAddress, Integer>();
	private Map<InetAddress, Integer> secondaryPorts = new HashMap<InetAddress, Integer>();

	private AvailablePortFinder() {

	}
	
	public synchronized void clear() {
		this.secondaryPorts.clear();
		this.primaryPorts.clear();
	}

    /** Finds a port in the range [defaultStartPort, defaultPortEnd) that can be bound on the given address.
     *
     * @throws NoSuchElementException if no port in the range is available.
     */
    public synchronized int findAvailablePort(InetAddress address, int defaultStartPort, int defaultPortEnd) throws NoSuchElementException {
 	         return findAvailablePortExcluding(address, defaultStartPort, defaultPortEnd, null);
    }
    
    public synchronized int findAvailablePortExcluding(InetAddress address, int defaultStartPort, int defaultPortEnd, Set<Integer> exclude) throws NoSuchElementException {

    	// Work out a range of ports to look at
    	ArrayList<Integer> portsList = new ArrayList<Integer>(defaultPortEnd - defaultStartPort);
    	for (int port = defaultStartPort; port < defaultPortEnd; port++) {
    		if (exclude != null && exclude.contains(port)) {
    			continue;
    		}
            portsList.add(port);
        }
    	// Shuffle the port list to randomise the order in which we loop
    	Collections.shuffle(portsList);
    	for (Integer port : portsList) {
            if( isPortAvailable(port,address) ) {
                return port;
            }
        }
        throw new NoSuchElementException("Could not find an available port within port range.");
    }


    /** Determines whether a port is available on this device.
     *
     * @param port The port we want to check.
     * @param address The InetAddress we want to check this port against.
     * @return True if the port is available, False if not.
     */
    private boolean isPortAvailable(int port, InetAddress address) {
        try {
            DatagramSocket dg = new DatagramSocket(null);
            try {
            	dg.setReuseAddress(true);
	            dg.bind(new InetSocketAddress(address, port));
	            // If the socket was unavailable, this would have exception'd
	            return true;
            } finally {
            	dg.close();
            }
        } catch(IOException e) {
    		SipLogger.d("AvailablePortFinder.available() - port not available: %d, address: %s", port, address);
        }
        return false;
    }
 }
