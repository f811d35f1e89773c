/*
 * Wraps a command-style HTTP API: each public call builds a URL-encoded form body from a command
 * name, the session key and its own parameters, then POSTs it to the configured URL. Four request
 * helpers share this build-and-send path and differ in what they return: a parsed DOM Document, a
 * success flag, the raw response text, or the text for an indexed list of values. The session id
 * and the cookie list are instance state shared by every request, so a session obtained through
 * getSessionKey and cookies captured from the first successful response travel with all later
 * calls until reset clears the cookies. The XML parsing helpers turn response or caller-supplied
 * XML into C2C model objects.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.PushbackInputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class C2CallConnection {

    /**
     * One key/value pair of a request; postRequest and the other list-based helpers write it into
     * the form body as "&key=" followed by the URL-encoded value.
     */
    public static class Param {
        protected String key;

        protected String value;

        private String[] valueArray;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Sets only the array, so value stays null and getValue returns null for a pair built this
         * way.
         */
        public Param(String key, String[] array) {
            this.key = key;
            setValueArray(array);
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

        protected void setValueArray(String[] valueArray) {
            this.valueArray = valueArray;
        }

        protected String[] getValueArray() {
            return valueArray;
        }
    }

    /**
     * Command names are sent as the value of the "command" form field; addCommonHttpParameters
     * writes them without URL-encoding, which works because each one consists only of capital
     * letters and underscores.
     */
    public static final String CMD_GETC2HISTORY = "CMD_GETC2HISTORY";
    public static final String CMD_GETCREDITS = "CMD_GETCREDITS";
    public static final String CMD_GETPRICEFORNUMBER = "CMD_GETPRICEFORNUMBER";
    public static final String CMD_GETMSGHISTORY = "CMD_GETMSGHISTORY";
    public static final String CMD_GETFRIENDS = "CMD_GETFRIENDS";
    public static final String CMD_GETCONTACTS = "CMD_GETCONTACTS";

    public static final String CMD_GETFRIENDSNOTCONFIRMED = "CMD_GETFRIENDSNOTCONFIRMED";

    public static final String CMD_NUMFRIENDSNOTCONFIRMED = "CMD_NUMFRIENDSNOTCONFIRMED";
    public static final String CMD_GETFRIENDCONFIRMED = "CMD_GETFRIENDCONFIRMED";
    public static final String CMD_WRITEFAVORITES = "CMD_WRITEFAVORITES";
    public static final String CMD_GETFAVORITES = "CMD_GETFAVORITES";
    public static final String CMD_WRITECONTACT = "CMD_WRITECONTACT";
    public static final String CMD_IMPORTCONTACTS = "CMD_IMPORTCONTACTS";
    public static final String CMD_REMOVECONTACT = "CMD_REMOVECONTACT";
    public static final String CMD_CONFIRMFRIENDS = "CMD_CONFIRMFRIENDS";
    public static final String CMD_REMOVEFRIENDS = "CMD_REMOVEFRIENDS";
    public static final String CMD_REMOVEFRIEND = "CMD_REMOVEFRIEND";
    public static final String CMD_RENEWSESSION = "CMD_RENEWSESSION";
    public static final String CMD_GETUSERCOUNTRY = "CMD_GETUSERCOUNTRY";
    public static final String CMD_GETUSER = "CMD_GETUSER";
    public static final String CMD_USERSESSION = "CMD_USERSESSION";
    public static final String CMD_PROXYLIST = "CMD_PROXYLIST";

    public static final String CMD_CALLMESMS = "CMD_CALLMESMS";

    public static final String CMD_INVITE = "CMD_INVITE";
    public static final String CMD_INVITECONTACTS = "CMD_INVITECONTACTS";
    public static final String CMD_CLIENTEXCEPTION = "CMD_CLIENTEXCEPTION";
    public static final String CMD_CALLINFO = "CMD_CALLINFO";

    /**
     * Read timeout in milliseconds, 60 * 1000 = 60000, that is 60 seconds; it is static and not
     * final, so a change applies to every instance through getReadTimeout.
     */
    protected static int DEFAULT_TIMEOUT_READ = 60 * 1000;

    /**
     * Connect timeout in milliseconds, 30 * 1000 = 30000, that is 30 seconds, returned by
     * getConnectionTimeout.
     */
    protected static int DEFAULT_TIMEOUT_CONNECTION = 30 * 1000;

    /**
     * Session key sent twice with each request: as a ";jsessionid=" path parameter on the URL and
     * as the "sessionkey" form field when it is not empty.
     */
    protected String sessionId = null;

    protected String c2callUrl = null;

    /**
     * Set-Cookie values captured from the first successful response; null until then and again
     * after reset.
     */
    private List<String> _cookies = null;

    /**
     * HttpURLConnection.setDefaultRequestProperty is static, so the Accept-Language default set
     * here applies to every HttpURLConnection created afterwards in the process, not just to this
     * object's requests.
     */
    public C2CallConnection(String c2callUrl, String sessionId) {
        super();
        this.sessionId = sessionId;
        this.c2callUrl = c2callUrl;
        String acceptLang = getAcceptLanguageValue();
        if (acceptLang != null) {
            HttpURLConnection.setDefaultRequestProperty("Accept-Language", acceptLang);
        }

    }

    /**
     * Requests a new session with the e-mail and auth key and stores the returned id in sessionId,
     * so later requests carry it; if the request fails, null is returned and the previous
     * sessionId is kept.
     */
    public String getSessionKey(String email, String authKey) {
        Ln.d("fc_tmp", "Get new session");
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("email", email));
        params.add(new Param("authkey", authKey));

        Document doc = postRequest(CMD_USERSESSION, params);
        if (doc == null) {
            return null;
        }

        // The session id is read from the response's root element by C2CSession, and whatever it
        // returns, null included, replaces the stored id.
        C2CSession c2Session = new C2CSession(doc.getDocumentElement());
        this.sessionId = c2Session.getSessionId();
        return c2Session.getSessionId();
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns null when the request fails or the body is empty; otherwise the user is built from
     * the root element of the response.
     */
    public C2CUser getUser() {

        Document doc = postRequest(CMD_GETUSER, new LinkedList<Param>());
        if (doc == null) {
            Ln.d("fc_tmp", "getUser() : doc == null");
            return null;
        } else {
            return new C2CUser(doc.getDocumentElement());
        }
    }

    /**
     * Unlike getFriends, this returns an empty list rather than null when the request fails, so
     * callers cannot tell a failure from a server that lists no proxies.
     */
    public LinkedList<String> getProxyList() {

        Document doc = postRequest(CMD_PROXYLIST, new LinkedList<Param>());
        LinkedList<String> proxyList = new LinkedList<String>();
        if (doc == null) {
            Ln.d("fc_tmp", "getUser() : doc == null");
        } else {

            NodeList nodes = doc.getElementsByTagName("Proxy");
            if (nodes != null && nodes.getLength() != 0) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    // Surrounding whitespace is trimmed so that indented XML text yields a bare
                    // address string.
                    String k = XmlExtra.getElementText(e).trim();
                    proxyList.add(k);
                }

            }
        }
        return proxyList;
    }

    /**
     * Returns null only when the request yields no document; a document without User elements
     * gives a C2CFriends wrapping an empty array.
     */
    public C2CFriends getFriends() {

        Document doc = postRequest(CMD_GETFRIENDS, new LinkedList<Param>());
        LinkedList<C2CFriend> friends = new LinkedList<C2CFriend>();

        if (doc == null) {
            Ln.d("fc_tmp", "getFriends() : doc == null");
            return null;
        } else {

            // getElementsByTagName searches the whole tree, so User elements at any depth are
            // collected, in document order.
            NodeList nodes = doc.getElementsByTagName("User");
            if (nodes != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    C2CFriend friend = new C2CFriend(e);
                    friends.add(friend);
                }

            }
            return new C2CFriends(friends.toArray(new C2CFriend[0]));
        }
    }

    /**
     * Parses XML already held by the caller, with no network call; friends are collected from User
     * elements exactly as in the request-based getFriends().
     */
    public C2CFriends getFriends(String xml) {
        Document doc;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The string is turned into UTF-8 bytes before parsing; a null xml or malformed XML
            // throws inside the try, so either case is logged and null is returned.
            doc = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        } catch (Exception e) {
            Ln.d("fc_tmp", "getFriends() : Parse Exception : " + e.getMessage());
            return null;
        }

        LinkedList<C2CFriend> friends = new LinkedList<C2CFriend>();

        if (doc == null) {
            Ln.d("fc_tmp", "getFriends() : doc == null");
            return null;
        } else {

            NodeList nodes = doc.getElementsByTagName("User");
            if (nodes != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    C2CFriend friend = new C2CFriend(e);
                    friends.add(friend);
                }

            }
            return new C2CFriends(friends.toArray(new C2CFriend[0]));
        }

    }

    /**
     * Builds contacts from every C2CallContact element of caller-supplied XML, at any depth and in
     * document order; null input or a parse failure gives null, and no matching elements gives an
     * empty C2CContacts.
     */
    public C2CContacts getContacts(String xml) {
        Document doc;
        try {

            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            doc = builder.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));

        } catch (Exception e) {
            Ln.d("fc_tmp", "getContacts() : Parse Exception : " + e.getMessage());
            return null;
        }

        LinkedList<C2CContact> contacts = new LinkedList<C2CContact>();

        if (doc == null) {
            Ln.d("fc_tmp", "getContacts() : doc == null");
            return null;
        } else {

            NodeList nodes = doc.getElementsByTagName("C2CallContact");
            if (nodes != null) {
                for (int i = 0; i < nodes.getLength(); i++) {
                    Element e = (Element) nodes.item(i);
                    C2CContact contact = new C2CContact(e);
                    contacts.add(contact);
                }

            }
            return new C2CContacts(contacts.toArray(new C2CContact[0]));
        }

    }

    /**
     * Serializes each contact to a C2CallContact XML fragment and sends the fragments through
     * postRequestToArrayResult, which posts them under the keys userid0, userid1 and so on; the
     * server's reply is discarded.
     */
    public void importContacts(C2CContact[] contacts) {

        String[] xmlContacts = new String[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            xmlContacts[i] = "";
            xmlContacts[i] += "<C2CallContact>";

            // A field is written only if it is non-null, non-empty and not the literal text
            // "null", so a contact whose missing fields came through as "null" does not send them;
            // the same test guards every field below.
            if (contacts[i].getFirstName() != null && !contacts[i].getFirstName().equalsIgnoreCase("") && !contacts[i].getFirstName().equals("null")) {
                xmlContacts[i] += "<Firstname>" + escapeXml(contacts[i].getFirstName()) + "</Firstname>";
            }
            if (contacts[i].getName() != null && !contacts[i].getName().equalsIgnoreCase("") && !contacts[i].getName().equals("null")) {
                xmlContacts[i] += "<Name>" + escapeXml(contacts[i].getName()) + "</Name>";
            }
            if (contacts[i].getStreet() != null && !contacts[i].getStreet().equalsIgnoreCase("") && !contacts[i].getStreet().equals("null")) {
                xmlContacts[i] += "<Street>" + escapeXml(contacts[i].getStreet()) + "</Street>";
            }
            if (contacts[i].getZipCode() != null && !contacts[i].getZipCode().equalsIgnoreCase("") && !contacts[i].getZipCode().equals("null")) {
                xmlContacts[i] += "<ZipCode>" + escapeXml(contacts[i].getZipCode()) + "</ZipCode>";
            }
            if (contacts[i].getCity() != null && !contacts[i].getCity().equalsIgnoreCase("") && !contacts[i].getCity().equals("null")) {
                xmlContacts[i] += "<City>" + escapeXml(contacts[i].getCity()) + "</City>";
            }
            if (contacts[i].getCountry() != null && !contacts[i].getCountry().equalsIgnoreCase("") && !contacts[i].getCountry().equals("null")) {
                xmlContacts[i] += "<Country>" + escapeXml(contacts[i].getCountry()) + "</Country>";
            }
            if (contacts[i].getEmail() != null && !contacts[i].getEmail().equalsIgnoreCase("") && !contacts[i].getEmail().equals("null")) {
                xmlContacts[i] += "<EMail>" + escapeXml(contacts[i].getEmail()) + "</EMail>";
            }

            // Phone numbers are looked up by the four type strings NT_WORK, NT_MOBILE, NT_HOME and
            // NT_OTHER and written in that order, each carrying its type in the numberType
            // attribute.
            if (contacts[i].getPhone("NT_WORK") != null && !contacts[i].getPhone("NT_WORK").equalsIgnoreCase("") && !contacts[i].getPhone("NT_WORK").equals("null")) {
                xmlContacts[i] += "<Phone numberType=\"NT_WORK\">" + escapeXml(contacts[i].getPhone("NT_WORK")) + "</Phone>";
            }
            if (contacts[i].getPhone("NT_MOBILE") != null && !contacts[i].getPhone("NT_MOBILE").equalsIgnoreCase("") && !contacts[i].getPhone("NT_MOBILE").equals("null")) {
                xmlContacts[i] += "<Phone numberType=\"NT_MOBILE\">" + escapeXml(contacts[i].getPhone("NT_MOBILE")) + "</Phone>";
            }
            if (contacts[i].getPhone("NT_HOME") != null && !contacts[i].getPhone("NT_HOME").equalsIgnoreCase("") && !contacts[i].getPhone("NT_HOME").equals("null")) {
                xmlContacts[i] += "<Phone numberType=\"NT_HOME\">" + escapeXml(contacts[i].getPhone("NT_HOME")) + "</Phone>";
            }
            if (contacts[i].getPhone("NT_OTHER") != null && !contacts[i].getPhone("NT_OTHER").equalsIgnoreCase("") && !contacts[i].getPhone("NT_OTHER").equals("null")) {
                xmlContacts[i] += "<Phone numberType=\"NT_OTHER\">" + escapeXml(contacts[i].getPhone("NT_OTHER")) + "</Phone>";
            }
            xmlContacts[i] += "</C2CallContact>";

        }
        // For two contacts the body ends with "&userid0=" and "&userid1=" followed by the
        // URL-encoded XML fragments.
        postRequestToArrayResult(CMD_IMPORTCONTACTS, xmlContacts);

    }

    /**
     * Builds one CMDInvite fragment per contact and sends them in a single request through
     * postRequestToArrayResult; the server's reply is discarded.
     */
    public void inviteContacts(C2CContact[] contacts) {

        String[] xmlContacts = new String[contacts.length];
        for (int i = 0; i < contacts.length; i++) {
            xmlContacts[i] = "";
            xmlContacts[i] += "<CMDInvite>";

            if (contacts[i].getFirstName() != null && !contacts[i].getFirstName().equalsIgnoreCase("") && !contacts[i].getFirstName().equals("null")) {
                xmlContacts[i] += "<Firstname>" + escapeXml(contacts[i].getFirstName()) + "</Firstname>";
            }
            if (contacts[i].getName() != null && !contacts[i].getName().equalsIgnoreCase("") && !contacts[i].getName().equals("null")) {
                // The contact's name is sent in a Lastname element here, while importContacts
                // sends the same value as Name.
                xmlContacts[i] += "<Lastname>" + escapeXml(contacts[i].getName()) + "</Lastname>";
            }

            if (contacts[i].getEmail() != null && !contacts[i].getEmail().equalsIgnoreCase("") && !contacts[i].getEmail().equals("null")) {
                xmlContacts[i] += "<EMail>" + escapeXml(contacts[i].getEmail()) + "</EMail>";
            }

            // Every invite carries the same fixed Comment element, whatever the contact.
            xmlContacts[i] += "<Comment>Test Message</Comment>";

            xmlContacts[i] += "</CMDInvite>";
        }
        postRequestToArrayResult(CMD_INVITECONTACTS, xmlContacts);

    }

    /** Escapes the XML special characters of a text value. */
    private static String escapeXml(String text) {
        // Each of the five characters is replaced by its entity and all others are copied, so
        // "A&B<C" becomes "A&amp;B&lt;C"; text must not be null, which the callers ensure with
        // their null checks.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns the raw response text, or null on any failure or non-200 status.
     */
    public String getUserCountry() {

        return postRequestToStringResult(CMD_GETUSERCOUNTRY, new LinkedList<Param>());
    }

    /**
     * Returns true only for an HTTP 200; the response body is not read, and a null xmlContact
     * makes URLEncoder.encode throw, which ends as false.
     */
    public boolean writeContact(String xmlContact) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("contact", xmlContact));
        return postRequestToBooleanResult(CMD_WRITECONTACT, params);
    }

    public String inviteContact(String xmlInviteObject) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("xmlobject", xmlInviteObject));
        return postRequestToStringResult(CMD_INVITE, params);
    }

    public boolean removeContact(String xmlContact) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("contact", xmlContact));
        return postRequestToBooleanResult(CMD_REMOVECONTACT, params);
    }

    /**
     * The id is sent under the form key "friendid"; as with every boolean helper, a null id ends
     * as false.
     */
    public boolean removeFriend(String freindId) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("friendid", freindId));
        return postRequestToBooleanResult(CMD_REMOVEFRIEND, params);
    }

    /**
     * The optional argument is sent under the key "ipaddr" and left out entirely when null, which
     * matters because the boolean helper cannot encode a null value.
     */
    public boolean renewSession(String xmlInfo) {
        LinkedList<Param> params = new LinkedList<Param>();
        if (xmlInfo != null)
            params.add(new Param("ipaddr", xmlInfo));
        return postRequestToBooleanResult(CMD_RENEWSESSION, params);
    }

    public boolean renewSession() {
        LinkedList<Param> params = new LinkedList<Param>();
        return postRequestToBooleanResult(CMD_RENEWSESSION, params);
    }

    /**
     * All three values go through postRequestToStringResult, which writes a null argument as the
     * text "null".
     */
    public String getPriceInfoXML(String number, String currency, String vat) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("number", number));
        params.add(new Param("currency", currency));
        params.add(new Param("vat", vat));
        return postRequestToStringResult(CMD_GETPRICEFORNUMBER, params);
    }

    /**
     * Same command as getUser, but the XML comes back as text instead of a parsed C2CUser.
     */
    public String getUserXML() {
        return postRequestToStringResult(CMD_GETUSER, new LinkedList<Param>());
    }

    public String getCallHistoryXML() {
        return postRequestToStringResult(CMD_GETC2HISTORY, new LinkedList<Param>());
    }

    public String getUserCreditsXML() {
        return postRequestToStringResult(CMD_GETCREDITS, new LinkedList<Param>());
    }

    public String getMSGHistoryXML() {
        return postRequestToStringResult(CMD_GETMSGHISTORY, new LinkedList<Param>());
    }

    public String getFriendsXML() {
        return postRequestToStringResult(CMD_GETFRIENDS, new LinkedList<Param>());
    }

    public String getContactsXML() {
        return postRequestToStringResult(CMD_GETCONTACTS, new LinkedList<Param>());
    }

    public String getFriendConfirmed(String userID) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("friendID", userID));

        return postRequestToStringResult(CMD_GETFRIENDCONFIRMED, params);
    }

    public String getFriendsNotConfirmed() {
        return postRequestToStringResult(CMD_GETFRIENDSNOTCONFIRMED, new LinkedList<Param>());
    }

    /**
     * Each id is posted as userid0, userid1 and so on; the raw reply text is returned, or null on
     * failure.
     */
    public String confirmFriendsArray(String[] freindsID) {
        return postRequestToArrayResult(CMD_CONFIRMFRIENDS, freindsID);
    }

    public String removeFriendsArray(String[] freindsID) {
        return postRequestToArrayResult(CMD_REMOVEFRIENDS, freindsID);
    }

    /**
     * Reports client details: USERID first, then every property from the caller, then five system
     * properties; the response is parsed but ignored.
     */
    public void clientCallInfo(String userID, Properties properties) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("USERID", userID));

        // Keys are cast to String, so the Properties object should hold only String keys; pairs
        // follow the Enumeration's order, which Properties does not fix.
        for (Enumeration<Object> e = properties.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = properties.getProperty(key);
            params.add(new Param(key, value));
        }

        // Prefixing "" turns a missing system property into the text "null" rather than a null
        // value.
        String javaVM = "" + System.getProperty("java.version");
        params.add(new Param("JAVAVM", javaVM));
        String osArch = "" + System.getProperty("os.arch");
        params.add(new Param("OSARCH", osArch));
        String osName = "" + System.getProperty("os.name");
        params.add(new Param("OSNAME", osName));
        String osVersion = "" + System.getProperty("os.version");
        params.add(new Param("OSVERSION", osVersion));
        String browserName = "" + System.getProperty("browser");
        params.add(new Param("BROWSER", browserName));

        postRequest(CMD_CALLINFO, params);
    }

    /**
     * Sends the message, the exception's message and its full stack trace as text, plus the same
     * five system properties as clientCallInfo; t must not be null because its stack trace is
     * printed first.
     */
    public void reportClientException(String userID, String message, Throwable t) {
        LinkedList<Param> params = new LinkedList<Param>();
        params.add(new Param("USERID", userID));
        StringWriter stringWriter = new StringWriter();
        PrintWriter writer = new PrintWriter(stringWriter);

        // The PrintWriter writes into the StringWriter, so after the flush stringWriter.toString()
        // holds the complete trace.
        t.printStackTrace(writer);
        writer.flush();
        stringWriter.flush();

        params.add(new Param("MESSAGE", message));
        params.add(new Param("EXECPTION", "" + t.getMessage()));
        params.add(new Param("STACKTRACE", "" + stringWriter.toString()));

        String javaVM = "" + System.getProperty("java.version");
        params.add(new Param("JAVAVM", javaVM));
        String osArch = "" + System.getProperty("os.arch");
        params.add(new Param("OSARCH", osArch));
        String osName = "" + System.getProperty("os.name");
        params.add(new Param("OSNAME", osName));
        String osVersion = "" + System.getProperty("os.version");
        params.add(new Param("OSVERSION", osVersion));
        String browserName = "" + System.getProperty("browser");
        params.add(new Param("BROWSER", browserName));

        // Both writers are closed before the request is sent; closing a StringWriter has no effect
        // on text already read from it.
        writer.close();
        try {
            stringWriter.close();
        } catch (IOException e) {

        }

        postRequest(CMD_CLIENTEXCEPTION, params);
    }

    /**
     * Builds the Accept-Language value from the default Locale, for example "en" for English with
     * no variant, or language plus "-" plus variant when a variant is set; null when the locale
     * has no language.
     */
    protected String getAcceptLanguageValue() {
        final String language = Locale.getDefault().getLanguage();
        final String variant = Locale.getDefault().getVariant();

        if (language.length() == 0) {
            return null;
        } else {
            // Capacity is the language length plus the variant length plus one for the hyphen, the
            // longest result possible.
            final StringBuilder result = new StringBuilder(language.length() + variant.length() + 1);
            result.append(language);
            if (variant.length() > 0) {
                result.append("-").append(variant);
            }
            return result.toString();
        }

    }

    /**
     * Writes the start of every form body; the command comes first without a leading "&" so that
     * each later field can start with "&", giving for example
     * "command=CMD_GETUSER&sessionkey=abc".
     */
    protected boolean addCommonHttpParameters(String cmdName, PrintStream out) {

        try {

            // Returns true after writing, or false if encoding throws; none of the callers check
            // the result.
            out.print("command=" + cmdName);

            if (sessionId != null && !sessionId.isEmpty()) {
                out.print("&sessionkey=" + URLEncoder.encode(sessionId, "UTF-8"));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Sets method, headers and cookies on a connection that is not yet connected; it must run
     * after the body is complete because Content-Length is taken from out.size().
     */
    protected boolean setCommonConnectionProperties(HttpURLConnection con, ByteArrayOutputStream out) throws ProtocolException {

        con.setRequestMethod("POST");
        // The length is the number of bytes already buffered in out, which is why every caller
        // builds the full body before calling this.
        con.setRequestProperty("Content-Length", "" + out.size());
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");

        final String language = getAcceptLanguageValue();
        if (language != null) {
            con.setRequestProperty("Accept-Language", language);
        }
        Ln.d("fc_mediator", "Http property Accept-Language: %s", language);
        // Cookies captured earlier are added here, so they only reach requests after the first
        // successful response.
        addSessionCookie(con);

        return true;
    }

    /**
     * Sends the command with the given pairs and parses an HTTP 200 response into a Document; any
     * other status, an exception or an empty body returns null.
     */
    protected Document postRequest(String cmdName, LinkedList<Param> pas) {

        InputStream in = null;
        HttpURLConnection con = null;
        Document doc = null;
        // The session id goes into the URL as a path parameter in addition to the sessionkey form
        // field.
        String urlstr = c2callUrl + ";jsessionid=" + sessionId;
        Ln.d("fc_tmp", "Url : " + c2callUrl);

        try {

            // The body is built in memory first so that its byte length can be set as
            // Content-Length before connecting.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);

            addCommonHttpParameters(cmdName, ps);

            for (int i = 0; i < pas.size(); i++) {
                String cmpStr = "" + pas.get(i).getKey();
                String putStr = "&" + cmpStr + "=";
                // Both key and value are prefixed with "" so a null becomes the text "null"
                // instead of throwing; the value is URL-encoded as UTF-8 but the key is written
                // unencoded.
                ps.print(putStr + URLEncoder.encode("" + pas.get(i).getValue(), "UTF-8"));
            }

            ps.flush();
            ps.close();

            URL url = new URL(urlstr);
            con = (HttpURLConnection) url.openConnection();
            // Timeouts come from the overridable getters rather than the static fields, so a
            // subclass can change them per connection.
            con.setReadTimeout(getReadTimeout()); // milliseconds
            con.setConnectTimeout(getConnectionTimeout()); // milliseconds

            setCommonConnectionProperties(con, out);

            con.setDoOutput(true);

            // Headers must be set before connect; once connected, HttpURLConnection no longer
            // accepts request properties.
            con.connect();

            con.getOutputStream().write(out.toByteArray());

            Ln.d("fc_tmp", "Http getting response code....");
            int code = con.getResponseCode();
            Ln.d("fc_tmp", "Http response code:" + code);
            // Cookies are captured only from a 200 response, before the body is read.
            if (code == HttpURLConnection.HTTP_OK) {
                handleSetCookie(con);
                in = con.getInputStream();
                doc = parseInputStream(in);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }

            // Runs on every path, including exceptions, so the stream is closed and the connection
            // released whatever happened.
            if (con != null) {
                con.disconnect();
            }
        }
        return doc;
    }

    /**
     * Same send path as postRequest, but only the status counts: true for HTTP 200, false for any
     * other code or exception, and the body is never read.
     */
    protected boolean postRequestToBooleanResult(String cmName, LinkedList<Param> pas) {

        HttpURLConnection con = null;
        String urlstr = c2callUrl + ";jsessionid=" + sessionId;
        Ln.d("fc_tmp", "Url : " + c2callUrl);

        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);

            addCommonHttpParameters(cmName, ps);

            for (int i = 0; i < pas.size(); i++) {
                String putStr = "&" + pas.get(i).getKey() + "=";
                // Unlike postRequest, the value is not prefixed with "", so a null value makes
                // URLEncoder.encode throw and the method return false.
                ps.print(putStr + URLEncoder.encode(pas.get(i).getValue(), "UTF-8"));
            }

            ps.flush();
            ps.close();

            URL url = new URL(urlstr);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(getReadTimeout()); // milliseconds
            con.setConnectTimeout(getConnectionTimeout()); // milliseconds
            con.setRequestMethod("POST");

            setCommonConnectionProperties(con, out);

            con.setDoOutput(true);

            con.connect();

            con.getOutputStream().write(out.toByteArray());

            int code = con.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                handleSetCookie(con);
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {

            if (con != null) {
                con.disconnect();
            }
        }
        // Reached only after a 200, because every other path has already returned false.
        return true;
    }

    /**
     * Same send path as postRequest, but the whole 200 response body is returned as a UTF-8
     * string; other statuses are logged with code and message and give null.
     */
    protected String postRequestToStringResult(String cmName, LinkedList<Param> pas) {

        InputStream in = null;
        Ln.d("fc_tmp", "postRequestToStringResult(): " + cmName);

        HttpURLConnection con = null;
        String ret = null;
        String urlstr = c2callUrl + ";jsessionid=" + sessionId;
        Ln.d("fc_tmp", "Url: " + c2callUrl);

        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);

            // An exception while writing the common fields is logged, and the request still goes
            // out with whatever was written.
            try {
                addCommonHttpParameters(cmName, ps);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            for (int i = 0; i < pas.size(); i++) {
                String cmpStr = "" + pas.get(i).getKey();
                String putStr = "&" + cmpStr + "=";
                ps.print(putStr + URLEncoder.encode("" + pas.get(i).getValue(), "UTF-8"));
            }

            ps.flush();
            ps.close();

            URL url = new URL(urlstr);
            con = (HttpURLConnection) url.openConnection();
            Ln.d("fc_tmp", "C2CallConnection.postRequestToStringResult() - http connection: %s", con);

            con.setReadTimeout(getReadTimeout()); // milliseconds
            con.setConnectTimeout(getConnectionTimeout()); // milliseconds
            con.setRequestMethod("POST");

            setCommonConnectionProperties(con, out);

            con.setDoOutput(true);
            con.connect();

            con.getOutputStream().write(out.toByteArray());

            int code = con.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                handleSetCookie(con);
                in = con.getInputStream();

                // Passing null selects the UTF-8 default in stringFromInputStream.
                ret = stringFromInputStream(in, null);

            } else {
                Ln.d("fc_tmp", "Error Response : " + cmName + " / " + con.getResponseCode() + " / " + con.getResponseMessage());
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }

            if (con != null) {
                con.disconnect();
            }
        }
        return ret;
    }

    /**
     * Posts a list of plain strings under indexed keys and returns the raw reply text, or null on
     * failure or any status other than 200.
     */
    protected String postRequestToArrayResult(String cmName, String[] valueArray) {

        InputStream in = null;
        HttpURLConnection con = null;
        String ret = null;
        String urlstr = c2callUrl + ";jsessionid=" + sessionId;

        Ln.d("fc_tmp", "Url : " + c2callUrl);

        try {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(out);

            addCommonHttpParameters(cmName, ps);

            for (int i = 0; i < valueArray.length; i++) {
                // Keys are numbered from zero, so the values "a" and "b" give
                // "&userid0=a&userid1=b"; the same key names are used whatever the command.
                String putStr = "&userid" + i + "=";
                ps.print(putStr + URLEncoder.encode(valueArray[i], "UTF-8"));
            }

            ps.flush();
            ps.close();

            URL url = new URL(urlstr);
            con = (HttpURLConnection) url.openConnection();
            con.setReadTimeout(getReadTimeout()); // milliseconds
            con.setConnectTimeout(getConnectionTimeout()); // milliseconds
            con.setRequestMethod("POST");

            setCommonConnectionProperties(con, out);

            con.setDoOutput(true);
            con.connect();

            con.getOutputStream().write(out.toByteArray());

            int code = con.getResponseCode();

            if (code == HttpURLConnection.HTTP_OK) {
                handleSetCookie(con);
                in = con.getInputStream();

                ret = stringFromInputStream(in, null);

            } else {
                Ln.d("fc_tmp", "Error Response : " + con.getResponseCode() + " / " + con.getResponseMessage());
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }

            if (con != null) {
                con.disconnect();
            }
        }
        return ret;
    }

    /**
     * Returns the stored list itself; null before the first successful response and after reset.
     */
    public List<String> getCookies() {
        return _cookies;
    }

    /**
     * Each stored Set-Cookie value is added as its own Cookie request header; nothing is added
     * when no cookies have been captured.
     */
    protected void addSessionCookie(HttpURLConnection conn) {
        if (_cookies != null) {
            for (String cookie : _cookies) {
                conn.addRequestProperty("Cookie", cookie);
            }
        }

    }

    /**
     * Stores the response's Set-Cookie values, but only while none are stored, so the first
     * successful response fixes the cookies until reset clears them; failures are logged and
     * ignored.
     */
    @SuppressWarnings("unchecked")
    protected void handleSetCookie(HttpURLConnection conn) {
        try {
            if (conn != null && conn.getHeaderFields() != null) {
                if (_cookies == null) {
                    // If the response has no Set-Cookie header the get returns null, _cookies
                    // stays null, and the next 200 response gets another chance.
                    this._cookies = conn.getHeaderFields().get("Set-Cookie");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Clears only the cookies, so the next successful response can store fresh ones; the session
     * id is left unchanged.
     */
    public void reset() {
        Ln.d("fc_tmp", "-> C2CallConnection.reset()");
        this._cookies = null;
    }

    /**
     * Public and non-static so subclasses can override it; every request helper reads its timeouts
     * through these getters.
     */
    public int getReadTimeout() {
        return DEFAULT_TIMEOUT_READ;
    }

    public int getConnectionTimeout() {
        return DEFAULT_TIMEOUT_CONNECTION;
    }

    /**
     * Reads the stream to its end into memory and decodes all bytes at once with the given
     * charset, UTF-8 when null; any failure is logged and gives null.
     */
    protected String stringFromInputStream(InputStream in, String encoding) {
        if (encoding == null) {
            encoding = "UTF-8";
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int b = 0;
            // read returns -1 at end of stream, which ends the loop; every other value is one byte
            // from 0 to 255.
            while ((b = in.read()) != -1) {
                os.write(b);
            }
            return os.toString(encoding);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the stream into a DOM Document, returning null for an empty stream or any parse
     * failure.
     */
    protected Document parseInputStream(InputStream in) {
        Document doc = null;
        try {
            PushbackInputStream pin = new PushbackInputStream(in);
            // One byte is read ahead to detect an empty body, so an empty response gives null
            // without the parser being called.
            int first = pin.read();
            if (first == -1) {
                Ln.d("fc_tmp", "no data from InputStream");
            } else {
                // The byte is pushed back so the parser reads the complete document from its first
                // byte.
                pin.unread(first);
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                doc = builder.parse(pin);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return doc;
    }
}
