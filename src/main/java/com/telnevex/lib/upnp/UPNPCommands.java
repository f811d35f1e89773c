/*
 * Sends WANIPConnection actions to a discovered gateway through UPNPDevice.simpleUPnPcommand and
 * reads fields from the reply document with DOMUtil. Each method builds its argument list with
 * device.newParameter. A null reply document counts as failure, and so does a reply containing an
 * errorCode element, which is logged. On failure the methods return null, false or -1.
 */
package com.telnevex.lib.upnp;

import com.telnevex.lib.upnp.util.DOMUtil;
import com.telnevex.logger.SipLogger;
import com.belmevia.lib.xml.XmlExtra;

import java.util.LinkedList;
import java.util.TreeMap;

import org.w3c.dom.Document;

public class UPNPCommands
{
    public static String getExternalIPAddress(UPNPDevice device) {
        String extIP = null;
        // GetExternalIPAddress takes no arguments, so null is passed as the parameter list. The
        // whole reply is logged before it is checked.
        Document doc = device.simpleUPnPcommand("urn:schemas-upnp-org:service:WANIPConnection:1", "GetExternalIPAddress", null);
        SipLogger.debug("UPNPCommands.getExtrenalAddress():\n" + XmlExtra.docToString(doc));        

        if(doc != null) {
            extIP = DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewExternalIPAddress");
        }

        return extIP;
    }

    public static boolean addPortMapping(UPNPDevice device, int extPort, int intPort, String intClient, String description, String protocol) {
        boolean ret = false;
        
        SipLogger.debug("addPortMapping : " + extPort + " / " + intPort + " / " + intClient);
        LinkedList<UPNPDevice.UPNPParam> parameters = new LinkedList<UPNPDevice.UPNPParam>();
        // An empty remote host makes the mapping apply to traffic from any remote address.
        parameters.add(device.newParameter("NewRemoteHost", ""));
        parameters.add(device.newParameter("NewExternalPort", "" + extPort));
        parameters.add(device.newParameter("NewProtocol", protocol));    
        parameters.add(device.newParameter("NewInternalPort", "" + intPort));
        parameters.add(device.newParameter("NewInternalClient", intClient));
        parameters.add(device.newParameter("NewEnabled", "1"));
        // A null description is replaced with a fixed default text.
        parameters.add(device.newParameter("NewPortMappingDescription", description != null ? description : "TelnevexUPNPC"));
        // A lease duration of 0 asks the gateway for a mapping that does not expire.
        parameters.add(device.newParameter("NewLeaseDuration", "0"));

        Document doc = device.simpleUPnPcommand("urn:schemas-upnp-org:service:WANIPConnection:1", "AddPortMapping", parameters);
        // Only a reply that exists and has no errorCode element returns true.
        if (doc != null) {
            String error = DOMUtil.getTextByTagName(doc.getDocumentElement(), "errorCode");
            
            if (error != null) {
                SipLogger.debug("errorCode : " + error);
            }
            else {
                ret = true;
            }
        }
        
        return ret;
    }

    public static boolean deletePortMapping(UPNPDevice device, int extPort, String protocol) {
        boolean ret = false;
        
        SipLogger.debug("deletePortMapping : " + extPort);
        LinkedList<UPNPDevice.UPNPParam> parameters = new LinkedList<UPNPDevice.UPNPParam>();
        // The remote host, external port and protocol together identify a mapping, so they have to
        // match the values used when it was added.
        parameters.add(device.newParameter("NewRemoteHost", ""));
        parameters.add(device.newParameter("NewExternalPort", "" + extPort));
        parameters.add(device.newParameter("NewProtocol", protocol));

        Document doc = device.simpleUPnPcommand("urn:schemas-upnp-org:service:WANIPConnection:1", "DeletePortMapping", parameters);
        if(doc != null) {
            String error = DOMUtil.getTextByTagName(doc.getDocumentElement(), "errorCode");

            if(error != null) {
                SipLogger.debug("errorCode : " + error);
            }
            else {
                ret = true;
            }
        }

        return ret;
    }
    
    public static int getPortMappingNumberOfEntries(UPNPDevice device) {
        int numMappings = -1;
        
        Document doc = device.simpleUPnPcommand("urn:schemas-upnp-org:service:WANIPConnection:1", "GetPortMappingNumberOfEntries", null);
        
        if (doc != null) {
            String error = DOMUtil.getTextByTagName(doc.getDocumentElement(), "errorCode");
            
            if (error != null) {
                SipLogger.debug("errorCode : " + error);
            }
            else {
                // -1 is kept when the device did not reply or reported an error. Integer.parseInt
                // throws NumberFormatException if the count element is missing or holds
                // non-numeric text.
                numMappings = Integer.parseInt(DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewPortMappingNumberOfEntries"));
            }
        }
        
        return numMappings;
    }
    
    /**
     * Fetches the mapping at a zero-based index as a map from argument name to its text in the
     * reply. Each field is read separately with DOMUtil.getTextByTagName.
     */
    public static TreeMap<String, String> getGenericPortMappingEntry(UPNPDevice device, int intIndex) {
        TreeMap<String, String> ret = null;
        LinkedList<UPNPDevice.UPNPParam> parameters = new LinkedList<UPNPDevice.UPNPParam>();

        parameters.add(device.newParameter("NewPortMappingIndex", "" + intIndex));

        Document doc = device.simpleUPnPcommand("urn:schemas-upnp-org:service:WANIPConnection:1", "GetGenericPortMappingEntry", parameters);
        if (doc != null) {
            String error = DOMUtil.getTextByTagName(doc.getDocumentElement(), "errorCode");
            // An index past the last entry is expected to produce an error reply. That makes the
            // method return null, which ends index loops such as the one in UPNPClient.main.
            if (error != null) {
                SipLogger.debug("errorCode : " + error);
            }
            else {
                ret = new TreeMap<String, String>();

                ret.put("NewRemoteHost", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewRemoteHost"));
                ret.put("NewExternalPort", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewExternalPort"));
                ret.put("NewProtocol", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewProtocol"));
                ret.put("NewInternalClient", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewInternalClient"));
                ret.put("NewInternalPort", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewInternalPort"));
                ret.put("NewEnabled", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewEnabled"));
                ret.put("NewPortMappingDescription", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewPortMappingDescription"));
                ret.put("NewLeaseDuration", DOMUtil.getTextByTagName(doc.getDocumentElement(), "NewLeaseDuration"));
            }
        }

        return ret;
    }
}
