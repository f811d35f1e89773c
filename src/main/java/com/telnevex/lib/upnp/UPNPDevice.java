/*
 * Models one UPnP device found through an SSDP-style UDP reply. The constructor reads the reply's
 * header lines for LOCATION, USN, SERVER and ST/NT, and it rejects packets that lack LOCATION or
 * USN. Callers must then call retrieveDeviceDescription, which fetches the XML description with an
 * HTTP GET, builds baseUrl, reads name, vendor and model, and indexes each service by its
 * serviceType in serviceMap. simpleUPnPcommand wraps an action in a SOAP envelope, resolves the
 * service's control URL against baseUrl and posts it. Both HTTP paths parse a 200 reply with
 * parseInputStream and return null otherwise, so a command sent before the description is loaded
 * finds no service and returns null.
 */
package com.telnevex.lib.upnp;

import com.telnevex.lib.upnp.util.DOMUtil;
import com.telnevex.logger.SipLogger;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UPNPDevice {

    /**
     * Thrown only by the UPNPDevice constructor, when the packet yielded no LOCATION or no USN
     * header.
     */
    public class InvalidDeviceException extends Exception {

        private static final long serialVersionUID = -3221150070391136741L;

        public InvalidDeviceException() {

        }
    }

    /**
     * Holds the fields of one service element from the device description. Each field stays null
     * when DOMUtil finds no child element with that tag, so callers must null-check, and
     * serviceType in particular.
     */
    public class UPNPService {

        protected String serviceType = null;
        protected String serviceId = null;
        protected String controlUrl = null;
        protected String eventSubUrl = null;
        protected String scpdUrl = null;

        public UPNPService(Element serviceElement) {

            Element servTypeElement = DOMUtil.findElementByTagName(
                    serviceElement, "serviceType");
            if (servTypeElement != null) {
                serviceType = DOMUtil.getText(servTypeElement);
            }

            Element servIdElement = DOMUtil.findElementByTagName(serviceElement,
                    "serviceId");
            if (servIdElement != null) {
                serviceId = DOMUtil.getText(servIdElement);
            }

            Element cntlUrlElement = DOMUtil.findElementByTagName(
                    serviceElement, "controlURL");
            if (cntlUrlElement != null) {
                controlUrl = DOMUtil.getText(cntlUrlElement);
            }

            Element evSubUrlElement = DOMUtil.findElementByTagName(
                    serviceElement, "eventSubURL");
            if (evSubUrlElement != null) {
                eventSubUrl = DOMUtil.getText(evSubUrlElement);
            }

            Element scpdUrlElement = DOMUtil.findElementByTagName(
                    serviceElement, "SCPDURL");
            if (scpdUrlElement != null) {
                scpdUrl = DOMUtil.getText(scpdUrlElement);
            }

        }

        /**
         * Writes every field at debug level, including nulls, and is used by printDeviceInfo.
         */
        public void printService() {
            SipLogger.debug("serviceType : " + serviceType);
            SipLogger.debug("serviceId : " + serviceId);
            SipLogger.debug("controlUrl : " + controlUrl);
            SipLogger.debug("eventSubUrl : " + eventSubUrl);
            SipLogger.debug("scpdUrl : " + scpdUrl);
        }

        public String getServiceType() {
            return serviceType;
        }

        public String getServiceId() {
            return serviceId;
        }

        public String getControlUrl() {
            return controlUrl;
        }

        public String getEventSubUrl() {
            return eventSubUrl;
        }

        public String getScpdUrl() {
            return scpdUrl;
        }
    }

    /**
     * Set from the LOCATION header, trimmed, and later used both as the description URL and as the
     * source for baseUrl.
     */
    protected String locationUrl = null;
    protected String deviceName = null;
    protected String vendor = null;
    protected String model = null;
    protected String usn = null;
    protected String server = null;
    /**
     * Filled from either the ST or the NT header, so whichever of the two appears last in the
     * packet wins.
     */
    protected String deviceType = null;
    protected Document deviceDescription = null;
    protected String baseUrl = null;
    /**
     * Maps serviceType to its service; as a TreeMap it iterates in key order, and a later service
     * with the same type replaces an earlier one.
     */
    protected TreeMap<String, UPNPService> serviceMap = null;

    /**
     * The boolean from parseResponse is ignored; validity is judged only by whether LOCATION and
     * USN were found, even in a packet that parsing gave up on partway.
     */
    public UPNPDevice(DatagramPacket packet) throws InvalidDeviceException {
        parseResponse(packet.getData(), packet.getLength());

        if ((locationUrl == null) || (usn == null)) {
            SipLogger.debug("Invalid UPnP Response!");
            throw new InvalidDeviceException();
        }
        // Created only after validation, so a device that was built always has a non-null,
        // initially empty map.
        serviceMap = new TreeMap<String, UPNPService>();
    }

    /**
     * Returns false only when the description could not be fetched or parsed. A malformed
     * locationUrl still returns true but leaves baseUrl null.
     */
    public boolean retrieveDeviceDescription() {
        deviceDescription = readDeviceDescription();
        if (deviceDescription != null) {

            try {
                URL url = new URL(locationUrl);
                // URL.getPort() gives -1 when the URL names no port, so the scheme's default port
                // is used instead.
                int port = (url.getPort() != -1) ? url.getPort() : url.getDefaultPort();
                baseUrl = "http://" + url.getHost() + ":" + port;
            } catch (MalformedURLException mueL) {
            }

            deviceName = DOMUtil.getTextByTagName(
                    deviceDescription.getDocumentElement(), "friendlyName");
            vendor = DOMUtil.getTextByTagName(
                    deviceDescription.getDocumentElement(), "manufacturer");
            model = DOMUtil.getTextByTagName(
                    deviceDescription.getDocumentElement(), "modelName");

            LinkedList<Element> serviceElements = new LinkedList<Element>();
            DOMUtil.findElementsByTagName(deviceDescription.getDocumentElement(),
                    serviceElements, "service");

            // Services without a serviceType are skipped because they could not be looked up by
            // simpleUPnPcommand.
            for (Iterator<Element> iterator = serviceElements.iterator(); iterator
                    .hasNext();) {
                UPNPService service = new UPNPService(iterator.next());
                if (service.getServiceType() != null) {
                    // The put happens while holding serviceMap's monitor.
                    synchronized (serviceMap) {
                        serviceMap.put(service.getServiceType(), service);
                    }
                }
            }

        } else {
            return false;
        }

        return true;
    }

    protected boolean parseResponse(byte[] data, int len) {
        boolean res = false;

        ByteArrayInputStream is = new ByteArrayInputStream(data, 0, len);
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        try {
            String line = br.readLine();
            if (line == null) {
                SipLogger.debug("Empty Packet : Line == NULL");
            } else {
                line = line.toLowerCase();
                // If the first line lacks "http", no header is read at all, so the constructor
                // will reject the packet.
                if (line.indexOf("http") != -1) {
                    // Read "Key: value" header lines until the end of the packet
                    while (true) {
                        line = br.readLine();
                        if (line == null) {
                            res = true;
                            break;
                        }
                        int p = line.indexOf(':');
                        if (p != -1) {
                            String key = line.substring(0, p).trim();
                            // A line ending right after the colon yields an empty value rather
                            // than an out-of-range substring.
                            String value = (line.length() > p + 1) ? line
                                    .substring(p + 1) : "";
                            // Header names are matched case-insensitively, and a repeated header
                            // overwrites the earlier value.
                            if (key.equalsIgnoreCase("LOCATION")) {
                                locationUrl = value.trim();
                            }
                            if (key.equalsIgnoreCase("USN")) {
                                usn = value.trim();
                            }
                            if (key.equalsIgnoreCase("SERVER")) {
                                server = value.trim();
                            }
                            if (key.equalsIgnoreCase("ST")) {
                                deviceType = value.trim();
                            }
                            if (key.equalsIgnoreCase("NT")) {
                                deviceType = value.trim();
                            }
                        }
                    }
                } else {
                    SipLogger.debug("Missing HTTP Header : " + line);
                }
            }
        } catch (Exception e) {
            // Any exception leaves res false, but fields already assigned keep their values.
            e.printStackTrace();
        }
        return res;
    }

    public void printDeviceInfo() {
        SipLogger.debug("Name   : " + getDeviceName());
        SipLogger.debug("Vendor : " + getVendor());
        SipLogger.debug("Model  : " + getModel());
        SipLogger.debug("USN    : " + getUsn());
        SipLogger.debug("SERVER : " + getServer());
        SipLogger.debug("TYPE   : " + getDeviceType());
        SipLogger.debug("URL    : " + getLocationUrl());
        SipLogger.debug("\n");

        // Services are logged in serviceType order, because values() of a TreeMap follows key
        // order.
        Collection<UPNPService> services = serviceMap.values();
        for (Iterator<UPNPService> iterator = services.iterator(); iterator
                .hasNext();) {
            UPNPService service = iterator.next();
            service.printService();
            SipLogger.debug("\n");
        }
        SipLogger.debug("------------");
    }

    /**
     * Sends a GET to locationUrl and returns the parsed document only for a 200 reply. Any other
     * status or any exception gives null.
     */
    protected Document readDeviceDescription() {

        InputStream is = null;
        HttpURLConnection con = null;
        String lastURL = locationUrl;
        SipLogger.debug("Url : " + lastURL);
        try {
            URL url = new URL(lastURL);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.connect();
            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();

                // The finally block still runs after this return, so the stream is closed and the
                // connection dropped only after parsing has consumed the body.
                return parseInputStream(is);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return null;
    }

    /**
     * Returns null if the parser cannot be built or the input is not well-formed XML. The caught
     * exception is printed and not rethrown.
     */
    protected Document parseInputStream(InputStream is) {
        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities from untrusted device responses
            try {
                // A parser that does not recognise these features throws here; the exception is
                // swallowed, and parsing goes ahead with only entity-reference expansion turned
                // off.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
            }
            factory.setExpandEntityReferences(false);
            DocumentBuilder db = factory.newDocumentBuilder();
            document = db.parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return document;
    }

    public String getLocationUrl() {
        return locationUrl;
    }

    public String getUsn() {
        return usn;
    }

    public String getServer() {
        return server;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public Document getDeviceDescription() {
        return deviceDescription;
    }

    /**
     * Inner, not static, so each instance needs an enclosing UPNPDevice; newParameter supplies it.
     */
    public class UPNPParam {
        protected String key = null;
        protected String value = null;

        public UPNPParam(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Lets callers create a parameter without the outer.new syntax an inner class would otherwise
     * need.
     */
    public UPNPParam newParameter(String key, String value) {
        return new UPNPParam(key, value);
    }

    /**
     * Sends action to the service registered under serviceType, with SOAPAction
     * "serviceType#action". A null params list uses the "s" prefix envelope. Any list, even an
     * empty one, uses the "SOAP-ENV" form with one element per parameter, in list order, with key
     * and value inserted as given. Returns null if the service is unknown, the request fails or
     * the reply is not 200.
     */
    protected Document simpleUPnPcommand(String serviceType,
                                         String action,
                                         LinkedList<UPNPParam> params) {
        String SOAPAction = serviceType + "#" + action;

        try {

            String body = "";
            if (params == null) {
                body = "<?xml version=\"1.0\"?>\r\n"
                        + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>"
                        + "<m:" + action + " xmlns:m=\"" + serviceType + "\">"
                        + "</m:" + action + ">" + "</s:Body></s:Envelope>\r\n";
            } else {
                body = "<?xml version=\"1.0\"?>\r\n"
                        + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>"
                        + "<m:" + action + " xmlns:m=\"" + serviceType + "\">";

                for (int i = 0; i < params.size(); i++) {
                    body += "<" + params.get(i).getKey() + ">"
                            + params.get(i).getValue() + "</"
                            + params.get(i).getKey() + ">";
                }
                body += "</m:" + action + ">"
                        + "</SOAP-ENV:Body></SOAP-ENV:Envelope>\r\n";
            }

            // The lookup needs the exact serviceType string taken from the description, since the
            // TreeMap compares keys with String ordering.
            UPNPService service = serviceMap.get(serviceType);
            if (service == null) {
                SipLogger.debug("Service not available : " + serviceType);
            } else {

                String controlUrl = new URL(new URL(baseUrl), service.getControlUrl()).toString();

                return postSOAPRequest(controlUrl, SOAPAction, body);
            }
        } catch (Exception ex) {
            // Any failure, including a null baseUrl making the URL constructor throw, ends here
            // and the method returns null.
            String value = null;
            System.err.println(ex + " " + value);
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Posts soapXmlString to lastURL and parses a 200 reply into a Document. Every other status or
     * exception returns null after the stream is closed and the connection dropped.
     */
    protected Document postSOAPRequest(String lastURL, String SOAPAction,
                                       String soapXmlString) {

        InputStream is = null;
        HttpURLConnection con = null;
        try {

            // The body is rendered to bytes first, with the platform default charset, so
            // Content-Length counts bytes rather than characters.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(outputStream);
            ps.print(soapXmlString);
            ps.flush();

            URL url = new URL(lastURL);

            String port = "";
            // The port is left out of the Host header when it is absent or 80, matching HTTP's
            // default.
            if (url.getPort() != -1 && url.getPort() != 80) {
                port = ":" + url.getPort();
            }

            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");

            con.setRequestProperty("Host", url.getHost() + port);
            con.setRequestProperty("Content-Length", "" + outputStream.size());
            con.setRequestProperty("Content-Type", "text/xml");
            con.setRequestProperty("User-Agent",
                    "POSIX, UPnP/1.0, TelnevexUPnPc/1.0");
            // The SOAPAction value is sent wrapped in double quotes.
            con.setRequestProperty("SOAPAction", "\"" + SOAPAction + "\"");
            con.setRequestProperty("Connection", "Close");
            con.setRequestProperty("Cache-Control", "no-cache");
            con.setRequestProperty("Pragma", "no-cache");
            con.setDoOutput(true);

            con.connect();
            OutputStream outputStream2 = con.getOutputStream();
            outputStream2.write(outputStream.toByteArray());

            // Reading the response code completes the request, so the body must be written before
            // this call.
            int responseCode = con.getResponseCode();

            if (responseCode == HttpURLConnection.HTTP_OK) {
                is = con.getInputStream();
                return parseInputStream(is);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }

        return null;
    }

    /**
     * Reads is byte by byte to its end and decodes the bytes with encoding, which defaults to
     * UTF-8 when null. It returns null on a read error or an unknown charset and does not close
     * the stream.
     */
    protected String stringFromInputStream(InputStream is, String encoding) {
        if (encoding == null) {
            encoding = "UTF-8";
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int ch = is.read();
            while (ch != -1) {
                os.write(ch);
                ch = is.read();
            }
            return os.toString(encoding);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Name, vendor and model stay null until retrieveDeviceDescription succeeds.
     */
    public String getDeviceName() {
        return deviceName;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

}
