/*
 * Finds Internet Gateway Devices on the local network using SSDP. upnpDiscover opens a UDP socket,
 * starts an inner UPNPReceiver thread on it and multicasts one M-SEARCH request. The receiver
 * parses each reply into a UPNPDevice and stores it in the devices map keyed by USN, then notifies
 * any thread blocked in waitForDevice. The devices map is the shared state, and both sides lock on
 * it. The receiver closes the socket once a receive waits timeout seconds with no packet.
 */
package com.telnevex.lib.upnp;

import com.telnevex.logger.SipLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.TreeMap;

public class UPNPClient
{
    /**
     * The multicast group comes from the upnp.ssdp.address system property when it is set and
     * otherwise defaults to the standard SSDP group; 1900 is the SSDP port.
     */
    public static final String           UPNP_MCASTADDR = System.getProperty("upnp.ssdp.address", "239.255.255.250");    
    public static final int             UPNP_PORT = 1900;

    protected TreeMap<String, UPNPDevice>      devices = null;
    /**
     * Given in seconds and multiplied by 1000 for the socket read timeout, so the receiver stops
     * after 10 s with no packet.
     */
    protected int                         timeout = 10;
    protected DatagramSocket            socket = null;

    protected UPNPReceiver              receiver = null;


    public UPNPClient() {
        this.devices = new TreeMap<String, UPNPDevice>();
    }

    public boolean upnpDiscover() {
        String[]           services;
        boolean                ret = true;

        services = new String[] { "urn:schemas-upnp-org:device:InternetGatewayDevice:1" };

        try {
            this.socket = new DatagramSocket();
            // The timeout is set before the receiver starts, so the receiver's blocking receive is
            // able to end.
            this.socket.setSoTimeout(this.timeout * 1000);

            this.receiver = new UPNPReceiver(this.socket);
            new Thread(this.receiver).start();

            for(String service : services) {
                String req = "M-SEARCH * HTTP/1.1\r\nHOST: 239.255.255.250:1900\r\nST: %s\r\nMAN: \"ssdp:discover\"\r\nMX: 3\r\n\r\n";
                // replaceAll treats "%s" as a regular expression, which here matches the literal
                // text. The service URN contains no $ or backslash, so it is inserted unchanged.
                req = req.replaceAll("%s", service);

                byte[] buffer = req.getBytes();                
        
                DatagramPacket msg = new DatagramPacket(buffer, buffer.length, new InetSocketAddress(UPNPClient.UPNP_MCASTADDR, UPNPClient.UPNP_PORT));
                this.socket.send(msg);
            }
        }
        catch(Exception e) {
            // Any failure during setup or sending returns false, and by then the receiver thread
            // may already be running.
            ret = false;
        }

        return ret;
    }

    /**
     * Waits up to millis for a notify from the receiver, then reports whether any device is known.
     * It wakes on the first new device, on timeout or spuriously, so true can mean only one of
     * several gateways has answered so far. A device that arrived before this call is still
     * counted once the wait ends.
     */
    public boolean waitForDevice(long millis) {
        boolean     ret = true;

        synchronized(this.devices) {
            try {
                this.devices.wait(millis);
                ret = !this.devices.isEmpty();
            }
            catch(InterruptedException ie) {
                ret = !this.devices.isEmpty();
                Thread.currentThread().interrupt();
            }
        }
        
        return ret;
    }
    
    /**
     * Copies the values under the lock so callers can iterate without racing the receiver; the
     * list follows the TreeMap's USN key order.
     */
    public LinkedList<UPNPDevice> getDeviceList() {
        synchronized(this.devices) {
            return new LinkedList<UPNPDevice>(this.devices.values());
        }
    }

    public int numDevices() { 
        return this.devices.size(); 
    }
    
    public static void main(String[] args) {
        UPNPClient client = new UPNPClient();
        client.upnpDiscover();
        if(client.waitForDevice(10000)) {
            for(UPNPDevice device : client.getDeviceList()) {
                if(device.retrieveDeviceDescription()) {
                    device.printDeviceInfo();
                
                    System.out.println("NewExternalIPAddress : " + UPNPCommands.getExternalIPAddress(device));

                    UPNPCommands.addPortMapping(device, 2020, 2020, "192.168.40.51", null, "UDP");

                    System.out.println("Number of Mappings : " + UPNPCommands.getPortMappingNumberOfEntries(device));

                    // list entries until the device reports no more
                    int i = 0;
                    TreeMap<String, String> mapping;
                    // Indices run from 0 upward until getGenericPortMappingEntry returns null,
                    // whether because the device reported an error or because it did not reply.
                    do {
                        mapping = UPNPCommands.getGenericPortMappingEntry(device, i++);
                        if(mapping != null) {
                            for(String key : mapping.keySet()) {
                                System.out.println("Mapping : " + key + " = " + mapping.get(key));
                            }
                        }
                    } while(mapping != null);
                }                
            }
        }
    }
    
    public class UPNPReceiver implements Runnable
    {
        protected DatagramSocket    socket = null;
        protected byte[]            buffer = null;

        /**
         * Cleared by a receive timeout or by stopProcessing; the loop checks it before each
         * receive.
         */
        protected boolean           active = true;

        public UPNPReceiver(DatagramSocket socket) {
            this.socket = socket;
            // One 8192-byte buffer is reused for every packet, and each UPNPDevice is built from
            // the packet before the next receive overwrites it.
            buffer = new byte[8192];
        }

        public void run() {
            DatagramPacket msg;
            UPNPDevice     device;

            while(this.active) {
                msg = new DatagramPacket(buffer, buffer.length);   

                try {
                    this.socket.receive(msg);
                    try {
                        device = new UPNPDevice(msg);
                        synchronized (devices) {
                            // A reply from a USN already in the map is ignored, so repeated
                            // answers keep the first entry and wake no waiter.
                            if (UPNPClient.this.devices.get(device.getUsn()) == null) {
                                SipLogger.debug("Adding Device : " + device.getUsn());
                                UPNPClient.this.devices.put(device.getUsn(), device);
                                UPNPClient.this.devices.notify();
                            }
                        }
                    }
                    catch(UPNPDevice.InvalidDeviceException ide) { }
                }
                catch (SocketTimeoutException ste) {
                    SipLogger.debug("Timeout");

                    this.active = false;
                } catch (IOException e) {

                }
            }

            this.socket.close();

            SipLogger.debug("Terminate UPNPReceiver()");
        }

        /**
         * Cutting the socket timeout to 10 ms makes a blocked receive fail soon. The loop then
         * sees that active is false, exits and closes the socket.
         */
        public void stopProcessing() {
            this.active = false;

            try {
            this.socket.setSoTimeout(10);
            }
            catch(SocketException se) { }
        }
    }
}
