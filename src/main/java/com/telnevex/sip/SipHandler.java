/*
 * Implements a SIP user agent that registers with a proxy, places and answers calls on a fixed
 * number of lines, exchanges MESSAGE and NOTIFY traffic, and runs RTP audio and optional video for
 * each line. The constructors store settings and start the address-manager and UPnP threads. init
 * then builds the lines, the SIP stack, the provider and the Contact header, and marks the handler
 * initialized, either at once or when a probed proxy answers; register refuses to run before that
 * point. Outgoing requests are built by the create* methods and sent through
 * createClientTransaction. The stack calls back processRequest, processResponse, processTimeout
 * and the termination handlers, which find the Line whose dialog matches and report to the
 * SipListener. The CSeq counters, nonceCount, and the initialized and doRegisterTransaction flags
 * are shared, and threads waiting on this object's monitor are woken with notifyAll.
 */
package com.telnevex.sip;

import com.telnevex.RTP.SessionListener;
import com.telnevex.lib.c2call.crypt.MD5Crypt;
import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.lib.mixer.AudioProperties;
import com.telnevex.lib.mixer.AudioPropertiesListener;
import com.telnevex.lib.upnp.UPNPClient;
import com.telnevex.lib.upnp.UPNPCommands;
import com.telnevex.lib.upnp.UPNPDevice;
import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.telnevex.sip.audio.CaptureAudioV2;
import com.telnevex.sip.audio.CaptureSilence;
import com.telnevex.sip.audio.CaptureTestCall;
import com.telnevex.sip.audio.Play;
import com.telnevex.sip.audio.PlayAudioV2;
import com.telnevex.sip.audio.PlayTestCall;
import com.telnevex.sip.header.SIPOnlineStatus;
import com.telnevex.util.Tools;
import com.belmevia.lib.xml.StringExtra;

import examples.authorization.DigestClientAuthenticationMethod2617;

import gov_c2call.nist.javax.sdp.fields.AttributeField;
import gov_c2call.nist.javax.sip.header.Authorization;
import gov_c2call.nist.javax.sip.header.CallID;
import gov_c2call.nist.javax.sip.header.ProxyAuthenticate;
import gov_c2call.nist.javax.sip.header.ProxyAuthorization;
import gov_c2call.nist.javax.sip.header.SIPHeader;
import gov_c2call.nist.javax.sip.header.WWWAuthenticate;
import gov_c2call.nist.javax.sip.stack.SIPClientTransaction;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax_c2call.sdp.MediaDescription;
import javax_c2call.sdp.SdpFactory;
import javax_c2call.sdp.SessionDescription;
import javax_c2call.sip.C2CallSipFactory;
import javax_c2call.sip.ClientTransaction;
import javax_c2call.sip.Dialog;
import javax_c2call.sip.DialogState;
import javax_c2call.sip.DialogTerminatedEvent;
import javax_c2call.sip.IOExceptionEvent;
import javax_c2call.sip.InvalidArgumentException;
import javax_c2call.sip.ListeningPoint;
import javax_c2call.sip.PeerUnavailableException;
import javax_c2call.sip.RequestEvent;
import javax_c2call.sip.ResponseEvent;
import javax_c2call.sip.ServerTransaction;
import javax_c2call.sip.SipException;
import javax_c2call.sip.SipProvider;
import javax_c2call.sip.SipStack;
import javax_c2call.sip.TimeoutEvent;
import javax_c2call.sip.TransactionAlreadyExistsException;
import javax_c2call.sip.TransactionState;
import javax_c2call.sip.TransactionTerminatedEvent;
import javax_c2call.sip.TransactionUnavailableException;
import javax_c2call.sip.address.Address;
import javax_c2call.sip.address.AddressFactory;
import javax_c2call.sip.address.SipURI;
import javax_c2call.sip.address.URI;
import javax_c2call.sip.header.CSeqHeader;
import javax_c2call.sip.header.CallIdHeader;
import javax_c2call.sip.header.ContactHeader;
import javax_c2call.sip.header.ContentTypeHeader;
import javax_c2call.sip.header.EventHeader;
import javax_c2call.sip.header.ExpiresHeader;
import javax_c2call.sip.header.FromHeader;
import javax_c2call.sip.header.HeaderFactory;
import javax_c2call.sip.header.MaxForwardsHeader;
import javax_c2call.sip.header.ToHeader;
import javax_c2call.sip.header.UserAgentHeader;
import javax_c2call.sip.header.ViaHeader;
import javax_c2call.sip.message.Message;
import javax_c2call.sip.message.MessageFactory;
import javax_c2call.sip.message.Request;
import javax_c2call.sip.message.Response;

/**
 * Concrete subclasses must supply getCodecs. They may override hooks such as addCommonHeaders,
 * onCreateSipAddressManager, createLine, getXVersion, getTelephoneEvent and createRtpMap. The
 * handler is also registered as the stack's SipListener, so every request, response, timeout and
 * termination event for its provider enters through the process* methods below.
 */
public abstract class SipHandler implements AudioPropertiesListener, javax_c2call.sip.SipListener {
	
	/**
	 * Values passed as the first argument of listener.notifyStatusChange. STYPE_CONNECTION comes
	 * from setOnlineStatus with a STATUS property, and STYPE_CALLINFO comes from
	 * Line.connectionStatusInfo with call and UPnP details.
	 */
	public static final int STYPE_CONNECTION = 0;
	public static final int STYPE_CALLINFO= 1;
	
	/**
	 * States of a Line. ST_IDLE means the line is free for invite or processInvite, ST_CLIENT
	 * means it carries an outgoing INVITE, and ST_SERVER means it carries an incoming one.
	 * Line.setClientStatus clears the transaction fields that do not belong to the new state.
	 */
	public static final int ST_IDLE = 1;
	public static final int ST_CLIENT = 2;
	public static final int ST_SERVER = 3;
	
	/**
	 * Code given to listener.onEvent when a REGISTER transaction times out and its last response
	 * was below 200.
	 */
	public static final int EVENT_OFFLINE_BY_PACKET_FRAGMENTATION = 100;
	
	/**
	 * Event header values that processNotify dispatches on. EVT_C2READREPORT and EVT_C2TYPINGEVENT
	 * are also written as the Event header of the read-report and typing MESSAGE requests this
	 * class sends.
	 */
	public static final String EVT_C2PRESENCE = "C2PRESENCE";
	public static final String EVT_C2DELIVERYREPORT = "C2DELIVERYREPORT";
	public static final String EVT_C2READREPORT = "C2READREPORT";
	public static final String EVT_C2GROUPCALL = "C2GROUPCALL";
	public static final String EVT_C2TYPINGEVENT = "C2TYPINGEVENT";
	
	/**
	 * When true, processRequest handles requests whose To user differs from fromName. Otherwise
	 * they are logged and dropped without any response.
	 */
	protected boolean acceptForeignAddresses = false;
	
	/**
	 * Null until init fills it with numLines Line objects. Methods that call lines.get(0) or
	 * iterate it therefore need init to have run, and the list is replaced with fresh Line objects
	 * on every successful init.
	 */
	protected LinkedList<Line> lines = null;
	/**
	 * Set to true after register has handed a REGISTER to the stack. It is cleared by a REGISTER
	 * timeout, by termination of a REGISTER transaction, or by a failure while registering.
	 * waitForRegister blocks while it is true.
	 */
	private boolean doRegisterTransaction = false;
	
	/**
	 * Tri-state: -1 before any report, 1 online, 0 offline. Starting at -1 makes the first
	 * setOnlineStatus call differ from the stored value, so the first ONLINE or OFFLINE is
	 * reported whichever it is.
	 */
	private int onlineStatus = -1;
	/**
	 * Sent as the X-OnlineStatus header of each REGISTER. createRegister writes 7 into this field
	 * when hasVideo() is above zero and 9 for an offline-presence register, and these writes
	 * persist for later registers.
	 */
	private int presenceStatus = 1;
	/**
	 * Last STATUS properties reported to the listener. They start as OFFLINE in createSipHandler,
	 * so a caller can read a value before any registration.
	 */
	private Properties onlineStatusProperties = new Properties();

	protected SipProvider sipProvider = null;
	protected SipStack    sipStack = null;
	/**
	 * The UDP listening point, either reused from an existing provider or created in init.
	 * shutdown removes it from the provider and deletes it from the stack.
	 */
	private ListeningPoint        udpListeningPoint = null;
	/**
	 * Built once in init from fromName, the local host address and the listening port. It is added
	 * to most outgoing requests and to the responses built in processInvite and processCancel.
	 */
	protected ContactHeader contactHeader;
	protected HeaderFactory headerFactory;
	protected AddressFactory addressFactory;
	protected MessageFactory messageFactory;
	/**
	 * Address used as both From and To for REGISTER, SUBSCRIBE and OPTIONS, and as From for
	 * MESSAGE and INVITE. init builds it from fromName and the configured proxy, and
	 * processProbeResponse replaces it with a copy of the From address of the first OPTIONS
	 * answer.
	 */
	private Address fromNameAddress;
	
	/**
	 * Created in createSipHandler and run on its own thread. It supplies the local host address,
	 * the external address found by NAT checks, the local SIP port and the base RTP port used by
	 * every Line.
	 */
	protected SipAddressManager addressManager = null;
	
	/**
	 * Devices keyed by the external IP each one reported. UPNPInitializer stores the map only when
	 * more than one device was found, and natCheck later picks the device whose IP matches the
	 * address the address manager discovered.
	 */
	private TreeMap<String,UPNPDevice> upnpDevices = null;
	
	/**
	 * The router used for RTP port mappings. It is set directly by UPNPInitializer when exactly
	 * one device reports an external IP, or later by natCheck from upnpDevices.
	 */
	private UPNPDevice upnpDevice = null;
	private UPNPClient upnpClient = null;
	
	/**
	 * Enabled by UPNPInitializer when at least one device reports an external IP. natCheck
	 * disables it when no device matches the discovered external address, after which port
	 * mappings are no longer attempted.
	 */
	private boolean useUPNP = false;
	
	/**
	 * One-shot flag. The next createRegister adds X-RefreshPresence: 1 and clears it, so later
	 * registers go out without that header until it is set again.
	 */
	private boolean refreshPresence = false;
	
	/** CSeq counter for INVITE requests. */
	long invco = 1;
	/** CSeq counter for REGISTER, SUBSCRIBE and OPTIONS requests. */
	long regco = 1;
	/** CSeq counter for MESSAGE requests. */
	long msgco = 1;
	
	/**
	 * Optional value added as a maxrres attribute to the video media description of both offers
	 * and answers. When null, the attribute is left out.
	 */
	protected String maxReceiveRes = null;
	
	/**
	 * Entries of the form host or host:port. When it is non-null, init probes every entry with
	 * OPTIONS through ProbeManager, and the first answer decides the proxy and completes
	 * initialization.
	 */
	protected List<String> proxyList = null;
	/**
	 * These defaults are replaced by createSipHandler, and again by processProbeResponse when a
	 * probed proxy answers. Request URIs built after that point use the new values, but the
	 * stack's outbound proxy property keeps whatever value init used.
	 */
	protected String sipProxy = "192.168.40.152";
	protected int    sipPort  = 5060;
	
	
	/**
	 * Host handed to the address manager as its server. All constructors except the
	 * dedicated-portmapper one copy the SIP proxy host into it before createSipHandler runs.
	 */
	private String portmapper = null;
	private int portmapperPort = 19269;
	
	/**
	 * Name used to look up the provider's listening point when filling Via ports and the Contact
	 * port. init creates only a "udp" point, so another value would make that lookup find nothing.
	 */
	protected String transport = "udp";
	/**
	 * Used for digest authentication and, URL-encoded in init, as fromName. Changing it later
	 * affects digest at once, but the From and Contact values change only after the next init.
	 */
	private String username = "1007";
	/**
	 * Empty until init sets it to the URL-encoded username. It is the user part of REGISTER,
	 * SUBSCRIBE and OPTIONS request URIs and the value processRequest compares the To user
	 * against.
	 */
	private String fromName = "";
	private String password = "PASSWORD_PLACEHOLDER";
	/**
	 * Created by createTag in createSipHandler. It is reused as the From tag of every outgoing
	 * request and as the To tag of the 200 responses that processInvite prepares.
	 */
	private String fromTag = null;
	
	/**
	 * Static, so every handler in the process shares it. It is filled with defaults by the first
	 * createSipHandler and replaced by audioPropertiesChanged or setAudioProperties; each new
	 * capture and play worker receives the current value.
	 */
	private static AudioProperties audioProperties = null;
	
	/**
	 * Receiver of all call, message, presence and status callbacks. Most callbacks check it for
	 * null first, so events arriving before setSipListener are dropped silently.
	 */
	private SipListener listener = null;
	
	/**
	 * Counter of users of this handler. decrementReferenceCount shuts down when it reaches exactly
	 * zero, and ShutdownHandler shuts down at the end of its timer only if it is zero.
	 */
	private int references = 0;
	/**
	 * Set by init when there is no proxy list, or by processProbeResponse when a probe is
	 * answered. shutdown and invalidate clear it. register refuses while it is false, and
	 * waitForInit waits on it.
	 */
	private boolean initialized = false;
		
	/** Client nonce for digest authentication. */
	final private String cnonce = Long.toHexString((System.currentTimeMillis()));
	/**
	 * Digest nonce count shared by REGISTER, INVITE and proxy authentication. It is incremented
	 * each time a qop response is built and is not reset in this class, so it keeps rising across
	 * nonces.
	 */
	private int nonceCount = 1;
	
	/**
	 * Number of Line objects init creates. Each line takes a separate RTP port four above the
	 * previous one.
	 */
	private int numLines = 1;
	
	/**
	 * Values above zero allow a video media line in SDP offers and answers and set presenceStatus
	 * to 7 in createRegister. The value is also sent as the X-Video header of each REGISTER.
	 */
	private int hasVideo = 1;
	/**
	 * Mobile flag of the last register call. shutdown reuses it so that its final one-second
	 * REGISTER carries the same offline-presence choice.
	 */
	private boolean registerForPushCall = false;
	
	protected static ShutdownHandler shutdownHandler = null;
	
	
	
	
	/**
	 * Multi-line variant. The portmapper defaults to the proxy host and to the default portmapper
	 * port, and both must be set before createSipHandler because that method passes them to the
	 * address manager.
	 */
	public SipHandler(String localAddress, String sProxy, int sPort,
			String user, String password, int numLines) {
		
		portmapper = sProxy;
		createSipHandler(localAddress, sProxy, sPort, user, password, numLines);
	}
	
	/**
	 * Variant with an explicit portmapper server and port, creating a single line.
	 */
	public SipHandler(String localAddress,String sProxy, int sPort,
			String portmapper, int portmapperPort,
			String user, String password) {
		this.portmapper = portmapper;
		this.portmapperPort = portmapperPort;
		createSipHandler(localAddress, sProxy, sPort, user, password, 1);
	}
	
	/**
	 * Single-line variant with the portmapper defaulting to the proxy host.
	 */
	public SipHandler(String localAddress, String sProxy, int sPort,
			String user, String password) {
		
		portmapper = sProxy;
		createSipHandler(localAddress, sProxy, sPort, user, password, 1);
		
	}
	
	public SipHandler(String localAddress, List<String> proxyList, String user, String password) {
		
		this.proxyList = proxyList;
		String proxy = proxyList.get(0);
		StringTokenizer st = new StringTokenizer(proxy, ":");
		String sProxy = st.nextToken();
		int sPort = 5060;
		if (st.hasMoreTokens()) {
			sPort = Integer.parseInt(st.nextToken());
		}
		portmapper = sProxy;
		createSipHandler(localAddress, sProxy, sPort, user, password, 1);
		
	}
	
	/**
	 * Payload type, as a decimal string, mapped to the rtpmap attribute value written into SDP. It
	 * is filled by createRtpMap in createSipHandler.
	 */
	protected TreeMap<String,String> rtpmap;
	
	/**
	 * Lookups use ""+payloadType, so a codec returned by getCodecs that has no entry here gets a
	 * null rtpmap value in the SDP. Subclasses can override this method to add or change entries,
	 * for example another dynamic payload number.
	 */
	protected TreeMap<String,String> createRtpMap() {
		TreeMap<String,String> map = new TreeMap<String,String>();
		map.put("0", "0 PCMU/8000");
		map.put("3", "3 GSM/8000");
		map.put("4", "4 G723/8000");
		map.put("8", "8 PCMA/8000");
		map.put("18", "18 G729/8000");
		map.put("96", "96 opus/16000");
		map.put("97", "97 speex/8000");
		map.put("98", "98 iLBC/8000");
		map.put("99", "99 VP8/90000");
		
		
		map.put("100", "100 telephone-event/8000");
		map.put("111", "111 VSTAT-EVENT/8000");
		return map;
	}
	
	
	/**
	 * Stores the connection settings, creates the From tag, and starts the address-manager and
	 * UPnP discovery threads. It does not create the SIP stack; init does that. Both threads run
	 * on their own, so the external address and the UPnP fields may still be unset when init or
	 * the first SDP is built.
	 */
	public void createSipHandler(String localAddress, String sProxy, int sPort,
			String user, String password, int numLines) {
		
		SipLogger.d("SiphHandler.createSipHandler() - localAddress: %s, proxy: %s, port: %d, user: %s", localAddress, sProxy, sPort, user);
		sipProxy = sProxy;
		sipPort = sPort;
		username = user;
		this.password = password;
		fromTag = createTag();
		this.numLines = numLines;
		
		// Gives getOnlineStatusProperties an OFFLINE value before any registration result arrives.
		onlineStatusProperties.setProperty("STATUS","OFFLINE");

		
		SipLogger.debug("SIP Proxy : "+sipProxy+":"+sipPort);
		
		// The address manager must exist before init because init reads its host address and SIP
		// port, and before any Line is created because each Line's constructor reads its RTP base
		// port.
		addressManager = onCreateSipAddressManager(localAddress, portmapper, portmapperPort);
		new Thread(addressManager).start();
		
		upnpClient = new UPNPClient();
		new Thread(new UPNPInitializer()).start();
		
		rtpmap = createRtpMap();
		
		// The static defaults are loaded only by the first handler. Later handlers keep whatever
		// value is stored, including one set by audioPropertiesChanged.
		if (audioProperties == null) {
			audioProperties = new AudioControl().getDefaultAudioProperties();
		}
	}
	
	/**
	 * Hook that lets subclasses supply their own address manager. It receives the local address
	 * and the portmapper host and port chosen by the constructor.
	 */
	protected SipAddressManager onCreateSipAddressManager(String localAddress, String server, int port) {
		return new SipAddressManager(this, localAddress, server, port);
	}
	
	public String getPortmapper() {
		return portmapper;
	}
	public int getPortmapperPort() {
		return portmapperPort;
	}
	
	/**
	 * Sent as X-Version on each REGISTER. isEncryptionEnabled reports true only above 2, so with
	 * the base value of 1 it is false.
	 */
	protected int getXVersion() {
		return 1;
	}
	/**
	 * Value of X-OfflineStatus for registers whose expiry is above 5 seconds. Shorter registers,
	 * such as the one-second unregister in shutdown, send "0" instead.
	 */
	protected int getXOfflineStatus() {
		return SIPOnlineStatus.OS_PUSHCALL;
	}
	
	/**
	 * Derived from getXVersion, so a subclass turns it on by returning a version of 3 or more.
	 */
	protected boolean isEncryptionEnabled() {
		return getXVersion() > 2;
	}
	
	protected TreeMap<String, String> getRtpMap() {
		return rtpmap;
	}
	public Properties getAddressInfo() {
		return addressManager.getAddressInfo();
	}
	
	/**
	 * Concatenates the hex identity hash with the hex millisecond clock. For example a hash of
	 * 0x2a at time 0x18f gives "2a18f". Two calls on the same instance within the same millisecond
	 * return equal tags.
	 */
	public String createTag() {
		int hash = this.hashCode();
		long timestamp = System.currentTimeMillis();
		return Integer.toHexString(hash) + Long.toHexString(timestamp);
	}
	
	/**
	 * Single path for outgoing transactions. addCommonHeaders runs on the request before the
	 * provider wraps it, so subclass headers are present when the transaction is created.
	 */
	private ClientTransaction createClientTransaction(Request request) throws TransactionUnavailableException, ParseException {
		addCommonHeaders(request);
		return sipProvider.getNewClientTransaction(request);
	}
	
	/**
	 * Hook for subclasses to add headers to every request sent through createClientTransaction.
	 * The parse exception it may throw propagates to the calling send method.
	 */
	protected void addCommonHeaders(Request request) throws ParseException {
		//none in base implementation
	}
	
	
	public void natCheck(String host, int port) {
		
		if (host == null) {
			return;
		}
		if (useUPNP) {
			if (upnpDevice != null) {
				String externalAddress = UPNPCommands.getExternalIPAddress(upnpDevice);
				if (externalAddress != null && !externalAddress.equals("0.0.0.0")) {
					addressManager.setExternalHostAddress(externalAddress);
				}
				return;
			} else {
				
				lines.get(0).natCheck(host, port);
				if (addressManager.getExternalHostAddress() != null) {
					UPNPDevice device = upnpDevices.get(addressManager.getExternalHostAddress());
					if (device != null) {
						this.upnpDevice = device;
						return;
					} else {
						SipLogger.debug("Cannot find UPNPDevice for IP "+addressManager.getExternalHostAddress());
						SipLogger.debug("Disable UPNP!");
						useUPNP = false;
					}
				}
			}	
		}
		
		for (Line line : lines) {
			line.natCheck(host, port);
		}
	}
	
	
	
	
	/**
	 * Handles only requests addressed to this user: the To URI user must equal fromName ignoring
	 * case, unless acceptForeignAddresses is set. Other requests are logged and receive no
	 * response.
	 */
	@Override
	public void processRequest(RequestEvent requestEvent) {
		Request request = requestEvent.getRequest();
		SipLogger.debug("SipHandler.processRequest() : \n"+request.toString());
		
		ToHeader to = (ToHeader) request.getHeader(ToHeader.NAME);
		SipURI toSipUri = (SipURI)to.getAddress().getURI();
		
		if (toSipUri.getUser().equalsIgnoreCase(fromName) || acceptForeignAddresses) {

			ServerTransaction st = requestEvent.getServerTransaction();
			if (listener != null) {
				listener.statusMessage(this, "\nRequest "+request.getMethod());
			}
			// Dispatch by method name. Each handler is given the stack's server transaction, which
			// may be null; processInvite, processMessage and processNotify create one themselves
			// in that case.
			if (request.getMethod().equals(Request.INVITE)) processInvite(request, st);
			else if (request.getMethod().equals(Request.ACK)) processAck(request, st);
			else if (request.getMethod().equals(Request.BYE)) processBye(request, st);
			else if (request.getMethod().equals(Request.CANCEL)) processCancel(request, st);
			else if (request.getMethod().equals(Request.MESSAGE)) processMessage(request, st);
			else if (request.getMethod().equals(Request.NOTIFY)) processNotify(request, st);
			else {
				try {
					// Methods without a handler here, such as OPTIONS or INFO, are answered with
					// 202 Accepted. Any failure to build or send that response is only logged.
					st.sendResponse(messageFactory.createResponse(Response.ACCEPTED,request));
				} catch (SipException e) {
					SipLogger.error("processRequest", e);
				}	catch (InvalidArgumentException e) {
					SipLogger.error("processRequest", e);
				}	catch (ParseException e) {
					SipLogger.error("processRequest", e);
				}
			}
			
		} else {
			SipLogger.debug("This packet is not for me : "+toSipUri);
		}
	}

	/**
	 * Signals that an incoming call is fully established. It finds the line whose dialog matches
	 * the ACK's server-transaction dialog and reports connected with groupVideo false. It does
	 * nothing when there is no transaction or dialog, when the dialog is not CONFIRMED, or when no
	 * line owns the dialog.
	 */
	public void processAck(Request request, ServerTransaction serverTransaction) {
		try {
			SipLogger.debug("processAck()");
		
			if (serverTransaction == null || serverTransaction.getDialog() == null) {
				return;
			}
			if (serverTransaction.getDialog().getState() != DialogState.CONFIRMED) {
				return;
			}
			if (serverTransaction.getDialog() == null) {
				return;
			}
			
			Line line = null;
			for (Line lineLoop : lines) {
				if (lineLoop.getDialog() != null && lineLoop.getDialog().equals(serverTransaction.getDialog())) {
					SipLogger.debug("Found Line : "+lineLoop.getLineNum());
					line = lineLoop;
					break;
				}
			}
			
			if (line == null) {
				return;
			} else {
				if (listener != null) {
					SipLogger.debug("Notify connected!");
					listener.connected(this, line, false);
				}
			}
			
		} catch (Exception e) {
			SipLogger.error("processAck", e);
		}
	}

	/**
	 * Answers a BYE with 200 OK and ends the matching call. A BYE without a server transaction is
	 * ignored.
	 */
	public void processBye(Request request, ServerTransaction serverTransaction) {
		SipLogger.debug("processBye()");
		if (serverTransaction == null) {
			SipLogger.debug("Bye:  No ServerTransaction!");
			return;
		}
		Dialog dialog=null;
		Line line = null;
		try {
			dialog = serverTransaction.getDialog();

			for (Line lineLoop : lines) {
				if (lineLoop.getDialog() != null && lineLoop.getDialog().equals(dialog)) {
					SipLogger.debug("Found Line : "+lineLoop.getLineNum());
					line = lineLoop;
					break;
				}
			}
			
			SipLogger.debug("Dialog State = " + dialog.getState());
			Response response = messageFactory.createResponse(Response.OK, request);
			serverTransaction.sendResponse(response);
			SipLogger.debug("Bye:  Sending OK.");
			SipLogger.debug("Dialog State = " + dialog.getState());
		} catch (Exception e) {
			SipLogger.error("processBye", e);
		} finally {
			// Placed in finally so the line is freed and hungUp is reported even when creating or
			// sending the 200 failed. When no line owns the dialog, only the 200 is sent and no
			// callback fires.
			if (line != null) {
				line.setClientStatus(ST_IDLE);
				line.shutdownAudio();
				if (listener != null) {
					listener.hungUp(this, line, false);
				}
			}
		}
	}

	/**
	 * Handles a CANCEL for an incoming call that is still ringing. When no line owns the dialog,
	 * it returns without answering the CANCEL. Otherwise it answers 200, terminates the pending
	 * INVITE unless the dialog is already CONFIRMED, frees the line, and reports hungUp with true
	 * as the third argument.
	 */
	public void processCancel(Request request, ServerTransaction serverTransaction) {
		
		SipLogger.debug("processCancel()");
		if (serverTransaction == null) {
			SipLogger.debug("No ServerTransaction!");
			return;
		}
		Dialog dialog = serverTransaction.getDialog();
			try {
					

				Line line = null;
				for (Line lineLoop : lines) {
					if (lineLoop.getDialog() != null && lineLoop.getDialog().equals(dialog)) {
						line=lineLoop;
						break;
					}
				}
				if (line == null) {
					return;
				}
				Response response = messageFactory.createResponse(Response.OK, request);
				serverTransaction.sendResponse(response);
				// The CANCEL itself is answered first. The original INVITE, still held in the
				// line's server transaction, then gets its own final response.
				if (line.getDialog().getState() != DialogState.CONFIRMED) {
					SipLogger.debug("Sending TERMINATED response!");
					// 487 Request Terminated is built from the stored INVITE request and carries
					// the Contact header, unlike the 200 to the CANCEL.
					Response response1 = messageFactory.createResponse(
							Response.REQUEST_TERMINATED, line.getInviteServerTransaction().getRequest());
					response1.addHeader(contactHeader);
					line.getInviteServerTransaction().sendResponse(response1);
				}
			
				line.setClientStatus(ST_IDLE);
				line.shutdownAudio();
				if (listener != null) {
					listener.hungUp(this, line, true);
				}	
			} catch (Exception ex) {
				SipLogger.error("processCancel", ex);
			}
	}
	
	/**
	 * Receives an instant message. It answers 200 OK before parsing anything, works out the sender
	 * and the called number, decodes the body and the X-RMKey, X-Action, X-PushType and X-OSender
	 * headers, and hands everything to listener.message. Headers that are absent are passed as
	 * null.
	 */
	public void processMessage(Request request, ServerTransaction serverTransaction) {
		SipLogger.debug("processMessage()");
		
		// Out-of-dialog MESSAGE requests can arrive without a server transaction, so one is
		// created here to carry the 200 response.
		if (serverTransaction == null) {
			try {
				serverTransaction = sipProvider.getNewServerTransaction(request);
			} catch (TransactionAlreadyExistsException e2) {
				SipLogger.error("processMessage", e2);
			} catch (TransactionUnavailableException e2) {
				SipLogger.error("processMessage", e2);
			}
		}
		
		try {
			Response response = messageFactory.createResponse(Response.OK, request);
			serverTransaction.sendResponse(response);
			
			FromHeader from = (FromHeader) request.getHeader(FromHeader.NAME);
			
			String fromUserid = ((SipURI)from.getAddress().getURI()).getUser();
			String fromDID = from.getAddress().getDisplayName();
			// A display name beginning with + takes the place of the URI user. For example,
			// display name "+4930123" with URI user "x9" reports the sender as "+4930123".
			if (fromDID != null && fromDID.startsWith("+")) {
				fromUserid = fromDID;
			}
			
			/*
			 * keep the called line only if it is a DID number
			 */
			String to = null;
			ToHeader toHeader = (ToHeader) request.getHeader(ToHeader.NAME);
			to = toHeader.getAddress().getDisplayName();
			SipLogger.debug("processMessage() - line: " + to);
			// The To display name is kept only when it begins with +. A plain name such as "Bob"
			// becomes null.
			if (to != null && !to.startsWith("+")) {
				to = null;
			}
			
			String message = getContent(request);
			String callId = ((CallID)request.getHeader("Call-ID")).getCallId();
			
			// getHeaderValue returns null for headers that are missing, so these can be null when
			// passed to the listener.
			String rmKey = getHeaderValue(request, "X-RMKey");
			String action = getHeaderValue(request, "X-Action");
			String pushType = getHeaderValue(request, "X-PushType");
			String senderid = getHeaderValue(request, "X-OSender");
			
			
			if (listener != null) {
				// The caller id comes from the part before the first semicolon of X-CallerId, or
				// null when the header is absent or has no semicolon.
				String callerId = getXCallerId(request);
				listener.message(this, fromUserid, to, senderid, callerId, message, callId, rmKey, action, pushType);
			}
			
		} catch (Exception e) {
			SipLogger.error("processMessage", e);
		}
	}
	
	/**
	 * Decodes the body with the charset parameter of the Content-Type header, or UTF-8 when there
	 * is no header or no charset. A missing body returns null, and an unknown charset throws
	 * UnsupportedEncodingException.
	 */
	public String getContent(Request request) throws UnsupportedEncodingException {
		byte[] rawContent = request.getRawContent();
		if (rawContent == null) {
			return null;
		}
		String encoding = "UTF-8";
		ContentTypeHeader header = (ContentTypeHeader) request.getHeader(ContentTypeHeader.NAME);
		if (header != null && header.getParameter("charset") != null) {
			encoding = header.getParameter("charset");
		}
		return new String(rawContent, encoding);
	}
	
	/**
	 * Receives event notifications. It answers 200 OK first, then routes on the Event type:
	 * presence, delivery and read reports, group calls and typing go to their own handlers, and
	 * types starting with SCEVNT_ go to processSCEvent. Other types, and NOTIFYs without an Event
	 * header, are dropped after the 200.
	 */
	public void processNotify(Request request, ServerTransaction serverTransaction) {
		SipLogger.debug("processNotify()");
		
		
		// As in processMessage, a server transaction is created for NOTIFYs that arrive outside a
		// dialog.
		if (serverTransaction == null) {
			try {
				serverTransaction = sipProvider.getNewServerTransaction(request);
			} catch (TransactionAlreadyExistsException e2) {
				SipLogger.error("processMessage", e2);
			} catch (TransactionUnavailableException e2) {
				SipLogger.error("processMessage", e2);
			}
		}
		
		try {
			Response response = messageFactory.createResponse(Response.OK, request);
			serverTransaction.sendResponse(response);
			
			EventHeader eventHeader = (EventHeader) request.getHeader(EventHeader.NAME);
			if (eventHeader == null) {
				SipLogger.info("EventHeader == null, dropping!");
				return;
			}
			
			String eventType = eventHeader.getEventType();

			if (eventType != null) {
				// switch on a String compares with equals, and the null check above keeps it from
				// throwing on a header without a type.
				switch (eventType) {
				case EVT_C2PRESENCE:
					processPresenceRequest(request);
					break;
				case EVT_C2DELIVERYREPORT:
					processC2DeliveryReport(request);
					break;
				case EVT_C2READREPORT:
					processC2ReadReport(request);
					break;	
				case EVT_C2GROUPCALL:
					processC2GroupCall(request);
					break;	
				case EVT_C2TYPINGEVENT:
					processC2Typing(request);
					break;	
				default:
					// Unlisted types are forwarded only when they carry the SCEVNT_ prefix, and
					// the full event type is passed along so the listener can tell them apart.
					if (eventType.startsWith("SCEVNT_")) {
						processSCEvent(request, eventType);
					}
				}
			}
			
			
			
		} catch (Exception e) {
			SipLogger.error("processMessage", e);
		}
	}
	
	/**
	 * Announces a group call to the listener. X-GroupVideo equal to "1" marks it as a video call,
	 * X-Groupid names the group, and each body line is one participant. Without a body, the
	 * listener receives an empty participant list and the method returns early.
	 */
	private void processC2GroupCall(Request request) {
		SipLogger.debug("processC2GroupCall");
		if (request == null) return;

		String videoRequired = getHeaderValue(request, "X-GroupVideo");
		boolean groupVideo = false;
		if (videoRequired != null) {
			groupVideo = videoRequired.equals("1");
		}
		String groupId = getHeaderValue(request, "X-Groupid");
		String callId = ((CallID)request.getHeader("Call-ID")).getCallId();
		
		byte[] rawContent = request.getRawContent();
		if (rawContent == null) {
			if (listener != null) {
				listener.groupCall(callId, groupId, new LinkedList<String>(), groupVideo);
			}
			
			return;
		}
		
		LinkedList<String> participants = getLineSeparatedContent(rawContent);
		if (listener != null) {
			listener.groupCall(callId, groupId, participants, groupVideo);
		}
		SipLogger.debug("**************** GroupCall content: " + request.getContent().getClass().getName());
	}
	
	/**
	 * Forwards the X-Userid header of a typing NOTIFY to the listener. The value is null when the
	 * header is absent.
	 */
	private void processC2Typing(Request request) {
		SipLogger.debug("processC2Typing");
		if (request == null) return;
		String userId = getHeaderValue(request, "X-Userid");
		if (listener != null) {
			listener.typing(userId);
		}
		SipLogger.debug("**************** Typing: " + userId);
	}

	/**
	 * Returns the value part of the named header, without the name and colon, or null when the
	 * message, the name or the header is missing.
	 */
	protected String getHeaderValue(Message msg, String headerName) {
		if (msg == null || headerName == null) return null;
		SIPHeader header = (SIPHeader)msg.getHeader(headerName);
		return header != null ? header.getHeaderValue() : null;
	}

	/**
	 * The X-Messageid header is required: without it the cast header is null, and the resulting
	 * NullPointerException is logged by processNotify's catch after the 200 has already gone out.
	 * X-Status is read as an integer and falls back to 4 when it is missing or not a number, for
	 * example "x".
	 */
	protected void processC2ReadReport(Request request) {
		SipLogger.debug("processC2ReadReport");
		String mid = ((SIPHeader)request.getHeader("X-Messageid")).getHeaderValue();
		SIPHeader hStatus = (SIPHeader)request.getHeader("X-Status");
		int status = 4;
		if (hStatus != null) {
			String statusStr = hStatus.getHeaderValue();
			try {
				status = Integer.parseInt(statusStr);
			} catch (Exception ex) {
				ex.printStackTrace();
				status = 4;
			}
		}
		if (listener != null) {
			listener.readreport(mid, status);
		}
	}

	/**
	 * Passes the decoded body, the sender's user id and the event name to listener.onSCEvent. A
	 * charset the platform does not know makes getContent throw, and processNotify logs the
	 * exception.
	 */
	protected void processSCEvent(Request request, String eventType) throws UnsupportedEncodingException {
		SipLogger.debug("processSCEvent() - " + eventType);
			String content = getContent(request);
			String sender = getFrom(request);
			if (listener != null) {
				listener.onSCEvent(sender, eventType, content);
			}
	}
	
	/**
	 * Returns "unknown" when the request has no From header; otherwise it returns the From URI
	 * user as passed through Tools.valueOrEmpty.
	 */
	protected String getFrom(Request request) {
		FromHeader from = (FromHeader) request.getHeader(FromHeader.NAME);
		if (from == null) return "unknown";
		
		return Tools.valueOrEmpty(((SipURI)from.getAddress().getURI()).getUser());
	}

	/**
	 * Same parsing as processC2ReadReport, but the default status is 3 when X-Status is missing or
	 * not a number. The result is delivered through the same listener.readreport callback.
	 */
	protected void processC2DeliveryReport(Request request) {
		SipLogger.debug("processC2DeliveryReport");
		String mid = ((SIPHeader)request.getHeader("X-Messageid")).getHeaderValue();
		SIPHeader hStatus = (SIPHeader)request.getHeader("X-Status");
		int status = 3;
		if (hStatus != null) {
			String statusStr = hStatus.getHeaderValue();
			try {
				status = Integer.parseInt(statusStr);
			} catch (Exception ex) {
				ex.printStackTrace();
				status = 3;
			}
		}
		if (listener != null) {
			listener.readreport(mid, status);
		}
	}
	
	/**
	 * Blocks until the pending REGISTER finishes. It is woken by notifyAll from a REGISTER 200, a
	 * REGISTER timeout or a terminated REGISTER transaction, and the loop re-checks the flag after
	 * each wake. If no REGISTER is pending it returns at once, and an interrupt ends the wait
	 * silently.
	 */
	public void waitForRegister() {
		synchronized (this) {
			try {
				SipLogger.debug("Wait for Register!");
				while (doRegisterTransaction)
					wait();
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Handles every final and provisional response. It drops responses without a client
	 * transaction, finds the line owning the dialog, and branches on status code and CSeq method:
	 * 200 finishes INVITE, CANCEL, REGISTER, OPTIONS and MESSAGE; 180 and 183 start early media;
	 * 401 and 407 retry with credentials; other failures end calls or report failed messages.
	 */
	@Override
	public void processResponse(ResponseEvent responseEvent) {
		Response response = responseEvent.getResponse();
		
		SipLogger.debug("processResponse() :: status code: "+ response.getStatusCode() +  "\n" + response);

		ClientTransaction ct = responseEvent.getClientTransaction();
		CSeqHeader cseq = (CSeqHeader) response.getHeader(CSeqHeader.NAME);
		
		if (ct == null) {
			SipLogger.debug("Stray response -- dropping ");
			return;
		}
		
		Line line = null;
		if (ct.getDialog() != null) {
			for (Line lineLoop : lines) {
				if (lineLoop.getDialog() != null && lineLoop.getDialog().equals(ct.getDialog())) {
					SipLogger.debug("Found Line : "+lineLoop.getLineNum());
					line = lineLoop;
					break;
				}
			}
		}

		try {
			if (line == null) {
				line = lines.get(0);
			}
			if (response.getStatusCode() == Response.OK) {
				if (cseq.getMethod().equals(Request.INVITE)) {
					if (line==null) {
						SipLogger.debug("No line handling this request, dropping!");
						return;
					}
				
					// The ACK uses the CSeq number of this 200, so it matches the INVITE that was
					// answered, including an INVITE re-sent with credentials.
					Request request = ct.getDialog().createAck(((CSeqHeader)response.getHeader(CSeqHeader.NAME)).getSeqNumber());
					SipLogger.debug("Sending ACK :: \n" + request.toString());
					// Check video required
					String videoRequired = getHeaderValue(response, "X-GroupVideo");
					boolean groupVideo = false;
					if (videoRequired != null) {
						groupVideo = videoRequired.equals("1");
					} else {
						groupVideo = false;
					}
					// This decides the flag reported with connected. It is true only when the
					// INVITE response carried X-GroupVideo: 1 and its SDP has no m=video line. For
					// example, header "1" with an SDP containing m=video reports false, while the
					// line's own video flag follows the SDP.
					String strSdp = new String(response.getRawContent());
					boolean answer = false;
					if (strSdp != null) {
						answer = strSdp.contains("m=video");
					}
					if (groupVideo && !answer) {
						groupVideo = true;
					} else {
						groupVideo = false;
					}
					line.setUseVideo(answer);
					// Media is set up from the answer SDP before the ACK is sent, and the listener
					// hears connected after both.
					line.createAudio(response);
					ct.getDialog().sendAck(request);
					if (listener != null) {
						listener.connected(this, line, groupVideo);
						
					}
				} else if (cseq.getMethod().equals(Request.CANCEL)) {
					// A 200 to a CANCEL while the dialog is CONFIRMED means the callee answered
					// before the CANCEL took effect. A BYE is therefore sent inside the dialog to
					// end the call that has already been set up.
					if (ct.getDialog().getState() == DialogState.CONFIRMED) {
						SipLogger.debug("Sending BYE -- cancel went in too late !!");
						Request byeRequest = ct.getDialog().createRequest(Request.BYE);
						ClientTransaction ctx = createClientTransaction(byeRequest);
						ct.getDialog().sendRequest(ctx);

					}
				} else if (cseq.getMethod().equals(Request.REGISTER)) {
						SipLogger.debug("Register OK!!");
						// A successful REGISTER marks the handler online, passes the body to
						// presence processing as a list of online users, and wakes threads waiting
						// on this object's monitor.
						setOnlineStatus(true);
						processPresenceResponse(response);
					

					synchronized (this) {
						notifyAll();
					}
				}  else if (cseq.getMethod().equals(Request.SUBSCRIBE)) {
					SipLogger.debug("Subscribe OK!!");
				}  else if (cseq.getMethod().equals(Request.OPTIONS)) {
					// While not yet initialized, a 200 to OPTIONS is a proxy-probe answer. After
					// initialization, answers to sendOptions are ignored here.
					if (!initialized) {
						processProbeResponse(response);
					}
				}  else if (cseq.getMethod().equals(Request.MESSAGE)) {
					SipLogger.debug("Message sent successful!");
					// Success is reported by Call-ID, so callers can match it with the id returned
					// from sendMessage. The sender value is the To display name and is null when
					// none was set.
					String callId = ((CallID)response.getHeader("Call-ID")).getCallId();
					SipLogger.debug("Message Response: " +  response.getStatusCode() + " callid:" + callId);
					if (listener != null) {
						ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
						String sender = null;
						if (toHeader != null && toHeader.getAddress() != null) {
							sender = toHeader.getAddress().getDisplayName();
						}
						listener.messageResponse(this, callId, response.getStatusCode(), sender);
					}
				}
				
			} else if (response.getStatusCode() == Response.SESSION_PROGRESS) {
				// Early media: the SDP of a 183 starts an RTP session that plays what the remote
				// side sends while capture sends silence.
				SipLogger.debug("Session Progress : Creating early media! (from Response.SESSION_PROGRESS)");
				line.createEarlyMediaAudio(response);
			} else if (response.getStatusCode() == Response.RINGING) {
				
				// Same early-media setup for 180, followed by the ringing callback.
				// createEarlyMediaAudio returns quietly when the 180 has no body.
				SipLogger.debug("Session Progress : Creating early media! (from Response.RINGING)");
					line.createEarlyMediaAudio(response);
					
				if (listener != null) {
					listener.ringing(this);
				}
			} else if (response.getStatusCode() == Response.UNAUTHORIZED
					&& (cseq.getMethod().equals(Request.INVITE) || cseq.getMethod().equals(Request.REGISTER))) {
				if (cseq.getMethod().equals(Request.INVITE) && line.isAuthRetry()) {
					SipLogger.debug("INVITE AUTHORIZATION failed!");
					line.setClientStatus(ST_IDLE);
					line.shutdownAudio();
					if (listener != null) {
						listener.hungUp(this, line, false);
						listener.connectionFailed(this, line, response.getStatusCode());
					}
				}  else if (cseq.getMethod().equals(Request.INVITE)) {
					URI requestUri = ct.getRequest().getRequestURI();
					// The retried INVITE is a new request within the same Call-ID, so its CSeq
					// must be higher. The counter moves, for example from 1 to 2, before
					// createInvite reads it.
					invco++;
					Request request = processResponseInviteAuthorization(
							response, requestUri, line);
					ClientTransaction ctx = createClientTransaction(request);
					ctx.sendRequest();
					// The line now tracks the new transaction, so getDialog, sendCancel and
					// timeout matching refer to the authenticated INVITE and no longer to the
					// challenged one.
					line.setInviteClientTransaction(ctx);
					SipLogger.debug("INVITE AUTHORIZATION sent:\n" + request);
				} else if (ct.getRequest().getHeader(Authorization.NAME) != null) {
					SipLogger.debug("REGISTER AUTHORIZATION failed!");
					setOnlineStatus(false);
				} else {
					URI requestUri = ct.getRequest().getRequestURI();
					regco++;
					Request request = processResponseAuthorization(response,
							requestUri);
					// createRegister adds no Expires header, so the original request's Expires is
					// copied to keep the same registration lifetime on the retry.
					request.setHeader(ct.getRequest().getHeader(ExpiresHeader.NAME));
					
					ClientTransaction ctx = createClientTransaction(request);
					ctx.sendRequest();
					SipLogger.debug("REGISTER AUTHORIZATION sent:\n" + request);
				}
			} else if (response.getStatusCode() == Response.PROXY_AUTHENTICATION_REQUIRED
					&& cseq.getMethod().equals(Request.INVITE)) {	
				URI requestUri = ct.getRequest().getRequestURI();
				invco++;
				Request request = processProxyAuthorization(response, requestUri, line);
				ClientTransaction ctx = createClientTransaction(request);
				ctx.sendRequest();
				line.setInviteClientTransaction(ctx);
				SipLogger.debug("INVITE AUTHORIZATION sent:\n" + request);
				
			} else {
				
				// Any INVITE answer of 300 or higher that the branches above did not handle frees
				// the line, stops its media and reports connectionFailed with the status code.
				if (cseq.getMethod().equals(Request.INVITE)
						&& response.getStatusCode() >= 300) {
					SipLogger.debug("INVITE failed!");
					
					if (line==null) {
						SipLogger.debug("No line handling this request, dropping!");
						return;
					}
					
					line.setClientStatus(ST_IDLE);
					line.shutdownAudio();
					if (listener != null) {
						listener.connectionFailed(this, line, response.getStatusCode());
					}
				}  else if (cseq.getMethod().equals(Request.MESSAGE)
						&& response.getStatusCode() >= 300) {
					SipLogger.debug("Message failed!");
					String callId = ((CallID)response.getHeader("Call-ID")).getCallId();
					SipLogger.debug("Message Response: " +  response.getStatusCode() + " callid:" + callId);
					if (listener != null) {
						ToHeader toHeader = (ToHeader) response.getHeader(ToHeader.NAME);
						String sender = null;
						if (toHeader != null && toHeader.getAddress() != null) {
							sender = toHeader.getAddress().getDisplayName();
						}
						listener.messageResponse(this, callId, response.getStatusCode(), sender);
					}
				}
			}

			
		} catch (Exception ex) {
			SipLogger.error("processResponse", ex);
		}
		
	}
	
	/**
	 * Takes the identity and proxy from the first OPTIONS answer. The From address of the response
	 * becomes fromNameAddress, and its host and port become the proxy. Setting initialized inside
	 * the synchronized block, after the second check, means a later probe answer finds it set and
	 * is ignored. notifyAll releases waitForInit.
	 */
	protected void processProbeResponse(Response response) {
		
		if (!initialized) {
			SipLogger.debug("Probe Response received!");
			synchronized (this) {
				fromNameAddress = (Address)((FromHeader)response.getHeader(FromHeader.NAME)).getAddress().clone();
				SipURI sipURI = (SipURI)fromNameAddress.getURI();
				sipProxy = sipURI.getHost();
				sipPort = sipURI.getPort();
				
				SipLogger.debug("Found Proxy : "+sipProxy+":"+sipPort);
				initialized = true;
				notifyAll();
			}
		}
	}

	/**
	 * Answers a 407 on an INVITE by building a fresh INVITE to the To user of the challenge, with
	 * the same Call-ID, and adding a Proxy-Authorization header computed with RFC 2617 digest. If
	 * something fails, it returns whatever was built: null when createInvite was not reached, or
	 * the INVITE without the header.
	 */
	public Request processProxyAuthorization(Response response, URI uri, Line line) {
		Request request = null;
		try {
			System.out.println("processProxyAuthorization()");

			ProxyAuthenticate proxyAuth = (ProxyAuthenticate) response.getHeader(ProxyAuthenticate.NAME);

			String schema = proxyAuth.getScheme();
			String nonce = proxyAuth.getNonce();
			String realm = proxyAuth.getRealm();
			// A challenge without an algorithm is answered as MD5.
			String algorithm = Tools.valueOrDefault(proxyAuth.getAlgorithm(), "MD5");

			System.out.println("Schema : "+schema);
			
			ProxyAuthorization authorization = (ProxyAuthorization) headerFactory.createProxyAuthorizationHeader(schema);

			authorization.setRealm(realm);
			authorization.setNonce(nonce);
			// This header writes the algorithm inside quotes, unlike the Authorization header
			// built for 401 challenges.
			authorization.setAlgorithm("\""+algorithm+"\"");
			authorization.setUsername(username);
			authorization.setURI(uri);

			DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();

			String callId = ((CallIdHeader) response
					.getHeader(CallIdHeader.NAME)).getCallId();

			// The new INVITE gets the CSeq from invco, which the caller has already raised, and a
			// new SDP offer from the line using its current video flag.
			request = createInvite(
					((SipURI)((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser(),
					callId,line, line.isUseVideo());
			String m_cnonce = null;
			// The cnonce and nonce count enter the digest and the header only when the challenge
			// offers qop auth or auth-int. Otherwise m_cnonce stays null and the digest is
			// computed without them.
			if (proxyAuth.getQop() != null && (proxyAuth.getQop().equalsIgnoreCase("auth") || proxyAuth.getQop().equalsIgnoreCase("auth-int"))) {
				m_cnonce = cnonce;
				authorization.setCNonce(cnonce);
				dam.setQpop(proxyAuth.getQop());
				String ncHex = Integer.toHexString(nonceCount);
				
				// Left-pads the hex nonce count to eight digits. For example count 1 gives
				// "00000001", and count 26 gives hex "1a" and then "0000001a".
				String padded = "00000000".substring(0, 8-ncHex.length()) + ncHex;
				dam.setNcvalue(padded);
				authorization.setNonceCount(nonceCount++);
				authorization.setQop(proxyAuth.getQop());
			}

			// The digest covers the method taken from the challenge's CSeq, which is INVITE here,
			// and the request URI of the challenged request. The credentials come from the fields
			// rather than from the new request.
			dam.initialize(realm, this.username, uri.toString(), nonce,
					password, ((CSeqHeader)response.getHeader(CSeqHeader.NAME)).getMethod(),
					m_cnonce, algorithm);
			
			String reply = dam.generateResponse();
			authorization.setResponse(reply);
			
			System.out.println("Proxy Response : "+authorization.getResponse());
			
			request.addHeader(authorization);

			return request;

		} catch (ParseException e) {
			SipLogger.error("processResponseAuthorization() ParseException:", e);
		} catch (Exception e) {
			SipLogger.error("processResponseAuthorization() Exception:", e);
		}
		
		return request;
	}
	
	/**
	 * Presence on a REGISTER 200 arrives in the response body, one user per line.
	 */
	protected void processPresenceResponse(final Response response) {
		processPresenceData(response.getRawContent());
	}
	
	/**
	 * Presence pushed by NOTIFY uses the same line-per-user body format as the REGISTER answer.
	 */
	protected void processPresenceRequest(final Request request) {
		processPresenceData(request.getRawContent());
	}
	/**
	 * Splits a body into lines using the platform default charset, because the reader is built
	 * without one. For example "alice\nbob\n" gives [alice, bob]. A read error stops early and
	 * returns the lines read so far. The local list hides the lines field only inside this method.
	 */
	protected LinkedList<String> getLineSeparatedContent(byte[] rawContent) {
		ByteArrayInputStream bais = new ByteArrayInputStream(rawContent);
		InputStreamReader isr = new InputStreamReader(bais);
		BufferedReader reader = new BufferedReader(isr);	
		LinkedList<String> lines = new LinkedList<String>();
		try {
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				}
				lines.add(line);
			}
		} catch (Exception ex) {
		
		}
		try {
			reader.close();
		} catch (IOException ioex) {}
		try {
			isr.close();
		} catch (IOException ioex) {}
		try {
			bais.close();
		} catch (IOException ioex) {}
		
		return lines;
	}
	
	/**
	 * A missing body still produces a callback with an empty list, so the listener can treat it as
	 * no one online.
	 */
	protected void processPresenceData(byte[] rawContent){
		if (rawContent == null) {
			if (listener != null) {
				listener.presence(new LinkedList<String>());
			}
			return;
		}
		
		LinkedList<String> onlineUsers = getLineSeparatedContent(rawContent);
		if (listener != null) {
			listener.presence(onlineUsers);
		}
	}
	
	/**
	 * Handles transaction timeouts. A timed-out INVITE of the first line frees that line and
	 * reports hungUp. A timed-out MESSAGE is reported as 408 by Call-ID. A timed-out REGISTER
	 * clears the pending flag, goes offline, signals fragmentation when only a provisional answer
	 * had arrived, and wakes waiters.
	 */
	@Override
	public void processTimeout(TimeoutEvent timeoutEvent) {
		SipLogger.debug("SipHandler:processTimeout()\n" + timeoutEvent + "\n-------- END OF TIMEOUT EVENT -----");
		
		if (timeoutEvent.getClientTransaction() != null) {
			
			Request req = timeoutEvent.getClientTransaction().getRequest();
			// Only the first line is checked
			Iterator<Line> lineIterator = lines.iterator();
			if (lineIterator.hasNext()) {
				Line firstLine = lineIterator.next();
				if (firstLine.getInviteClientTransaction() != null
						&& timeoutEvent.getClientTransaction().equals(
								firstLine.getInviteClientTransaction())) {
					
					firstLine.setClientStatus(ST_IDLE);
					firstLine.shutdownAudio();
					if (listener != null) {
						listener.hungUp(this, firstLine, false);
					}
				}
			}
			// The outer listener check already guards this block, so the inner one has no effect.
			if (req != null && req.getMethod().equals(Request.MESSAGE)) {
				if (listener != null) {
					String callId = ((CallID)req.getHeader("Call-ID")).getCallId();
					if (listener != null) {
						ToHeader toHeader = (ToHeader) req.getHeader(ToHeader.NAME);
						String sender = null;
						if (toHeader != null && toHeader.getAddress() != null) {
							sender = toHeader.getAddress().getDisplayName();
						}
						listener.messageResponse(this, callId, Response.REQUEST_TIMEOUT, sender);
					}
				}	
			}
			// The pending flag is cleared here as well as on termination, so waitForRegister does
			// not keep blocking after a REGISTER gets no final answer.
			if (req != null && req.getMethod().equals(Request.REGISTER)) {
				doRegisterTransaction = false;
				setOnlineStatus(false);

				try {
				ClientTransaction ct = timeoutEvent.getClientTransaction();
				if(ct instanceof SIPClientTransaction) {
					Response resp = ((SIPClientTransaction) ct).getLastResponse();
					// A last response below 200 means the server acknowledged the REGISTER only
					// provisionally before the timeout. This case is reported with
					// EVENT_OFFLINE_BY_PACKET_FRAGMENTATION. Any exception while reading it, such
					// as a null last response, is printed and ignored.
					if (resp.getStatusCode() < 200) {
						if (listener != null) {
							listener.onEvent(EVENT_OFFLINE_BY_PACKET_FRAGMENTATION, null);
						}
						SipLogger.error("Offline by packet fragmentation");
					}
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				synchronized (this) {
					notifyAll();
				}
			}
		}
		// Server-side timeout of the first line's incoming INVITE, for example when the INVITE was
		// answered but no ACK followed, frees the line and reports hungUp.
		if (timeoutEvent.getServerTransaction() != null) {
			// Only the first line is checked
			Iterator<Line> lineIterator = lines.iterator();
			if (lineIterator.hasNext()) {
				Line firstLine = lineIterator.next();
				if (firstLine.getInviteServerTransaction() != null
						&& timeoutEvent.getServerTransaction().equals(
								firstLine.getInviteServerTransaction())) {
					firstLine.setClientStatus(ST_IDLE);
					firstLine.shutdownAudio();
					if (listener != null) {
						listener.hungUp(this, firstLine, false);
					}
				}
			}
		}
		SipLogger.debug("Transaction Timeout");
	}
	
	public void sendCancel() {
		sendCancel(lines.get(0));
	}
	
	/**
	 * Ends a call in any phase. On an incoming call it sends a BYE once the dialog is CONFIRMED,
	 * or the stored DECLINE response while it is still ringing. On an outgoing call it sends a
	 * CANCEL while the dialog is EARLY, or a BYE when it is CONFIRMED or TERMINATED.
	 */
	public void sendCancel(Line l) {
		Request cancelRequest = null;

		try {
		SipLogger.debug("Hangup Call for Line : "+l.getLineNum()+" / Status : "+l.getClientStatus()+" / clientTransacion: "+l.getInviteClientTransaction()+" / serverTranscation: "+l.getInviteServerTransaction()+"/ rejectResponse: "+l.getRejectResponse());

		if (l.getClientStatus() == ST_IDLE) {
			SipLogger.debug("Status : ST_IDLE");
			// The finally block still runs after this return, so an idle line has its audio shut
			// down and its status set to idle again.
			return;
		}
		
		if (l.getClientStatus() == ST_SERVER) {
			if (l.getInviteServerTransaction() != null) {
				Dialog dialog = l.getDialog();
				SipLogger.debug("sendCancel() - serverTransaction -- dialogState: " + dialog.getState());
				if (dialog.getState() == DialogState.CONFIRMED) {
					Request request = dialog.createRequest(Request.BYE);
					ClientTransaction ct = createClientTransaction(request);
					SipLogger.debug("Server BYE:\n" + request);
					dialog.sendRequest(ct);
				} else {
					if (l.getRejectResponse() != null) {
						SipLogger.debug("sendCancel() - rejectResponse");
						l.getInviteServerTransaction().sendResponse(l.getRejectResponse());
					}
				}
			}
		}
		if (l.getClientStatus() == ST_CLIENT) {
			if (l.getInviteClientTransaction() != null) {
				SipLogger.debug("Client HangUp");
				Dialog dialog = l.getDialog();
				
				// Before any provisional response the stack may have no dialog or no state.
				// Defaulting to EARLY means a CANCEL is sent in that case.
				DialogState dialogState = DialogState.EARLY;
				
				if (dialog != null && dialog.getState() != null) {
					dialogState = dialog.getState();
					SipLogger.debug("DialogState : " + dialogState);
				} else {
					
					SipLogger.debug("Dialog / DialogState is null, set to Early!");
					
				}
				if (dialogState == DialogState.EARLY) {
					SipLogger.debug("Dialog State is EARLY, sending cancel");
					// The CANCEL is derived from the INVITE client transaction, so it carries that
					// request's URI, Call-ID and CSeq number as CANCEL requires.
					cancelRequest = l.getInviteClientTransaction().createCancel();
					ClientTransaction cancelClientTransaction = createClientTransaction(cancelRequest);
					SipLogger.debug("CANCEL:\n" + cancelRequest);
					cancelClientTransaction.sendRequest();
				} else if (dialogState == DialogState.CONFIRMED || dialogState == DialogState.TERMINATED) {
					Request request = dialog.createRequest(Request.BYE);
					ClientTransaction ct = createClientTransaction(request);
					SipLogger.debug("Client BYE:\n" + request);
					dialog.sendRequest(ct);		
				}
				
				}
			}
		} catch (Exception e) {
			SipLogger.error("sendCancel", e);
		} finally {
			
			// Audio is stopped and the line freed whether or not sending succeeded. A failed
			// CANCEL or BYE still leaves the line usable for the next call.
			l.shutdownAudio();
			l.setClientStatus(ST_IDLE);
		}
	}
	
	/**
	 * Ends every line that is not idle. Idle lines are skipped before sendCancel, which would
	 * otherwise repeat the audio shutdown on them.
	 */
	public void hangUp() {
		SipLogger.debug("HandUp()");
		for (Line l : lines) {
			if (l.getClientStatus() == ST_IDLE) {
				continue;
			}
			sendCancel(l);
		}
	}
	/**
	 * Same as sendCancel for the given line.
	 */
	public void hangUp(Line line) {
		sendCancel(line);
	}
	
	
	
	
	/**
	 * Builds a SUBSCRIBE addressed to this user at the proxy, with From and To both set to the
	 * handler's own address. The given Call-ID replaces the provider's new one unless it is blank,
	 * for example "  ". A null Call-ID makes trim throw. CSeq uses regco without raising it.
	 */
	public Request createSubscribe(String callId) throws ParseException, InvalidArgumentException  {
		

		FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);

		ToHeader toHeader =	headerFactory.createToHeader(fromNameAddress, null );

		// Here the recipient is specified as the application server
		SipURI requestURI = addressFactory.createSipURI(this.fromName, this.sipProxy+":"+this.sipPort);

		SipLogger.debug(String.format("SipHandler.createSubsribe() - am: %s, sipProvider: %s", addressManager, sipProvider));
		ListeningPoint point = sipProvider.getListeningPoint(transport);
		SipLogger.debug("SipHandler.createSubsribe() - listeningPoint: " + point);
		
		ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
		ViaHeader via = headerFactory.createViaHeader(
				addressManager.getHostAddress(), 
				point.getPort(), transport, null);
		
		// rport asks the server to send responses back to the source port the request came from,
		// which helps behind NAT.
		via.setRPort();
		viaHeaders.add(via);

		CallIdHeader callIdHeader;
		callIdHeader = sipProvider.getNewCallId();
		if (callId.trim().length() > 0) {
			callIdHeader.setCallId(callId);
		}
		CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.SUBSCRIBE);
		MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
		
		
		Request request = messageFactory.createRequest(requestURI, Request.SUBSCRIBE, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
		request.addHeader(this.contactHeader);
		return request;
	}
	
	/**
	 * Delegates with a null Call-ID, so the provider assigns a new one.
	 */
	public Request createMessage(String toUser, String message) throws ParseException, InvalidArgumentException 
	{
		return createMessage(toUser, message, null);
	}
	
	/**
	 * Builds a MESSAGE to toUser at the proxy. A user beginning with + also becomes the To display
	 * name, which is where processMessage on a receiving handler looks for a number. A given
	 * Call-ID that fails to parse falls back to a new one. CSeq uses msgco without raising it.
	 * Body, Content-Type and extra headers are left to the callers.
	 */
	public Request createMessage(String toUser, String message, String callId) throws ParseException, InvalidArgumentException 
	{
		FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);
		
		// To
		String fullproxy = sipProxy+":"+sipPort;
		SipURI requestURI = addressFactory.createSipURI(toUser, fullproxy);
		Address toAddress = addressFactory.createAddress(requestURI);
		// For example "+4930123" is written as both URI user and display name, while "bob" gets no
		// display name.
		if (toUser.startsWith("+")) {
			toAddress.setDisplayName(toUser);
		}
		ToHeader toHeader =	headerFactory.createToHeader(toAddress, null );

		// Via
		SipURI uri = addressFactory.createSipURI(toUser, sipProxy+":"+sipPort);
		ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
		ViaHeader via = headerFactory.createViaHeader(addressManager.getHostAddress(), sipProvider.getListeningPoint(transport).getPort(), transport, null);
		via.setRPort();
		viaHeaders.add(via);

		CallIdHeader callIdHeader = null;
		if (callId != null) {
			callIdHeader = new CallID();
			try {
				callIdHeader.setCallId(callId);
			}	catch (ParseException ex) {
				callIdHeader = sipProvider.getNewCallId();
			}
		}	else {
			callIdHeader = sipProvider.getNewCallId();
		}
		

		CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(msgco, Request.MESSAGE);
		MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);

		return messageFactory.createRequest(uri, Request.MESSAGE, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
		
	}
	
	/**
	 * Sends OPTIONS to one candidate proxy, with From built for that proxy. The local
	 * fromNameAddress hides the field, so the field is changed only when processProbeResponse
	 * accepts an answer. Failures are printed and logged, and the next proxy in ProbeManager's
	 * loop is still tried.
	 */
	public void probeProxy(String proxy) {
		try {
			SipLogger.debug("probeProxy: "+proxy);
			SipURI fromAddress = addressFactory.createSipURI(fromName, proxy);
			Address fromNameAddress = addressFactory.createAddress(fromAddress);
			fromNameAddress.setDisplayName(fromName);
			FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);
	
			ToHeader toHeader =	headerFactory.createToHeader(fromNameAddress, null );
	
			// Here the recipient is specified as the application server
			SipURI requestURI = addressFactory.createSipURI(this.fromName, proxy);
	
			ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
			ViaHeader via = headerFactory.createViaHeader(addressManager.getHostAddress(), sipProvider.getListeningPoint(transport).getPort(), transport, null);
			via.setRPort();
			viaHeaders.add(via);
	
			CallIdHeader callIdHeader;
			callIdHeader = sipProvider.getNewCallId();
			CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.OPTIONS);
			MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
			
			Request request = messageFactory.createRequest(requestURI, Request.OPTIONS, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
			request.addHeader(this.contactHeader);
	
			ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			
		} catch (Exception ex) {
			ex.printStackTrace();
			SipLogger.error("probeProxy", ex);
		}
	}

	/**
	 * OPTIONS equivalent of createSubscribe. The request goes to this user at the configured
	 * proxy, with the same blank-Call-ID rule and the regco CSeq.
	 */
	public Request createOptions(String callId) throws ParseException, InvalidArgumentException 
	{
		FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);
		
		ToHeader toHeader =	headerFactory.createToHeader(fromNameAddress, null );

		// Here the recipient is specified as the application server
		SipURI requestURI = addressFactory.createSipURI(this.fromName, this.sipProxy+":"+this.sipPort);

		ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
		ViaHeader via = headerFactory.createViaHeader(addressManager.getHostAddress(), sipProvider.getListeningPoint(transport).getPort(), transport, null);
		via.setRPort();
		viaHeaders.add(via);

		CallIdHeader callIdHeader;
		callIdHeader = sipProvider.getNewCallId();
		if (callId.trim().length() > 0) {
			callIdHeader.setCallId(callId);
		}
		CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.OPTIONS);
		MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
		
		Request request = messageFactory.createRequest(requestURI, Request.OPTIONS, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
		request.addHeader(this.contactHeader);
		return request;
	}
	
	
	
	/**
	 * Sends OPTIONS to the configured proxy and returns true once the transaction has been handed
	 * to the stack. Any build or send failure is logged and returns false. Answers reach
	 * processResponse and are acted on only while the handler is not initialized.
	 */
	public synchronized boolean sendOptions(int expires) {
		try {
			Request request = createOptions(new CallID().getCallId());

			ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();


			return true;
		} catch (Exception ex) {
			SipLogger.error("sendOptions", ex);
		}
		return false;
	}
	
	/**
	 * Subscribes with the given expiry and replaces any Event header with C2EVENTS. It returns the
	 * transaction's dialog so refreshSubscribe can renew within it, or null when building or
	 * sending failed.
	 */
	public synchronized Dialog sendSubscribe(int expires) {
		try {
			Request request = createSubscribe(new CallID().getCallId());
			ExpiresHeader expiresHeader = headerFactory.createExpiresHeader(expires);
			request.addHeader(expiresHeader);
			EventHeader eventHeader = headerFactory.createEventHeader("C2EVENTS");
			request.setHeader(eventHeader);	
			ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			SipLogger.debug("sendSubcribe:\n"+request);
			
			return ct.getDialog();
		} catch (Exception ex) {
			SipLogger.error("sendSubscribe", ex);
		}
		return null;
	}
	
	
	/**
	 * Renews a subscription by reusing the dialog's Call-ID and sending the request through the
	 * dialog, so the stack applies the dialog's route and tags. It returns false and logs when
	 * anything throws, including a null dialog.
	 */
	public synchronized boolean refreshSubscribe(int expires, Dialog dialog) {
		try {
			Request request = createSubscribe(dialog.getCallId().getCallId());
			ExpiresHeader expiresHeader = headerFactory.createExpiresHeader(expires);
			request.addHeader(expiresHeader);
			EventHeader eventHeader = headerFactory.createEventHeader("C2EVENTS");
			request.setHeader(eventHeader);	
			ClientTransaction ct = createClientTransaction(request);
			dialog.sendRequest(ct);
			SipLogger.debug("refreshSubscribe:\n"+request);
			
			return true;
		} catch (Exception ex) {
			SipLogger.error("sendSubscribe", ex);
		}
		return false;
	}
	
	
	/**
	 * Returns true when the full sendMessage returned a non-empty Call-ID, without verification,
	 * an explicit Call-ID or an RMKey.
	 */
	public synchronized boolean sendMessage(String groupCallId, String toUser, String callerId, String message) {
		
		String callId = sendMessage(groupCallId, toUser, callerId, message, false, false, null, null);
		return callId != null && !StringExtra.isNullOrEmpty(callId);
	}
	
	/**
	 * Sends a text message and returns its Call-ID, or null on failure; the result is reported
	 * later through messageResponse. X-SessionId is always added. X-Verify is "2" for strict and
	 * "1" otherwise, and only when verify is set. X-RMKey is added when non-empty, and X-CallerId
	 * when a caller id is given.
	 */
	public synchronized String sendMessage(String groupCallId, String toUser, String callerId, String message, boolean verify, boolean strictVerify, String callid, String rmKey) {
		String callId = null;
		
		try {

			Request request = createMessage(toUser, message, callid);

			request.addHeader(headerFactory.createHeader("X-SessionId", groupCallId));
			
			if (verify) {
				String verifyKey = strictVerify ? "2" : "1";
			    request.addHeader(headerFactory.createHeader("X-Verify", verifyKey));
			}
			if (!StringExtra.isNullOrEmpty(rmKey)) {
				request.addHeader(headerFactory.createHeader("X-RMKey", rmKey));
			}
			
			if (callerId != null && callerId.length() > 0) {
				String currentUsername = getContactUser();
				// Format "callerId;hash", where the hash is computed by MD5Crypt from the caller
				// id and the Contact user. The receiving getXCallerId keeps the part before the
				// first semicolon, for example "alice" from "alice;3f2a".
				String xCallerId = callerId + ";" + MD5Crypt.cryptUserAuth(callerId, currentUsername);
				SipLogger.debug(String.format("SiphHandler.sendMessage() - X-CallerId - callerid: %s, username: %s -> %s", callerId, currentUsername, xCallerId));
				request.addHeader(headerFactory.createHeader("X-CallerId", xCallerId));
			}
			
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			request.setContent(message.getBytes("UTF-8"), contentTypeHeader);
			
			ClientTransaction ct = createClientTransaction(request);
			// The Contact header is added after createClientTransaction, so addCommonHeaders has
			// already run on the request without it.
			request.addHeader(this.contactHeader);
			ct.sendRequest();
			
			callId = ((CallID)request.getHeader("Call-ID")).getCallId();
			SipLogger.debug("sendMessage callid:" + callId+"\nContent:\n"+request.toString());
			return callId;
		} catch (Exception ex) {
			SipLogger.error("sendMessage", ex);
		}
		return null;
	}
	
	/**
	 * User part of the Contact URI, which init sets to fromName. It is null before init.
	 */
	public String getContactUser() {
		if (contactHeader == null) {
			return null;
		}
		return ((SipURI)contactHeader.getAddress().getURI()).getUser();
	}
	
	/**
	 * Returns true when the push-type sendMessage produced a non-empty Call-ID.
	 */
	public synchronized boolean sendMessage(int pushType, String groupCallId, String toUser, String message) {
		String callId = sendMessage(pushType, groupCallId, toUser, message, false, false);
		return callId != null && !StringExtra.isNullOrEmpty(callId);
	}
	
	/**
	 * Variant that tags the message with X-PushType, given as a decimal number, for example 3
	 * gives "3". setHeader keeps a single copy of X-PushType and X-SessionId. It returns the
	 * Call-ID, or null on failure, and adds no Contact header.
	 */
	public synchronized String sendMessage(int pushType, String groupCallId, String toUser, String message, boolean verify, boolean strictVerify) {
		String callId = null;
		
		try {

			Request request = createMessage(toUser, message);


			request.setHeader(headerFactory.createHeader("X-PushType", "" + pushType));
			request.setHeader(headerFactory.createHeader("X-SessionId", groupCallId));
			
			if (verify) {
				String verifyKey = strictVerify ? "2" : "1";
			    request.addHeader(headerFactory.createHeader("X-Verify", verifyKey));
			}
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			request.setContent(message.getBytes("UTF-8"), contentTypeHeader);

			ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			callId = ((CallID)request.getHeader("Call-ID")).getCallId();
			SipLogger.debug("sendMessage callid:" + callId);
			return callId;
		} catch (Exception ex) {
			SipLogger.error("sendMessage", ex);
		}
		return null;
	}
	
	/**
	 * Answers a 401 on REGISTER by building a new REGISTER with the same Call-ID and adding an
	 * Authorization header computed with RFC 2617 digest from the WWW-Authenticate challenge. The
	 * caller has raised regco beforehand. On failure it returns whatever was built, possibly null.
	 */
	public Request processResponseAuthorization(Response response, URI uri) {
		Request request = null;
		try {
			SipLogger.debug("processResponseAuthorization()");

			WWWAuthenticate wwwAuth = (WWWAuthenticate) response.getHeader(WWWAuthenticate.NAME);

			String schema = wwwAuth.getScheme();
			String nonce = wwwAuth.getNonce();
			String realm = wwwAuth.getRealm();
			String algorithm = Tools.valueOrDefault(wwwAuth.getAlgorithm(), "MD5");

			SipLogger.debug("Schema : "+schema);
			
			Authorization authorization = (Authorization) headerFactory.createAuthorizationHeader(schema);

			authorization.setRealm(realm);
			authorization.setNonce(nonce);
			// Here the algorithm is written without quotes, and no opaque value is copied, unlike
			// the INVITE variant.
			authorization.setAlgorithm(algorithm);
			authorization.setUsername(username);
			authorization.setURI(uri);

			DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();

			String callId = ((CallIdHeader) response
					.getHeader(CallIdHeader.NAME)).getCallId();
			

			request = createRegister(callId);

			String m_cnonce = null;
			if (wwwAuth.getQop() != null && (wwwAuth.getQop().equalsIgnoreCase("auth") || wwwAuth.getQop().equalsIgnoreCase("auth-int"))) {
				m_cnonce = cnonce;
				authorization.setCNonce(cnonce);

				dam.setQpop(wwwAuth.getQop());
				String ncHex = Integer.toHexString(nonceCount);
				
				String padded = "00000000".substring(0, 8-ncHex.length()) + ncHex;
				dam.setNcvalue(padded);
				authorization.setNonceCount(nonceCount++);
				authorization.setQop(wwwAuth.getQop());
			}

			dam.initialize(realm, this.username, uri.toString(), nonce,
					password, ((CSeqHeader)response.getHeader(CSeqHeader.NAME)).getMethod(),
					m_cnonce, algorithm );
			
			String rsp = dam.generateResponse();
			
			SipLogger.debug("Proxy Response antes de modificarlo : "+authorization.getResponse());
			
			authorization.setResponse(rsp);
			request.addHeader(authorization);

			return request;

		} catch (ParseException e) {
			SipLogger.error("processResponseAuthorization() ParseException:", e);
		} catch (Exception e) {
			SipLogger.error("processResponseAuthorization() Exception:", e);
		}
		
		return request;
	}
	
	
	/**
	 * Answers a 401 on INVITE with a new INVITE to the To user, same Call-ID, and an Authorization
	 * header that also carries the challenge's opaque value. It marks the line with authRetry, so
	 * a second 401 on that line ends the call in processResponse.
	 */
	public Request processResponseInviteAuthorization(Response response, URI uri, Line line) {
		Request request = null;
		try {
			SipLogger.debug("processResponseInviteAuthorization()");

			WWWAuthenticate wwwAuth = (WWWAuthenticate) response.getHeader(WWWAuthenticate.NAME);

			String schema = wwwAuth.getScheme();
			String nonce = wwwAuth.getNonce();
			String realm = wwwAuth.getRealm();
			String algorithm = Tools.valueOrDefault(wwwAuth.getAlgorithm(), "MD5");

			SipLogger.debug("Schema : "+schema);
			
			Authorization authorization = (Authorization) headerFactory.createAuthorizationHeader(schema);

			authorization.setRealm(realm);
			authorization.setNonce(nonce);
			authorization.setAlgorithm(algorithm);
			authorization.setUsername(username);
			authorization.setURI(uri);
			
			if (wwwAuth.getOpaque() != null) {
				authorization.setOpaque(wwwAuth.getOpaque());
			}

			DigestClientAuthenticationMethod2617 dam = new DigestClientAuthenticationMethod2617();

			String callId = ((CallIdHeader) response
					.getHeader(CallIdHeader.NAME)).getCallId();
			// This local holds the callee's user part and hides the field. The digest below
			// deliberately uses this.username, the caller's credentials.
			String username = ((SipURI) ((ToHeader) response
					.getHeader(ToHeader.NAME)).getAddress().getURI()).getUser();

			request = createInvite(username, callId,line, line.isUseVideo());
			// Set before the digest is computed, so even if a later step throws, the line already
			// counts as retried.
			line.setAuthRetry(true);
			String m_cnonce = null;
			if (wwwAuth.getQop() != null && (wwwAuth.getQop().equalsIgnoreCase("auth") || wwwAuth.getQop().equalsIgnoreCase("auth-int"))) {
				m_cnonce = cnonce;
				authorization.setCNonce(cnonce);

				dam.setQpop(wwwAuth.getQop());
				String ncHex = Integer.toHexString(nonceCount);
				
				String padded = "00000000".substring(0, 8-ncHex.length()) + ncHex;
				dam.setNcvalue(padded);
				authorization.setNonceCount(nonceCount++);
				authorization.setQop(wwwAuth.getQop());
			}

			dam.initialize(realm, this.username, uri.toString(), nonce,
					password, ((CSeqHeader)response.getHeader(CSeqHeader.NAME)).getMethod(),
					m_cnonce, algorithm );
			
			String rsp = dam.generateResponse();
			
			SipLogger.debug("Proxy Response antes de modificarlo : "+authorization.getResponse());
			
			authorization.setResponse(rsp);
			request.addHeader(authorization);

			return request;

		} catch (ParseException e) {
			SipLogger.error("processResponseInviteAuthorization() ParseException:", e);
		} catch (Exception e) {
			SipLogger.error("processResponseInviteAuthorization() Exception:", e);
		}
		
		return request;
	}
	
	public Request createInvite(String invitedUser, String callId, Line line, boolean useVideo) throws ParseException, InvalidArgumentException
	{
		String fullproxy = sipProxy+":"+sipPort;
		SipURI requestURI;
		SipURI toAddressURI;
		
		int atIndex = invitedUser.indexOf("@");
		// The @ must be followed by at least one character, so "bob@" is treated as a plain user
		// name including the @.
		boolean userWithPublicDomain = atIndex >= 0 && atIndex < invitedUser.length() -1;
		if (userWithPublicDomain) {
			String username = invitedUser.substring(0, atIndex);
			String domain = invitedUser.substring(atIndex+1);
			toAddressURI = addressFactory.createSipURI(username, domain);
			requestURI = addressFactory.createSipURI(username, fullproxy);
		}
		else {
			toAddressURI = addressFactory.createSipURI(invitedUser, fullproxy);
			requestURI = addressFactory.createSipURI(invitedUser, fullproxy);
		}
		FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress,fromTag);
		Address toAddress = addressFactory.createAddress(toAddressURI);
		toAddress.setDisplayName(invitedUser);
		ToHeader toHeader =	headerFactory.createToHeader(toAddress, null );

		ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
		ViaHeader via = headerFactory.createViaHeader(addressManager.getHostAddress(), sipProvider.getListeningPoint(transport).getPort(), transport, null);
		via.setRPort();
		viaHeaders.add(via);

		ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");

		CallIdHeader callIdHeader;
		callIdHeader = sipProvider.getNewCallId();
		// A blank Call-ID keeps the provider's new one. Callers retrying after a challenge pass
		// the challenged call's id so the retry stays in the same call.
		if (callId.trim().length() > 0) {
			callIdHeader.setCallId(callId);
		}
		
		CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(invco, Request.INVITE);
		MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);

		Request request = messageFactory.createRequest(requestURI, Request.INVITE, callIdHeader, cSeqHeader, fromHeader, toHeader, viaHeaders, maxForwards);
		request.addHeader(this.contactHeader);

		LinkedList<String> userAgentTokens = new LinkedList<String>();
		userAgentTokens.add("FriendCallerAndroid");
		UserAgentHeader userAgentHeader = headerFactory.createUserAgentHeader(userAgentTokens);
		request.addHeader(userAgentHeader);

		// The offer includes video only when useVideo is true and hasVideo is above zero.
		SessionDescription sdp = line.getSDP(useVideo);
		request.setContent(sdp,contentTypeHeader);
		
		return request;
	}

	/**
	 * Payload types this agent supports, in order of preference. The order is used both for the
	 * offer's media formats and to sort the codecs accepted from a remote offer.
	 */
	protected abstract int[] getCodecs();
	
	/**
	 * Linear membership test of codec within codecs.
	 */
	protected boolean checkCodec(int codec, int[] codecs) {
		boolean found = false;
		
		for (int mc : codecs) {
			if (mc == codec) {
				found=true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * External address found by the address manager, or null when it is unknown or no manager
	 * exists yet.
	 */
	public String getExternalAddress() {
		
		if (addressManager != null) {
			return addressManager.getExternalHostAddress();
		}
			
		return null;
	}
	
	/**
	 * Hook returning the payload type used for telephone events in a remote offer. The base value
	 * 100 matches the rtpmap entry. getResponseSDP writes extra attributes when a subclass returns
	 * anything else.
	 */
	protected int getTelephoneEvent(SessionDescription sdp) {
		return 100;
	}
	
	/**
	 * Intersects the formats of the first media description in the remote SDP with getCodecs,
	 * keeping local preference order. For example a remote "8 0 101" against local {0, 8, 18}
	 * gives {0, 8}. A non-numeric format or a missing media line is caught, logged, and returns
	 * null, which getResponseSDP treats as no common codec.
	 */
	@SuppressWarnings("unchecked")
	protected int[] getResponseCodecs(SessionDescription sdp) {
		Vector<MediaDescription> mediaDescriptionCollection = null;
		ArrayList<Integer> arrList = new ArrayList<Integer>();
		int[] arrCopyCodecs = null;

		try {
			mediaDescriptionCollection = sdp.getMediaDescriptions(false);
			MediaDescription pMediaDescription = mediaDescriptionCollection
					.get(0);
			Vector<?> mediaFormats = pMediaDescription.getMedia().getMediaFormats(true);
			for (int i = 0; i < mediaFormats.size(); i++) {
				String mediaCodec = (String) mediaFormats.get(i);
				SipLogger.debug("Media Codec : " + mediaCodec);
				Integer iCodec = new Integer(mediaCodec);
				if (checkCodec(iCodec.intValue(), this.getCodecs())) {
					arrList.add(iCodec);
				}
			}

			arrCopyCodecs = new int[arrList.size()];
			int index = 0;
			for (int i = 0; i < this.getCodecs().length; i++) {
				Integer codecAux = new Integer(this.getCodecs()[i]);
				if (arrList.contains(codecAux)) {
					arrCopyCodecs[index++] = codecAux.intValue();
				}
			}

		} catch (Exception e) {
			SipLogger.error("getResponseCodecs", e);
			arrCopyCodecs = null;
		}
		return arrCopyCodecs;
	}
	
	/**
	 * Registers with normal presence, not the offline-presence type.
	 */
	public Request createRegister(String callId) throws InvalidArgumentException, ParseException {
		return createRegister(callId, false);
	}
	
	/**
	 * Builds a REGISTER for this user at the proxy, with From and To set to the own address and
	 * the regco CSeq. It adds X-OnlineStatus, X-Video, a one-shot X-RefreshPresence, and the
	 * Contact header. The caller adds Expires and any body.
	 */
	public Request createRegister(String callId, boolean OfflinePresenceType) throws ParseException, InvalidArgumentException {
		FromHeader fromHeader = headerFactory.createFromHeader(fromNameAddress, fromTag);

		ToHeader toHeader =	headerFactory.createToHeader(fromNameAddress, null );

		// Here the recipient is specified as the application server
		SipURI requestURI = addressFactory.createSipURI(this.fromName, this.sipProxy+":"+this.sipPort);
		
		ArrayList<ViaHeader> viaHeaders = new ArrayList<ViaHeader>();
		ViaHeader via = headerFactory.createViaHeader(addressManager.getHostAddress(), sipProvider.getListeningPoint(transport).getPort(), transport, null);
		via.setRPort();
		viaHeaders.add(via);
		
		CallIdHeader callIdHeader;
		callIdHeader = sipProvider.getNewCallId();
		if (callId.trim().length() > 0) {
			callIdHeader.setCallId(callId);
		}
		CSeqHeader cSeqHeader = headerFactory.createCSeqHeader(regco, Request.REGISTER);
		MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
		Request req = messageFactory.createRequest(requestURI, Request.REGISTER, callIdHeader, cSeqHeader, fromHeader, toHeader,viaHeaders, maxForwards);
		
		// These writes stay in the presenceStatus field. With hasVideo 1 and the offline type, the
		// field goes to 7 and then 9 and "9" is sent. With hasVideo 0, a later normal register
		// still sends 9 unless setPresenceStatus changes it.
		if(hasVideo() > 0) {
			presenceStatus = 7;
		}
		
		if(OfflinePresenceType) {
			presenceStatus = 9;
		}
		
		req.addHeader(headerFactory.createHeader("X-OnlineStatus", ""+presenceStatus));
		if (refreshPresence ) {
			refreshPresence = false;
			req.addHeader(headerFactory.createHeader("X-RefreshPresence", "1"));
		}
		req.addHeader(headerFactory.createHeader("X-Video",""+hasVideo()));
		
		
		
		req.addHeader(this.contactHeader);
		return req;
	}
	
	
	/**
	 * Registers for one hour as a normal, non-mobile client.
	 */
	public boolean register() {
		return register(3600, false);
	}
	
	/**
	 * Registers without a presence list in the body.
	 */
	public boolean register(int expires, boolean mobile) {
		return register(expires, null, mobile);
	}

	/**
	 * Sends REGISTER and returns true once the stack has it. The outcome arrives later through
	 * processResponse, where a 200 makes the handler online. It refuses and returns false before
	 * initialization. A presence list, if given, is sent as a plain-text body, one user per line.
	 */
	public boolean register(int expires, LinkedList<String> presence, boolean mobile) {
		try {
			SipLogger.debug("register(" + expires + ") - " + mobile);
			if (!isInitialized()) {
				SipLogger.debug("register(" + expires + ") failed - SipHandler is not initialized! Forgot waitForRegister()?");
				return false;
			}
			registerForPushCall = mobile;
			Request request = createRegister(new CallID().getCallId(), mobile);
	    	
			ExpiresHeader expiresHeader = headerFactory.createExpiresHeader(expires);
			request.addHeader(expiresHeader);
			request.addHeader(headerFactory.createHeader("X-Version", Integer.toString(getXVersion())));
			// Registrations longer than 5 seconds send getXOfflineStatus. The one-second
			// unregister in shutdown therefore sends "0".
			String status = expires > 5 ? "" + getXOfflineStatus() : "0";
			request.addHeader(headerFactory.createHeader("X-OfflineStatus", status));
			
			if (presence != null && presence.size() > 0) {
				// PrintWriter.println ends each entry with the platform line separator.
				// processPresenceData's reader on the other side accepts either line ending.
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				PrintWriter writer = new PrintWriter(bs);
				for (int i=0;i<presence.size();i++) {
					writer.println(presence.get(i));
				}
				writer.flush();
				writer.close();
				bs.close();
				request.setContent(bs, headerFactory.createContentTypeHeader("text", "plain"));
			}

			
			ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			
			SipLogger.debug("register sent:\n"+request);
			// The flag is set after sending, and waitForRegister uses it to wait for the answer. A
			// failure resets it and reports offline in the catch below.
			doRegisterTransaction = true;
			
			return true;
		} catch (Exception ex) {
			SipLogger.error("register()", ex);
			doRegisterTransaction = false;
			setOnlineStatus(false);
		}	
		return false;
	}
	
	/**
	 * Audio-only call to the given user.
	 */
	public void invite(String user) {
		invite(user, false);
	}
	
	/**
	 * Call without group video.
	 */
	public void invite(String user, boolean videoCall) {
		invite(user, videoCall, false);
	}
	
	/**
	 * Call without an explicit caller id.
	 */
	public void invite(String user, boolean videoCall, boolean groupVideo) {
		invite(user, null, videoCall, groupVideo);
	}
	
	/**
	 * Places an outgoing call on the first idle line. When all lines are busy it logs and returns
	 * without any callback. The line is switched to ST_CLIENT before the INVITE is sent, so
	 * processInvite and another invite skip it. On any failure the line is returned to idle.
	 */
	public void invite(String to, String callerId, boolean videoCall, boolean groupVideo) {
		Line l = null;
		try 
		{
			SipLogger.debug("invite("+to+") / caller-id: "+callerId);

			for (Line lineLoop : lines) {
				if (lineLoop.getClientStatus() == ST_IDLE) {
					l = lineLoop;
					break;
				}
			}
			if (l == null) {
				SipLogger.debug("All lines are busy!");
				return;
			}
			
			l.setUseVideo(videoCall);
			l.resetTelephoneEvent();
			
			l.setClientStatus(ST_CLIENT);
			SipLogger.debug("Using Line : " + l.getLineNum());
			
			// This overwrites whatever resetTelephoneEvent set, so outgoing calls use payload 100
			// for DTMF even if getDefaultTelephoneEvent is overridden.
			l._telephoneEvent = 100;
			
			Request request = createInvite(to, new CallID().getCallId(), l, l.useVideo);
			// X-GroupVideo is requested only for video calls that are also group calls.
			if (videoCall && groupVideo) {
				request.addHeader(headerFactory.createHeader("X-GroupVideo", "1"));
			}
			if (callerId != null && callerId.length() > 0) {
				// Same "callerId;hash" format as in sendMessage, but hashed with username instead
				// of the Contact user.
				String xCallerId = callerId + ";" + MD5Crypt.cryptUserAuth(callerId, username);
				SipLogger.debug(String.format("SiphHandler.invite() - X-CallerId - callerid: %s, username: %s -> %s", callerId, username, xCallerId));
				request.addHeader(headerFactory.createHeader("X-CallerId", xCallerId));
			}

			ClientTransaction ctx = createClientTransaction(request);
			ctx.sendRequest();
			// The GroupCall marker is read later by createAudio(Response) when the 200 arrives,
			// and decides between group video and one-to-one video.
			if (groupVideo) {
				HashMap<String, String> hash = new HashMap<String, String>();
				hash.put("GroupCall", "true");
				ctx.setApplicationData(hash);
			}

			l.setInviteClientTransaction(ctx);
			SipLogger.debug("invite sent:\n" + request);
			l.createPreInviteAudio();
		} 	catch (Exception ex) {
			ex.printStackTrace();
			SipLogger.error("invite()", ex);
			if (l != null) {	
				l.setClientStatus(ST_IDLE);
			}
		}	
	}
	
	/**
	 * Value set by setHasVideo, 1 by default.
	 */
	public int hasVideo() {
		return this.hasVideo;
	}
	
	/**
	 * Turns on video for the first line that is not idle. It logs and returns when every line is
	 * idle.
	 */
	public void startVideo() {
		try {
			SipLogger.debug("Starting video for connection!");
			Line l = null;
			for (Line lineLoop : lines) {
				if (lineLoop.getClientStatus() == ST_IDLE) {
					continue;
				}
				l=lineLoop;
				break;
			}
			if (l==null) {
				SipLogger.debug("No lines active!");
				return;
			}
			l.setUseVideo(true);
			l.startVideo();
		} catch (Exception ex) {
			SipLogger.error("startVideo()", ex);
		}
	}

	public void sendDTMF(int code) {
		sendDTMF(lines.get(0),code);
	}
	
	/**
	 * Delegates to the line, which ignores the tone when no RTP session is running.
	 */
	public void sendDTMF(Line line, int code) {
		line.sendDTMFTone(code);
	}
	
	public void sendBye() {
		sendBye(lines.get(0));
	}
	
	/**
	 * Ends an established call on the given line by sending a BYE on a new client transaction
	 * built from the dialog. Idle lines and lines without a dialog send nothing.
	 */
	public void sendBye(Line line) {
		try
		{
			if (line.getClientStatus() == ST_IDLE)
				return;

			Dialog dialog = line.getDialog();
			if (dialog == null) {
				SipLogger.debug("No Dialog found!");
				return;
			}

			Request request = dialog.createRequest(Request.BYE);

			ClientTransaction ctx = createClientTransaction(request);
			ctx.sendRequest();

			SipLogger.debug("BYE sent :\n" + request);
		} catch (Exception ex)	{
			SipLogger.error("sendBye()", ex);
		} finally {
			// The finally block runs for every path, including the early returns. Even an idle
			// line passing through here has its status reset and its audio shut down.
			line.setClientStatus(ST_IDLE);
			line.shutdownAudio();
		}
	}
	
	/**
	 * Waits up to timeout seconds for initialization and returns the final flag. The deadline is
	 * fixed once, for example 10 gives 10000 ms, and the remaining time is recomputed after each
	 * wake. notifyAll calls made for other reasons, such as register answers or ProbeManager's
	 * wake, therefore do not shorten the wait.
	 */
	public boolean waitForInit(int timeout) {
		synchronized (this) {
			try {
				long deadline = System.currentTimeMillis() + timeout * 1000L;
				while (!initialized) {
					long remaining = deadline - System.currentTimeMillis();
					if (remaining <= 0) {
						break;
					}
					wait(remaining);
				}
			} catch (InterruptedException e) {
			}
		}
		SipLogger.debug("Init done : "+initialized);
		return initialized;
	}
	
	/**
	 * Sets the flag without notifying waiters, so a thread in waitForInit notices only at its next
	 * wake or deadline.
	 */
	protected void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	/**
	 * Clears the flag without closing the stack. The next init rebuilds lines and headers and may
	 * reuse the stack's existing provider.
	 */
	public void invalidate() {
		initialized = false;
	}
	
	/**
	 * Builds the runtime: lines, SIP stack, provider with a UDP listening point, identity and
	 * Contact. It returns at once when already initialized. With a proxy list, completion waits
	 * for the first probe answer; otherwise it completes immediately and wakes waiters. Exceptions
	 * are logged and initialized stays false.
	 */
	public void init(boolean forceReset) {
		SipLogger.debug("Init SipHandler()");
		SipLogger.debug("Version : 1.7.1 Build 8");
			
		if (initialized) {
			SipLogger.debug("Already Initialized!");
			return;
		}
		
		// Lines are created first because Line reads the address manager's RTP port and the
		// stack's callbacks expect the list to exist.
		lines = new LinkedList<Line>();
		
		for (int i=0;i<numLines;i++) {
			Line newLine = createLine(this, i);
			lines.add(newLine);
			SipLogger.debug("*** Init Lines - added: " + this + " -> " + newLine);
		}
		
		sipStack = null;
		C2CallSipFactory fac = C2CallSipFactory.getInstance();
		fac.setPathName("gov_c2call.nist");
		
		SipLogger.debug("getFactory Instance!");
		Properties properties = new Properties();
		
		properties.setProperty("javax.sip.OUTBOUND_PROXY", sipProxy+":"+sipPort+"/"+transport );
		properties.setProperty("javax.sip.IP_ADDRESS", addressManager.getHostAddress());
		properties.setProperty("javax.sip.STACK_NAME", "actaisip" );
		
		
		properties.setProperty("gov_c2call.nist.javax.sip.MAX_MESSAGE_SIZE",
				"1048576");
		properties.setProperty("gov_c2call.nist.javax.sip.DEBUG_LOG",
				"actaisip-dbg.txt");
		properties.setProperty("gov_c2call.nist.javax.sip.SERVER_LOG",
				"actaisip-log.txt");
		properties.setProperty("gov_c2call.nist.javax.sip.TRACE_LEVEL", "NONE");
		properties.setProperty("gov_c2call.nist.javax.sip.CACHE_CLIENT_CONNECTIONS", "false");

		try {
			// forceReset calls resetFactory on the factory before the stack is requested.
			if (forceReset) {
				fac.resetFactory();
			}
			sipStack = fac.createSipStack(properties);
			
			SipLogger.debug("createSipStack "+sipStack);
		} catch (PeerUnavailableException e) {
			SipLogger.error("init", e);
			System.err.println(e.getMessage());
				
		}
		try {
			headerFactory = fac.createHeaderFactory();
			addressFactory = fac.createAddressFactory();
			messageFactory = fac.createMessageFactory();
			
			@SuppressWarnings("rawtypes")
			Iterator sipProviders = sipStack.getSipProviders();
			
			// The stack may already hold a provider from an earlier init. It is reused only if it
			// has a UDP listening point, and otherwise it is deleted so a new one is created
			// below.
			if (sipProviders.hasNext()) {
				SipProvider sp = (SipProvider)sipProviders.next();
				SipLogger.debug("Found Provider already available!");
				sipProvider = sp;
				udpListeningPoint = sipProvider.getListeningPoint("udp");
				if (udpListeningPoint != null) {
					SipLogger.debug("Using Listening Point : "+udpListeningPoint.getIPAddress()+" / " + udpListeningPoint.getPort());
				}
			}
			if (sipProvider != null) {
				if (udpListeningPoint == null) {
					sipStack.deleteSipProvider(sipProvider);
					sipProvider = null;
				}
			}
			
			if (sipProvider == null ) {
				
				udpListeningPoint = sipStack.createListeningPoint(
						addressManager.getHostAddress(), 
						addressManager.getLocalSipPort(), 
						"udp");
				
				sipProvider = sipStack.createSipProvider(udpListeningPoint);
				// This handler is added as listener only on a newly created provider. A reused
				// provider keeps the listeners it already has.
				sipProvider.addSipListener(this);
			}
			
			// URL-encoding makes the name usable as a URI user. For example "john doe" becomes
			// "john+doe" and "bob@host" becomes "bob%40host", whose display name is then set to
			// "bob" below.
			fromName = URLEncoder.encode(username, "UTF-8");
			
			String fullproxy = sipProxy+":"+sipPort;
			SipURI fromAddress = addressFactory.createSipURI(fromName, fullproxy);
			fromNameAddress = addressFactory.createAddress(fromAddress);
			fromNameAddress.setDisplayName(fromName);
			
			if (username.indexOf("@") != -1) {
				StringTokenizer st = new StringTokenizer(username, "@");
				fromNameAddress.setDisplayName(st.nextToken());
				SipLogger.debug("Using From : "+fromName+" / "+fullproxy);
			}
			
			// The Contact uses the local host address and the listening port, not the external
			// address, so reachability behind NAT relies on rport and the outbound proxy.
			SipURI contactURI = addressFactory.createSipURI(fromName, addressManager.getHostAddress());
			contactURI.setPort(sipProvider.getListeningPoint(transport).getPort());
			Address contactAddress = addressFactory.createAddress(contactURI);
			contactAddress.setDisplayName(fromName);
			contactHeader = headerFactory.createContactHeader(contactAddress);
			
			// With a proxy list, initialization is completed by processProbeResponse once any
			// probed proxy answers. Without one, it is marked done here and waiters are woken.
			if (proxyList != null) {
			 new Thread(new ProbeManager()).start();
			} else {
				initialized = true;
				synchronized (this) {
					notifyAll();
				}
			}
		} catch (PeerUnavailableException e) {
			SipLogger.error("init", e);
		} catch (Exception e) {
			SipLogger.error("Creating Listener Points", e);
		}
		
	}
	
	/**
	 * Hook for subclasses to supply their own Line type. It is called once per line number during
	 * init.
	 */
	protected Line createLine(SipHandler handler, int lineNum) {
		return new Line(handler, lineNum);
	}
	
	/**
	 * Accepts an incoming call on the first idle line, or answers 486 Busy Here when none is free.
	 * It sends 180 at once, prepares the 200 with an SDP answer and the DECLINE response for
	 * later, and reports ring to the listener. On failure the line goes back to idle.
	 */
	public void processInvite(Request request, ServerTransaction serverTransaction)
	{
		Line l = null;
		try 
		{
			SipLogger.debug("processInvite()");

			if (serverTransaction == null) {
				serverTransaction = sipProvider.getNewServerTransaction(request);
			}
			
			// Determine first free line
			l = null;
			for (Line lineLoop : lines) {
				if (lineLoop.getClientStatus() == ST_IDLE) {
					l = lineLoop;
					break;
				}
			}
			if (l == null) {
				SipLogger.debug("Response BUSY!");
				Response response = messageFactory.createResponse(Response.BUSY_HERE, request);
				response.addHeader(contactHeader);
				serverTransaction.sendResponse(response);
				return;
			}
			
			// The line is claimed before any response is sent, so a second INVITE arriving
			// meanwhile finds it busy.
			l.setClientStatus(ST_SERVER);
			
			Response response = messageFactory.createResponse(Response.RINGING, request);
			serverTransaction.sendResponse(response);
			
			
			// Two identical 200 responses are prepared; only okSecondResponse is stored on the
			// line for sendInviteOK.
			Response okResponse = messageFactory.createResponse(Response.OK, request);
			Response okSecondResponse = messageFactory.createResponse(Response.OK, request);
			
			// The first answer is audio-only and built from the offer. When the offer shares no
			// codec with getCodecs, a fresh local offer is used instead.
			SessionDescription sessionDescription = l.getResponseSDP(request,false);
			if (sessionDescription == null)
				sessionDescription = l.getSDP(false);
			
		
			response.addHeader(contactHeader);
			
			ToHeader toHeader = (ToHeader) okSecondResponse.getHeader(ToHeader.NAME);
			
			// The To tag is the handler-wide fromTag, so 200 responses for different incoming
			// calls on this handler carry the same tag.
			toHeader.setTag(fromTag);
			okSecondResponse.addHeader(contactHeader);
			
			String to = null;
			if (toHeader.getAddress() != null) {
				// The To display name is passed to ring as the called number, mirroring how
				// processMessage reads it.
				to = toHeader.getAddress().getDisplayName();			
			}
			
			toHeader = (ToHeader) okResponse.getHeader(ToHeader.NAME);
			toHeader.setTag(fromTag);
			okResponse.addHeader(contactHeader);
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
			
			okSecondResponse.setContent(sessionDescription, contentTypeHeader);
			okResponse.setContent(sessionDescription, contentTypeHeader);
			
			// Ahora hay que guardar la transaccion en la linea
			SipLogger.debug("*** Setting InviteServerTransaction: "+serverTransaction+" at line: "+l);
			// Storing the server transaction makes the line's getDialog return this call's dialog,
			// which processAck, processBye and processCancel match on.
			l.setInviteServerTransaction(serverTransaction);
			l.setOkResponse(okSecondResponse);
			Response rejectResponse = messageFactory.createResponse(Response.DECLINE, request);
			rejectResponse.addHeader(contactHeader);
			l.setRejectResponse(rejectResponse);

			
			if (listener != null) {
				// The caller shown to the listener is X-CallerId if present. Otherwise it is a
				// From display name beginning with +, or else the From user, or "unknown" when
				// there is no From header.
				String userId = getXCallerId(request);
				SipLogger.debug("SipHandler.processInvite() - X-CallerId: " + userId);
				if (StringExtra.isNullOrEmpty(userId)) {
					FromHeader fromHeader = (FromHeader) request.getHeader(FromHeader.NAME);
					userId = "unknown";
					if (fromHeader != null) {
						SipURI fromAddress = (SipURI)fromHeader.getAddress().getURI();
						userId = fromHeader.getAddress().getDisplayName();
						if (userId != null 	&& userId.startsWith("+")) {
							SipLogger.debug("SipHandler.processInvite() - this is a DID invite -> set 'from' to the display name: " + userId);
						} else {
							userId = Tools.valueOrEmpty(fromAddress.getUser());
							SipLogger.debug("SipHandler.processInvite() - this is a regular user invite -> set 'from' to the userid: " + userId);
						}
					}
				}
				String callId = ((CallID)request.getHeader("Call-ID")).getCallId();
				this.listener.ring(this, callId, l, userId, to);
			}
			
		} catch (Exception ex) {
			SipLogger.error("processInvite", ex);
			if (l != null) {
				l.setClientStatus(ST_IDLE);
			}
		}	
	}

	/**
	 * Returns the part before the first semicolon of X-CallerId, and only when at least two parts
	 * exist. For example "alice;3f2a" gives "alice", while "alice" alone or a missing header gives
	 * null.
	 */
	private String getXCallerId(Request request) {
		String callerId = null;
		String xCallerId = getHeaderValue(request, "X-CallerId");
		SipLogger.debug("SipHandler.getXCallerId() - X-CallerId: " + xCallerId);
		if (!StringExtra.isNullOrEmpty(xCallerId)) {
			String[] cs = xCallerId.split(";");
			if (cs.length >= 2) {
				callerId = cs[0];
			}
		}
		return callerId;
	}
	
	public boolean sendInviteOK() {
		return sendInviteOK(false);
	}
	
	public boolean sendInviteOK(boolean videoCall) {
		Line line = lines.get(0);
		return sendInviteOK(line, videoCall);
	}
	
	/**
	 * Accepts the call on the given line as audio-only.
	 */
	public boolean sendInviteOK(Line line) {
		return sendInviteOK(line, false);
	}
	
	/**
	 * Answers the stored incoming INVITE with the prepared 200 and starts media from the INVITE's
	 * SDP. It returns false when the line or its INVITE transaction is missing, or when sending
	 * throws. It also returns true without sending anything when the transaction is already
	 * COMPLETED.
	 */
	public boolean sendInviteOK(Line line, boolean videoCall) {
		try 
		{
			if (line == null || 	line.getInviteServerTransaction() == null) {
				SipLogger.debug("*** sendInviteOK() - line: " + line);
				if (line != null) {
					SipLogger.debug("*** sendInviteOK() - line: " + line.getInviteServerTransaction());
				}
				return false;
			}
			if (line.getInviteServerTransaction().getState() != TransactionState.COMPLETED) {
				
				// For a video answer the SDP is rebuilt with video allowed and replaces the stored
				// body. getResponseSDP still drops video when the offer had none. If building it
				// fails, the audio-only body is kept.
				if (videoCall) {
					
					SessionDescription sessionDescription = line.getResponseSDP(line.getInviteServerTransaction().getRequest(),true);
					
					try {
					ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("application", "sdp");
					 line.getOkResponse().setContent(sessionDescription, contentTypeHeader);
					} catch (Exception ex) {
						SipLogger.error("VideoResponse SDP", ex);
					}
				}
				
				SipLogger.debug("InviteOK : \n"+line.getOkResponse()+"\n----------\n");
				line.getInviteServerTransaction().sendResponse(line.getOkResponse());
				// Media starts from the INVITE's offer after the 200 has been sent.
				line.createAudio(line.getInviteServerTransaction().getRequest());
			}
		} 	catch (Exception ex)	{
			SipLogger.error("sendInviteOK", ex);
			return false;
		}
		return true;
	}

	public void sendRejectCall() 
	{
		sendRejectCall(lines.get(0));
	}
	
	/**
	 * Sends the prepared DECLINE unless the INVITE transaction is already COMPLETED. Line status
	 * is not changed here. Only SIP and argument exceptions are caught, so a line without an
	 * INVITE transaction throws a NullPointerException to the caller.
	 */
	public void sendRejectCall(Line line) 
	{
		try {
			if (line.getInviteServerTransaction().getState() != TransactionState.COMPLETED) {
			
				SipLogger.debug("RejectCall : \n"+line.getRejectResponse());
				line.getInviteServerTransaction().sendResponse(line.getRejectResponse());
				
			}
		} catch (SipException ex) {
			SipLogger.error("sendRejectCall", ex);
		} catch (InvalidArgumentException ex) {
			SipLogger.error("sendRejectCall", ex);
		}
	}
	
	/**
	 * Answers a test call, where CaptureTestCall and PlayTestCall work with the given streams
	 * instead of the sound device. The COMPLETED check and the caught exceptions match
	 * sendRejectCall.
	 */
	public void sendInviteOK(InputStream inTestCall, InputStream outTestCall, Line line) {
		try 
		{
			if (line.getInviteServerTransaction().getState() != TransactionState.COMPLETED) {
				SipLogger.debug("InviteOK : \n"+line.getOkResponse());
				line.getInviteServerTransaction().sendResponse(line.getOkResponse());
				
				line.createAudio(line.getInviteServerTransaction().getRequest(), inTestCall, outTestCall);
			}
		} catch (SipException ex) {
			SipLogger.error("sendInviteOK", ex);
		}	catch (InvalidArgumentException ex) {
			SipLogger.error("sendInviteOK", ex);
		}
	}
	
	/**
	 * I/O failures reported by the stack are only logged.
	 */
	@Override
	public void processIOException(IOExceptionEvent exceptionEvent)	{
		SipLogger.debug("IOException happened for " + exceptionEvent.getHost() + " port = " + exceptionEvent.getPort());
	}


	/**
	 * When a REGISTER transaction ends while still pending, for example after a non-200 final
	 * answer, the flag is cleared and waiters are woken so waitForRegister does not block
	 * indefinitely.
	 */
	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent) {
		SipLogger.debug("Transaction terminated event recieved");
		
		if (transactionTerminatedEvent.getClientTransaction() != null) {

			Request req = transactionTerminatedEvent.getClientTransaction().getRequest();
			if (req != null && req.getMethod().equals(Request.REGISTER)) {
				if (doRegisterTransaction) {
					doRegisterTransaction = false;
				
				
					synchronized (this) {
						notifyAll();
					}
				}
			}
		}

	}
	
	/**
	 * Frees the line whose dialog ended and reports hungUp if it was still busy. Lines already set
	 * to idle have null transactions, so their getDialog is null and they cannot match. This keeps
	 * BYE, CANCEL and sendCancel paths from reporting a second hangup.
	 */
	@Override
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent) {
		SipLogger.debug("dialogTerminatedEvent");
		
		Line l = null;
		for (Line line : lines) {
			if (line.getDialog() == null) {
				continue;
			}
			if (line.getDialog().equals(dialogTerminatedEvent.getDialog())) {
				SipLogger.debug("Found Line : "+line.getLineNum());
				l=line;
			}
		}
		if (l != null) {
			if (l.getClientStatus() != ST_IDLE) {
				l.setClientStatus(ST_IDLE);
				l.shutdownAudio();
				if (listener != null) {
					listener.hungUp(this, l, false);
				}
			}
		}
	}

	/**
	 * Written under this object's monitor, while most callbacks read the field without it.
	 */
	public void setSipListener(SipListener sipListener) {
		synchronized (this) {
			this.listener = sipListener;
		}
	}
	
	public SipListener getSipListener() {
		synchronized (this) {
			return this.listener;
		}
	}
	/**
	 * Delayed shutdown: after timer seconds it calls shutdown, unless stopProcessing was called or
	 * references is not zero by then.
	 */
	public class ShutdownHandler implements Runnable {
		
		protected int timer = 15;
		protected boolean active = true;
		
		public ShutdownHandler(int timer) {
			this.timer = timer;
		}
		

		@Override
		public void run() {
			SipLogger.debug("ShutdownHandler : Preparing shutdown in "+timer+"s");
			long currentTime=System.currentTimeMillis();
			long diff=0;
			
			synchronized (this) {
				while (true) {
					// Remaining time is recomputed after each wake. For example, with a 15 s timer
					// and a wake at 4 s, it waits 11000 ms more, so interrupts and notifies only
					// end the wait early through the active flag.
					long w = (timer * 1000L) - diff;
					if ( w > 0) {
						try {
							wait( w );
						} catch (InterruptedException ex) {
							SipLogger.debug("Timer Interuppted!");
						}
					}
					diff = System.currentTimeMillis() - currentTime;
					if (!active) 
						break;
					
					if (diff >= (timer * 1000L)) {
						break;
					}
				}
			}
			// The handler is shut down only if no references remain at expiry, and the count is
			// not checked again later.
			if (active) {
				if (references == 0) {
					SipHandler.this.shutdown();
				}
			}
			else {
				SipLogger.debug("ShutdownHandler : shutdown aborted");
			}
		}
		
		/**
		 * The flag is cleared before notifying, so the woken run loop sees it and exits with the
		 * abort message instead of shutting down.
		 */
		public void stopProcessing() {
			active = false;
			synchronized (this) {
				notifyAll();
			}
		}
	}
	
	public void shutdownAudio() {
		lines.get(0).shutdownAudio();
	}
	
	/**
	 * Unregisters with a one-second REGISTER, stops media on every line, and detaches the
	 * listening point, provider and listener. Each step is in its own try, so one failure does not
	 * skip the rest. It then clears initialized and resets the factory in finally. The lines list
	 * is kept until the next init replaces it.
	 */
	public void shutdown() {
				
		try {

		SipLogger.debug("shutdown()");
	
		try {
			// register refuses when not initialized, so a second shutdown sends no REGISTER. The
			// one-second expiry also makes X-OfflineStatus "0".
			register(1, registerForPushCall);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

		if (lines != null) {
			for (Line line : lines) {
				try {
				line.shutdownAudio();
				} catch (Exception ex) {}
				
			}
		}
		try {sipProvider.removeListeningPoint(udpListeningPoint);} catch (Exception ex) {}
		try {sipStack.deleteListeningPoint(udpListeningPoint);} catch (Exception ex) {}
		try {sipProvider.removeSipListener(this);} catch (Exception ex) {}
		try {sipStack.deleteSipProvider(sipProvider);} catch (Exception ex) {}
		
		initialized = false;
		
	
		} 	catch (Exception ex) {
			SipLogger.error("shutdown", ex);
		} finally  {
		
		C2CallSipFactory.getInstance().resetFactory();
		}
	}
	
	/**
	 * Returns the first port in [start, start+range) that can be bound on the address, trying
	 * every step-th port, or -1 when none binds. For example start 5000, range 10, step 2 tries
	 * 5000, 5002 and so on up to 5008. The probe socket is closed before the port is returned.
	 */
	public int getFreePort(InetAddress address, int start, int range, int step) {
		
		DatagramSocket socket = null;
		int testport = start;
		for (int i=testport;i<start + range;i+=step) {
			try {
				testport = i;
				socket = new DatagramSocket(testport, address);
				socket.close();
				return i;
			} catch (SocketException ex) {
				if (socket != null) {
					if (!socket.isClosed()) {
						socket.close();
					}
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * One call slot. It holds the INVITE transaction for its direction, the prepared 200 and
	 * DECLINE responses, the RTP session with its capture and play workers, its RTP port, and its
	 * UPnP mapping state. As an inner class it reads the handler's address manager, rtpmap,
	 * listener, hasVideo and UPnP fields.
	 */
	public class Line implements SessionListener {
		
		protected SipHandler sipHandler = null;
		protected ClientTransaction inviteClientTransaction;
		protected ServerTransaction inviteServerTransaction;
		/**
		 * Written only through setClientStatus elsewhere in this class, which also clears
		 * transactions that do not fit the new state.
		 */
		protected int clientStatus = ST_IDLE;
		/**
		 * 200 response prepared by processInvite and sent by sendInviteOK. Its SDP body may be
		 * replaced for video answers.
		 */
		protected Response okResponse = null;
		protected Response rejectResponse = null;
		protected int lineNum = 0;

		/**
		 * Replaced every time media is set up, and null when no media is running. natCheck checks
		 * it before probing the port.
		 */
		protected RTPSession rtpSession = null;
		
		/**
		 * Workers currently attached to rtpSession. shutdownAudio stops them and sets them to
		 * null.
		 */
		protected Capture capture = null;
		protected Play play = null;
		/**
		 * Workers supplied through setters ahead of a call. The next createAudio uses them instead
		 * of creating new ones, and a full shutdownAudio discards them.
		 */
		protected Capture captureObject = null;
		protected Play playerObject = null;
		
		/**
		 * A string literal, so every Line instance locks the same object when creating a session
		 * or checking NAT.
		 */
		protected String audioSemaphore = "sem";
		
		/**
		 * Overwritten in the constructor. This initial value is never seen by callers.
		 */
		protected int rtpPort = 5050;
		/**
		 * Zero means no mapping. Otherwise getAudioPort advertises this port in SDP instead of
		 * rtpPort.
		 */
		protected int rtpNatPort = 0;
		protected boolean upnpPortMapping = false;
		
		/**
		 * True while early media from createAudioForSessionProgress is running muted.
		 * createAudio(Request) then only unmutes instead of building a new session.
		 */
		protected boolean sessionProgressActive = false;
		
		/**
		 * Capture and play threads for this line are started in this group.
		 */
		protected ThreadGroup lineThreads = null;
		
		/**
		 * True after an INVITE was re-sent with Authorization. processResponse then treats a
		 * further 401 as failure. ST_IDLE and ST_CLIENT reset it.
		 */
		protected boolean authRetry = false;
		
		/**
		 * Current DTMF sender for this line. It is replaced when it refuses a new tone.
		 */
		private ToneEventTimer toneEventTimer = null;
		
		protected boolean useVideo = false;
		
		/**
		 * Whether the last offer parsed by getResponseSDP contained a video media line.
		 */
		private boolean incomingVideoCall = false;
		
		/**
		 * Payload type used for DTMF events. The value 100 matches the rtpmap entry "100
		 * telephone-event/8000". getResponseSDP updates it from the remote offer.
		 */
		private int _telephoneEvent = 100;
		
		
		public Line(SipHandler sipHandler, int lineNum) {
			SipLogger.debug("Creating Line : "+lineNum);
			this.sipHandler = sipHandler;
			this.lineNum = lineNum;
			this.lineThreads = new ThreadGroup("Line-"+lineNum);
			
			rtpPort = addressManager.localRtpPort + lineNum * 4;

			SipLogger.debug("Line "+lineNum+" using rtpPort : "+rtpPort);
		}
		
		/**
		 * Resets DTMF to getDefaultTelephoneEvent, 100 unless a subclass overrides it.
		 */
		public void resetTelephoneEvent() {
			_telephoneEvent = getDefaultTelephoneEvent();
		}
		protected int getDefaultTelephoneEvent() {
			return 100;
		}
		
	
		/**
		 * Without a running RTP session the tone is ignored. An existing timer is offered the tone
		 * first. When there is none, or addEvent returns false, a new ToneEventTimer is created
		 * with 500 and started on its own thread.
		 */
		public synchronized void sendDTMFTone(int code) {
			if (rtpSession != null) {
				
				if (toneEventTimer == null || !toneEventTimer.addEvent(code)) {
					toneEventTimer = new ToneEventTimer(rtpSession, _telephoneEvent, 500);
					
					new Thread(toneEventTimer).start();
				}
			}
		}
		

		
		public int getTelephoneEvent() {
			return _telephoneEvent;
		}
		
		/**
		 * The port is probed only while no RTP session exists, so a running call's socket is not
		 * disturbed. The resulting external port, or 0, feeds getAudioPort.
		 */
		public void natCheck(String host, int port) {
			if (host == null) {
				return;
			}
			
			if (rtpSession == null) {
				synchronized (audioSemaphore) {
					rtpNatPort = addressManager.natCheck(rtpPort);
				}	
			}
		}
		
		/**
		 * Returns true when any media description has type video, ignoring case. It returns false
		 * for an SDP without media, or when parsing throws.
		 */
		protected boolean isVideo(SessionDescription description) {
			
			try {
				
				@SuppressWarnings("unchecked")
				Vector<MediaDescription> descriptions = description.getMediaDescriptions(false);
				
				if (descriptions == null || descriptions.size() == 0) {
					return false;
				}
				
				for (MediaDescription mDesc : descriptions) {
					if (mDesc.getMedia() != null && mDesc.getMedia().getMediaType() != null) {
						if (mDesc.getMedia().getMediaType().equalsIgnoreCase("video")) {
							SipLogger.debug("Found Video in request!");
							return true;
						}
					}
				}
				
			} catch (Exception ex) {
				SipLogger.error("isVideo",  ex);
			}	
			return false;			
		}
		
		/**
		 * Builds the local SDP offer. A UPnP mapping is created first so the advertised port can
		 * use it. The address is the external one when known, otherwise local. The audio line
		 * lists getCodecs with an rtpmap for each plus codec-specific fmtp and ptime attributes,
		 * and an optional video line is added. It returns null if anything throws.
		 */
		protected SessionDescription getSDP(boolean videoCall) {
			try {
				
				createPortMapping();
				
				int myPort = getAudioPort();
				
				SipLogger.d("SipHandler.getSDP() - host: %s, externalHost: %s", addressManager.getHostAddress(), addressManager.getExternalHostAddress());
				
				String address = addressManager.getHostAddress();
				
				if (addressManager.getExternalHostAddress() != null) {
					address = addressManager.getExternalHostAddress();
				}
	
				SdpFactory pSdpFactory = SdpFactory.getInstance();
				SessionDescription pSessionDescription = pSdpFactory
						.createSessionDescription();

				// Session id and version are both the current millisecond clock, so each offer
				// gets a new origin.
				pSessionDescription.setOrigin(
						pSdpFactory.createOrigin(
								"Telnevex", 
								System.currentTimeMillis(), 
								System.currentTimeMillis(), 
								"IN", 
								"IP4", 
								address));
				
				pSessionDescription.setSessionName(pSdpFactory.createSessionName("SipApplet"));

				/***
				 * Audio Media : A Media instance shall have a mediatype, a port,
				 * a transport protocol and media formats (typically RTP
				 * Payloads)
				 ***/
				Vector<MediaDescription> mediaDescriptions = new Vector<MediaDescription>();

				MediaDescription mediaDescription = pSdpFactory.createMediaDescription(
						"audio", 
						myPort, 
						1, 
						"RTP/AVP", 
						getCodecs());
				
				mediaDescriptions.add(mediaDescription);

				pSessionDescription.setMediaDescriptions(mediaDescriptions);
				
				
				
				mediaDescription.setConnection(pSdpFactory.createConnection(address));

				AttributeField mimeType = null;
				// getCodecs is called again for every index, so a subclass should return the same
				// array contents on each call while the SDP is built.
				for (int i = 0; i < getCodecs().length; i++) {
					mimeType = new AttributeField();
					mimeType.setName("rtpmap");
					mimeType.setValue(rtpmap.get("" + getCodecs()[i]));
					mediaDescription.addAttribute(mimeType);
					
					if (getCodecs()[i] == 97) {
					
						mimeType = new AttributeField();
						mimeType.setName("fmtp");
						mimeType.setValue("97 mode=4;mode=any");
						mediaDescription.addAttribute(mimeType);
						
					}
					if (getCodecs()[i] == 98) {
						mimeType = new AttributeField();
						mimeType.setName("fmtp");
						mimeType.setValue("98 mode=20");
						mediaDescription.addAttribute(mimeType);
					}
					
					if (getCodecs()[i] == 18) {
						mimeType = new AttributeField();
						mimeType.setName("fmtp");
						mimeType.setValue("18 annexb=yes");
						mediaDescription.addAttribute(mimeType);
					}
					// Payloads 0 and 8 get a 20 ms ptime attribute; the other codecs get none
					// here.
					if (getCodecs()[i] == 0 || getCodecs()[i] == 8) {
						mimeType = new AttributeField();
						mimeType.setName("ptime");
						mimeType.setValue("20");
						mediaDescription.addAttribute(mimeType);
						
					}
				}
				
				// Video shares the audio port, lists payloads 99 and 111 with their rtpmap
				// entries, and carries maxrres when set. It needs both the call's request and
				// hasVideo above zero.
				if (videoCall && hasVideo > 0) {
					MediaDescription videoDescription = pSdpFactory.createMediaDescription(
							"video", 
							myPort, 
							1, 
							"RTP/AVP", 
							new int[] { 99, 111 });
					mediaDescriptions.add(videoDescription);
				
					mimeType = new AttributeField();
					mimeType.setName("rtpmap");
					mimeType.setValue(rtpmap.get("99"));
					videoDescription.addAttribute(mimeType);
					
					if (maxReceiveRes != null) {
						mimeType = new AttributeField();
						mimeType.setName("maxrres");
						mimeType.setValue(maxReceiveRes);
						videoDescription.addAttribute(mimeType);
					}
					
					mimeType = new AttributeField();
					mimeType.setName("rtpmap");
					mimeType.setValue(rtpmap.get("111"));
					videoDescription.addAttribute(mimeType);
				}
			

				AttributeField attr = new AttributeField();
				attr.setName("silenceSupp");
				attr.setValue("off - - - -");
				
				AttributeField ptime = new AttributeField();
				ptime.setName("ptime");
				ptime.setValue("20"); 

				AttributeField sendrecv = new AttributeField();
				sendrecv.setName("sendrecv");
	
				AttributeField direction = new AttributeField();
				direction.setName("direction");
				direction.setValue("active");


				return pSessionDescription;
			} catch (Exception ex) {
				SipLogger.error("getSDP", ex);
			}
			return null;
		}
		
		/**
		 * NAT port when one is known, else the line's own port. For example rtpPort 7078 with
		 * rtpNatPort 0 gives 7078. After a successful UPnP mapping rtpNatPort equals rtpPort,
		 * while a NAT check may give a different external port.
		 */
		protected int getAudioPort() {
			int myPort = rtpPort;
			if (rtpNatPort != 0) {
				myPort = rtpNatPort;
			}
			return myPort;
		}
		
		/**
		 * Builds the SDP answer to an offer. A video request is dropped when the offer has no
		 * video. Codecs are the ordered intersection from getResponseSDP's caller, and DTMF uses
		 * the payload type from getTelephoneEvent. It returns null when no codec matches or
		 * anything throws, and processInvite then falls back to a plain offer.
		 */
		protected SessionDescription getResponseSDP(Request request, boolean videoRequired) {
			
			SipLogger.debug("SipHandler.Line.getResponseSDP( )");
			try {
				
				createPortMapping();
				
				int myPort = getAudioPort();
				
				String address = addressManager.getHostAddress();
				
				if (addressManager.getExternalHostAddress() != null) {
					address = addressManager.getExternalHostAddress();
				}
				
				SdpFactory pSdpFactory = SdpFactory.getInstance();
				SessionDescription oldSessionDescription = pSdpFactory.createSessionDescription(new String(request.getRawContent()));
				
				// Stored on the line, so isIncomingVideoCall reports what the caller offered even
				// when the answer leaves video out.
				this.incomingVideoCall = isVideo(oldSessionDescription);
				if (videoRequired && !incomingVideoCall) {
					videoRequired = false;
				}
				
				int[] arrCopyCodecs = getResponseCodecs(oldSessionDescription); 
				
				this._telephoneEvent = SipHandler.this.getTelephoneEvent(oldSessionDescription);
				SipLogger.d("Line.getResponseSDP() - telephone-event : %d", this._telephoneEvent);
				
				
				if (arrCopyCodecs == null || arrCopyCodecs.length == 0) {
					SipLogger.debug("No matching Codecs found");
					return null;
				}
	
				SessionDescription pSessionDescription = pSdpFactory.createSessionDescription();

				pSessionDescription.setOrigin(
						pSdpFactory.createOrigin(
								"Telnevex", 
								System.currentTimeMillis(), 
								System.currentTimeMillis(), 
								"IN", 
								"IP4", 
								address));
				
				pSessionDescription.setSessionName(pSdpFactory.createSessionName("SipApplet"));
				
				/***
				 * Audio Media : A Media instance shall have a mediatype, a port,
				 * a transport protocol and media formats (typically RTP
				 * Payloads)
				 ***/
				Vector<MediaDescription> mediaDescriptions = new Vector<MediaDescription>();
				
				
				MediaDescription mediaDescription = pSdpFactory.createMediaDescription(
						"audio", 
						myPort, 
						1, 
						"RTP/AVP", 
						arrCopyCodecs);
				
				mediaDescriptions.add(mediaDescription);
	
				pSessionDescription.setMediaDescriptions(mediaDescriptions);
				
		
				mediaDescription.setConnection(pSdpFactory.createConnection(address));

				
				AttributeField attributeField = null;
				for (int code : arrCopyCodecs) {
					// A DTMF payload other than 100 has no rtpmap entry, so rtpmap, fmtp "0-15"
					// and sendrecv attributes are written directly. For example, payload 101 in
					// the common codecs gives "101 telephone-event/8000" and "101 0-15".
					boolean nonStandardTelephoneEvent = (_telephoneEvent != 100 && code ==  _telephoneEvent);
					
					SipLogger.d("Line.getResponseSDP() - rcodec : %d, nonStandardTelephoneEvent: %b", code, nonStandardTelephoneEvent);
					
					if (nonStandardTelephoneEvent) {
						SipLogger.d("SipHandler.getResponseSDP() - add non-standard telephone event: %d", this._telephoneEvent);
						attributeField = new AttributeField();
						attributeField.setName("rtpmap");
						attributeField.setValue(this._telephoneEvent + " telephone-event/8000");
						mediaDescription.addAttribute(attributeField);
						attributeField = new AttributeField();
						attributeField.setName("fmtp");
						attributeField.setValue(this._telephoneEvent + " 0-15");
						mediaDescription.addAttribute(attributeField);
						attributeField = new AttributeField();
						attributeField.setName("sendrecv");
						mediaDescription.addAttribute(attributeField);
					} else {
						attributeField = new AttributeField();
						attributeField.setName("rtpmap");
						attributeField.setValue(rtpmap.get("" + code));
						mediaDescription.addAttribute(attributeField);
					}
					
					if (code == 97) {
						attributeField = new AttributeField();
						attributeField.setName("fmtp");
						attributeField.setValue("97 mode=4;mode=any");
						mediaDescription.addAttribute(attributeField);
					}
					if (code == 98) {
						attributeField = new AttributeField();
						attributeField.setName("fmtp");
						attributeField.setValue("98 mode=20");
						mediaDescription.addAttribute(attributeField);
					}
				
					// 18=18 G729/8000
					if (code == 18) {
						attributeField = new AttributeField();
						attributeField.setName("fmtp");
						attributeField.setValue("18 annexb=yes");
						mediaDescription.addAttribute(attributeField);
					}
					
				}
				
				// Same video description as the offer, with payloads 99 and 111 on the audio port,
				// added only when video survives the check above.
				if (videoRequired && hasVideo > 0) {
					MediaDescription videoDescription = pSdpFactory.createMediaDescription(
							"video", 
							myPort, 
							1, 
							"RTP/AVP", 
							new int[] { 99, 111 });
					mediaDescriptions.add(videoDescription);
				
					attributeField = new AttributeField();
					attributeField.setName("rtpmap");
					attributeField.setValue(rtpmap.get("99"));
					videoDescription.addAttribute(attributeField);
					
					if (maxReceiveRes != null) {
						attributeField = new AttributeField();
						attributeField.setName("maxrres");
						attributeField.setValue(maxReceiveRes);
						videoDescription.addAttribute(attributeField);		
					}
					
					attributeField = new AttributeField();
					attributeField.setName("rtpmap");
					attributeField.setValue(rtpmap.get("111"));
					videoDescription.addAttribute(attributeField);
				}
				
				
				attributeField = new AttributeField();
				attributeField.setName("silenceSupp");
				attributeField.setValue("off - - - -");
				
				
				
				attributeField = new AttributeField();
				attributeField.setName("ptime");
				attributeField.setValue("20");

				attributeField = new AttributeField();
				attributeField.setName("sendrecv");
	
				attributeField = new AttributeField();
				attributeField.setName("direction");
				attributeField.setValue("active");
			
				return pSessionDescription;
			} catch (Exception ex) {
				SipLogger.error("getResponseSDP", ex);
			}
			return null;
		}
		
		/**
		 * Requests a UDP mapping of rtpPort to the same external port, at most once until
		 * deletePortMapping. Only on success does rtpNatPort become rtpPort, so SDP keeps using
		 * the local or NAT-check port when the router refuses.
		 */
		protected void createPortMapping() {
			if (useUPNP && upnpDevice != null) {
				if (!upnpPortMapping) {
					SipLogger.debug("Create PortMapping for Port : "+rtpPort);
					upnpPortMapping = UPNPCommands.addPortMapping(
							upnpDevice, rtpPort, rtpPort, 
							addressManager.getHostAddress(), null, "UDP");
					if (upnpPortMapping) {
						rtpNatPort = rtpPort;
					}
				}
			}	
		}
		
		/**
		 * Removes the mapping and resets the NAT port, so the next SDP uses rtpPort or a new
		 * NAT-check result. A full shutdownAudio calls it.
		 */
		protected void deletePortMapping() {
			if (useUPNP && upnpDevice != null) {
				if (upnpPortMapping) {
					SipLogger.debug("Delete PortMapping for Port : "+rtpPort);
					UPNPCommands.deletePortMapping(upnpDevice, rtpPort, "UDP");
					
					rtpNatPort = 0;
					upnpPortMapping = false;
				}
			}	
		}
		
		
		/**
		 * Starts early media with capture and play both muted, then sets sessionProgressActive so
		 * the following createAudio(Request) only unmutes them. It uses the first media
		 * description, takes its first format as payload type, and logs any failure.
		 */
		@SuppressWarnings("unchecked")
		protected void createAudioForSessionProgress(Request requestContainingSdp) {
			SipLogger.debug("Create Audio for SessionProgress");
			SdpFactory pSdpFactory = SdpFactory.getInstance();

			try {
				byte[] rawSdp = requestContainingSdp.getRawContent();
				SessionDescription pSessionDescription = pSdpFactory
						.createSessionDescription(new String(rawSdp));

				
				// The session is created under the shared lock, the same one natCheck uses, so a
				// NAT probe does not run while the port is being taken.
				synchronized (audioSemaphore) {
					rtpSession = new RTPSession(addressManager.getHostAddress(),rtpPort);
					rtpSession.addSessionListener(this);
					rtpSession.setSdp(pSessionDescription);
				}
				
				Vector<MediaDescription> mediaDescriptions = pSessionDescription.getMediaDescriptions(false);
				MediaDescription pMediaDescription = mediaDescriptions.get(0);
				String rtpAddress;
				if (pMediaDescription.getConnection() != null) {
					rtpAddress = pMediaDescription.getConnection().getAddress();
				} else {
					rtpAddress = pSessionDescription.getConnection().getAddress();
				}
				int port = pMediaDescription.getMedia().getMediaPort();

				ListIterator listViaHeaders = requestContainingSdp
						.getHeaders(ViaHeader.NAME);
				if (listViaHeaders != null) {
					while (listViaHeaders.hasNext()) {
						ViaHeader via = (ViaHeader) listViaHeaders.next();
						if (rtpAddress.equals(via.getHost())) {
							if (via.getReceived() != null) {
								SipLogger.debug("Found Via : "+via.toString());
								rtpAddress = via.getReceived();
								break;
							}
						}
					}
				}

				
				
				
				SipLogger.debug("RTP Receiver Address : " + rtpAddress + ":" + port);

				// The first listed format becomes the send payload type, for example 8 when the
				// offer lists "8 0 101".
				String mediaCodec = (String) pMediaDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : " + mediaCodec);
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));

				SipLogger.debug("AudioProperties : "+audioProperties);
	

				new AudioControl().setMinLevel(0.5f);
				capture = new CaptureAudioV2(rtpSession);
				capture.setSilence(true);
				capture.setAudioProperties(audioProperties);
				new Thread(this.lineThreads, capture).start();

				play = new PlayAudioV2(rtpSession);
				play.setSilence(true);
				play.setAudioProperties(audioProperties);
				new Thread(this.lineThreads, play).start();
				
				rtpSession.startSession();
				
				sessionProgressActive = true;
				
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}
		
		
		/**
		 * Starts media for an accepted call from the SDP in the request. If early media is already
		 * running, it only unmutes capture and play. Otherwise it builds a new session on rtpPort
		 * and uses any preset capture or player object instead of creating new workers. Failures
		 * are logged.
		 */
		@SuppressWarnings("unchecked")
		protected void createAudio(Request requestContainingSdp) {
			SipLogger.debug("Create Audio");
			if (sessionProgressActive) {
				SipLogger.debug("Session already active, switching Audio ON!");
				if (capture != null) {
					capture.setSilence(false);
				}
				if (play != null) {
					play.setSilence(false);
				}
			} else {
				SdpFactory pSdpFactory = SdpFactory.getInstance();
	
				try {
					byte[] rawSdp = requestContainingSdp.getRawContent();
					SessionDescription pSessionDescription = pSdpFactory
							.createSessionDescription(new String(rawSdp));
	
					
					synchronized (audioSemaphore) {
						rtpSession = new RTPSession(addressManager.getHostAddress(),rtpPort);
						rtpSession.addSessionListener(this);
						rtpSession.setSdp(pSessionDescription);
					}
					
					Vector<MediaDescription> mediaDescriptions = pSessionDescription.getMediaDescriptions(false);
					MediaDescription pMediaDescription = mediaDescriptions.get(0);
					String rtpAddress;
					if (pMediaDescription.getConnection() != null) {
						rtpAddress = pMediaDescription.getConnection().getAddress();
					} else {
						rtpAddress = pSessionDescription.getConnection().getAddress();
					}
					int port = pMediaDescription.getMedia().getMediaPort();
	
					ListIterator listViaHeaders = requestContainingSdp
							.getHeaders(ViaHeader.NAME);
					if (listViaHeaders != null) {
						while (listViaHeaders.hasNext()) {
							ViaHeader via = (ViaHeader) listViaHeaders.next();
							if (rtpAddress.equals(via.getHost())) {
								if (via.getReceived() != null) {
									SipLogger.debug("Found Via : "+via.toString());
									rtpAddress = via.getReceived();
									break;
								}
							}
						}
					}
	
					
					
					
					SipLogger.debug("RTP Receiver Address : " + rtpAddress + ":" + port);
	
					String mediaCodec = (String) pMediaDescription.getMedia().getMediaFormats(true).get(0);
					SipLogger.debug("Media Codec : " + mediaCodec);
					rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
	
					SipLogger.debug("AudioProperties : "+audioProperties);
		
	
					new AudioControl().setMinLevel(0.5f);
					// A preset capture object is used once and cleared. The preset player is kept,
					// so it is reused until a full shutdownAudio.
					if (captureObject != null) {
						capture = captureObject;
						captureObject = null;
						capture.setRtpSession(rtpSession);
					} else {
						capture = new CaptureAudioV2(rtpSession);

					}
						
					capture.setAudioProperties(audioProperties);
					new Thread(this.lineThreads, capture).start();
					
					if (playerObject != null) {
						play = playerObject;
						play.setRtpSession(rtpSession);
					} else {		
						play = new PlayAudioV2(rtpSession);
					}
					
					play.setAudioProperties(audioProperties);
					new Thread(this.lineThreads, play).start();
					
					rtpSession.startSession();
					
				} catch (Exception e) {
					SipLogger.error("createAudio", e);
				}
			}
		}
		
		/**
		 * Test-call media. CaptureTestCall reads and writes the given streams, and PlayTestCall is
		 * linked to it. No audio properties are applied.
		 */
		@SuppressWarnings("unchecked")
		protected void createAudio(Request request, InputStream in, InputStream out) {
			SipLogger.debug("Create Audio");
			SdpFactory pSdpFactory = SdpFactory.getInstance();

			try {
				byte[] rawSdp = request.getRawContent();
				SessionDescription pSessionDescription = pSdpFactory
						.createSessionDescription(new String(rawSdp));

				synchronized (audioSemaphore) {
					rtpSession = new RTPSession(addressManager.getHostAddress(),rtpPort);
					rtpSession.addSessionListener(this);
					rtpSession.setSdp(pSessionDescription);
				}
				Vector<MediaDescription> mediaDescriptions = pSessionDescription.getMediaDescriptions(false);
				MediaDescription pMediaDescription = mediaDescriptions.get(0);
				String rtpAddress;
				
				if (pMediaDescription.getConnection() != null) {
					rtpAddress = pMediaDescription.getConnection().getAddress();
				} else {
					rtpAddress = pSessionDescription.getConnection().getAddress();
				}
				
				
				int port = pMediaDescription.getMedia().getMediaPort();

				ListIterator listViaHeaders = request
						.getHeaders(ViaHeader.NAME);
				if (listViaHeaders != null) {
					while (listViaHeaders.hasNext()) {
						ViaHeader via = (ViaHeader) listViaHeaders.next();
						if (rtpAddress.equals(via.getHost())) {
							if (via.getReceived() != null) {
								SipLogger.debug("Found Via : "+via.toString());
								rtpAddress = via.getReceived();
								break;
							}
						}
					}
				}

				
				
				
				SipLogger.debug("RTP Receiver Address : " + rtpAddress + ":" + port);
				String mediaCodec = (String) pMediaDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : " + mediaCodec);
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));

				
				capture = new CaptureTestCall(rtpSession, in, out);
				new Thread(this.lineThreads, capture).start();
				
				// The player needs the capture object of the test call, which assumes capture was
				// created on the line above as a CaptureTestCall.
				play = new PlayTestCall(rtpSession);
				((PlayTestCall) play).setCaptureTestCall(((CaptureTestCall) capture));
				
				new Thread(this.lineThreads, play).start();
				rtpSession.startSession();

			}
			catch (Exception ex)	{
				SipLogger.error("createAudio", ex);
			}
		}
		
		/**
		 * Hook run after an INVITE is sent. The base version only logs.
		 */
		protected void createPreInviteAudio() {
			SipLogger.debug("Create Player before Invite!");
		}
		
		/**
		 * Starts media from a 180 or 183 body. A session already running is restarted with
		 * shutdownAudio(false), which keeps preset workers and the UPnP mapping. Capture sends
		 * silence while the remote audio plays, and a response without a body is ignored.
		 */
		@SuppressWarnings("unchecked")
		protected void createEarlyMediaAudio(Response response) {
			SipLogger.debug("Create createEarlyMediaAudio");
			SdpFactory pSdpFactory = SdpFactory.getInstance();

			try {
				byte[] rawSdp = response.getRawContent();
				if (rawSdp == null) {
					SipLogger.debug("No SDP Information!");
					return;
				}

				if (rtpSession != null) {
					SipLogger.debug("Restarting RTP Session with new parameters!");
					shutdownAudio(false);
				}

				SessionDescription pSessionDescription = pSdpFactory
						.createSessionDescription(new String(rawSdp));

				Vector<MediaDescription> mediaDescriptions = pSessionDescription.getMediaDescriptions(false);
				MediaDescription pMediaDescription = mediaDescriptions.get(0);
				String rtpAddress;
				if (pMediaDescription.getConnection() != null) {
					rtpAddress = pMediaDescription.getConnection().getAddress();
				} else {
					rtpAddress = pSessionDescription.getConnection().getAddress();
				}
				
				int port = pMediaDescription.getMedia().getMediaPort();

				ListIterator listViaHeaders = response
						.getHeaders(ViaHeader.NAME);
				if (listViaHeaders != null) {
					while (listViaHeaders.hasNext()) {
						ViaHeader via = (ViaHeader) listViaHeaders.next();
						if (rtpAddress.equals(via.getHost())) {
							if (via.getReceived() != null) {
								SipLogger.debug("Found Via : "+via.toString());
								rtpAddress = via.getReceived();
								break;
							}
						}
					}
				}

				
				
				
				SipLogger.debug("RTP Receiver Address : " + rtpAddress + ":" + port);
				String mediaCodec = (String) pMediaDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : " + mediaCodec);

				// The new session is created only after the SDP has been parsed, so a parse
				// failure leaves rtpSession null after the restart.
				synchronized (audioSemaphore) {
					rtpSession = new RTPSession(addressManager.getHostAddress(),rtpPort);
					rtpSession.addSessionListener(this);
				}
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
				rtpSession.setSdp(pSessionDescription);
					
				rtpSession.startSession();

				SipLogger.debug("AudioProperties : "+audioProperties);
	

				new AudioControl().setMinLevel(0.5f);
				capture = new CaptureSilence(rtpSession);
				capture.setAudioProperties(audioProperties);
				new Thread(this.lineThreads, capture).start();
				// The preset player is reused here without being cleared, so the
				// createAudio(Response) that follows the 200 can take it again.
				if (playerObject != null) {
					play = playerObject;
					play.setRtpSession(rtpSession);
				} else {		
					play = new PlayAudioV2(rtpSession);
				}
				
				play.setAudioProperties(audioProperties);
				new Thread(this.lineThreads, play).start();	
					
			} catch (Exception ex) {
				SipLogger.error("createAudio", ex);
			}
		}
		
		/**
		 * Starts full media from the 200 answer to an outgoing INVITE and replaces any early-media
		 * session. Preset capture and player objects are used once and cleared. If the line is a
		 * video call, video starts as group video when the INVITE transaction carries the
		 * GroupCall marker, and one-to-one otherwise.
		 */
		@SuppressWarnings("unchecked")
		protected void createAudio(Response resp) {
			SipLogger.debug("Create Audio");
			SdpFactory pSdpFactory = SdpFactory.getInstance();

			try {
				byte[] rawSdp = resp.getRawContent();
				if (rawSdp == null) {
					SipLogger.debug("No SDP Information!");
					return;
				}

				if (rtpSession != null) {
					SipLogger.debug("Restarting RTP Session with new parameters!");
					shutdownAudio(false);
				}

				SessionDescription pSessionDescription = pSdpFactory
						.createSessionDescription(new String(rawSdp));

				Vector<MediaDescription> mediaDescriptions = pSessionDescription.getMediaDescriptions(false);
				MediaDescription pMediaDescription = mediaDescriptions.get(0);
				String rtpAddress;
				if (pMediaDescription.getConnection() != null) {
					rtpAddress = pMediaDescription.getConnection().getAddress();
				} else {
					rtpAddress = pSessionDescription.getConnection().getAddress();
				}
				
				int port = pMediaDescription.getMedia().getMediaPort();

				ListIterator listViaHeaders = resp
						.getHeaders(ViaHeader.NAME);
				if (listViaHeaders != null) {
					while (listViaHeaders.hasNext()) {
						ViaHeader via = (ViaHeader) listViaHeaders.next();
						if (rtpAddress.equals(via.getHost())) {
							if (via.getReceived() != null) {
								SipLogger.debug("Found Via : "+via.toString());
								rtpAddress = via.getReceived();
								break;
							}
						}
					}
				}

				
				
				
				SipLogger.debug("RTP Receiver Address : " + rtpAddress + ":" + port);
				String mediaCodec = (String) pMediaDescription.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : " + mediaCodec);

				synchronized (audioSemaphore) {
					rtpSession = new RTPSession(addressManager.getHostAddress(),rtpPort);
					rtpSession.addSessionListener(this);
				}
				rtpSession.setPayloadType(Integer.parseInt(mediaCodec));
				rtpSession.setSdp(pSessionDescription);
					
				rtpSession.startSession();

				SipLogger.debug("AudioProperties : "+audioProperties);
	

				new AudioControl().setMinLevel(0.5f);
				

				if (captureObject != null) {
					capture = captureObject;
					captureObject = null;
					capture.setRtpSession(rtpSession);
				} else {
					capture = new CaptureAudioV2(rtpSession);
				}
				
				
				capture.setAudioProperties(audioProperties);
				new Thread(this.lineThreads, capture).start();
				if (playerObject != null) {
					play = playerObject;
					playerObject = null;
					play.setRtpSession(rtpSession);
				} else {		
					play = new PlayAudioV2(rtpSession);
				}
				
				play.setAudioProperties(audioProperties);
				new Thread(this.lineThreads, play).start();
				if (useVideo) {
					
					
					// inviteClientTransaction is the transaction invite stored, so the marker set
					// there after sending is visible here.
					HashMap<String, String> app = ((HashMap<String, String>)inviteClientTransaction.getApplicationData());
					if (app != null && app.get("GroupCall") != null) {
						rtpSession.startGroupVideo();
					} else {
						rtpSession.startVideo();
					}
				}
				
			} catch (Exception ex) {
				SipLogger.error("createAudio", ex);
			}
		}
		
	
		/**
		 * Full shutdown: also discards preset workers and removes the UPnP mapping.
		 */
		public void shutdownAudio() {
			shutdownAudio(true);
		}
		
		/**
		 * Stops capture, play and the RTP session and clears sessionProgressActive. A partial
		 * shutdown (full false) keeps preset workers and the port mapping for a restart. The early
		 * return inside try still runs finally, which handles the full case.
		 */
		public void shutdownAudio(boolean full) {
			
			SipLogger.debug("Shutdown Audio!");
			sessionProgressActive = false;
			
			try	{
				if (capture != null) {
					capture.stopProcessing();
					capture = null;
				}
				if (play != null) {
					play.stopProcessing();
					play = null;
				}
				if (rtpSession != null) {
					rtpSession.stopSession();
					
					rtpSession = null;
				}
				if (!full) {
					return;
				}
			} catch (Exception ex) {
				SipLogger.error("shutDownAudio", ex);
			} finally {
				if (full) {
					captureObject = null;
					playerObject = null;
					deletePortMapping();
				}
			}
		}

		/**
		 * True when the given transaction is this line's outgoing INVITE transaction.
		 */
		public boolean isClientTransaction(ClientTransaction clientTransaction) {
			if (inviteClientTransaction != null && clientTransaction.equals(inviteClientTransaction))
				return true;
			return false;
		}
	
		/**
		 * True when the given transaction is this line's incoming INVITE transaction.
		 */
		public boolean isServerTransaction(ServerTransaction serverTransaction) {
			if (inviteServerTransaction != null && serverTransaction.equals(inviteServerTransaction))
				return true;
			return false;
		}
		
		public int getClientStatus() {
			return clientStatus;
		}
		/**
		 * Idle clears both transactions and authRetry, client clears the server transaction and
		 * authRetry, and server clears the client transaction. After idle, getDialog returns null,
		 * so termination handlers no longer match this line.
		 */
		public void setClientStatus(int clientStatus) {
			this.clientStatus = clientStatus;
			if (clientStatus == ST_IDLE) {
				inviteServerTransaction = null;
				inviteClientTransaction = null;
				authRetry = false;
			}
			if (clientStatus == ST_CLIENT) {
				inviteServerTransaction = null;
				authRetry = false;
			}
			if (clientStatus == ST_SERVER) {
				inviteClientTransaction = null;
			}
		}
		public ClientTransaction getInviteClientTransaction() {
			return inviteClientTransaction;
		}
		public void setInviteClientTransaction(ClientTransaction inviteClientTransaction) {
			this.inviteClientTransaction = inviteClientTransaction;
		}
		public ServerTransaction getInviteServerTransaction() {
			return inviteServerTransaction;
		}
		public void setInviteServerTransaction(ServerTransaction inviteServerTransaction) {
			this.inviteServerTransaction = inviteServerTransaction;
		}
		public Response getOkResponse() {
			return okResponse;
		}
		
		
		public void setOkResponse(Response okResponse) {
			this.okResponse = okResponse;
		}

		/**
		 * Prefers the outgoing INVITE's dialog, then the incoming one, and returns null on an idle
		 * line.
		 */
		public Dialog getDialog() {
			if (inviteClientTransaction != null) {
				return inviteClientTransaction.getDialog();
			}
			if (inviteServerTransaction != null) {	
				return inviteServerTransaction.getDialog();
			}	
			return null;
		}	

		/**
		 * Called by the RTP layer on a connection error. It ends the SIP call, stops media and
		 * reports hungUp. sendCancel has already stopped audio in its finally block, so the second
		 * shutdown finds nothing running.
		 */
		@Override
		public void connectionErrorEvent() {
			SipLogger.debug("SipHandler:connectionErrorEvent()");
			sendCancel(this);
			shutdownAudio();
			if (listener != null) {
				listener.hungUp(sipHandler, this, false);
			}
		}
		/**
		 * Same handling as connectionErrorEvent when the RTP layer reports that the connection
		 * ended.
		 */
		@Override
		public void connectionTerminatedEvent() {
			SipLogger.debug("SipHandler:connectionTerminatedEvent()");
			sendCancel(this);
			shutdownAudio();
			if (listener != null) {
				listener.hungUp(sipHandler, this, false);
			}
		}

		public int getLineNum() {
			return lineNum;
		}

		/**
		 * Adds UPnP details to the RTP layer's call info and forwards it as STYPE_CALLINFO. It
		 * does nothing when there is no listener or the call is not confirmed. The device count is
		 * included whether or not UPnP is in use.
		 */
		@Override
		public void connectionStatusInfo(Properties prop) {
			if (listener == null) {
				return;
			}
			if (isConnected()) {
				if (useUPNP && upnpDevice != null) {
					prop.setProperty("USEUPNP", "TRUE");
					prop.setProperty("UPNP_DEVICE", upnpDevice.getDeviceName());
					prop.setProperty("UPNP_VENDOR", upnpDevice.getVendor());
					prop.setProperty("UPNP_MODEL", upnpDevice.getModel());
					prop.setProperty("UPNP_USN", upnpDevice.getUsn());
					prop.setProperty("UPNP_SERVER", upnpDevice.getServer());
					prop.setProperty("UPNP_TYPE", upnpDevice.getDeviceType());
					prop.setProperty("UPNP_URL", upnpDevice.getLocationUrl());		
					prop.setProperty("UPNP_NUMDEVICES", ""+upnpClient.numDevices());
				} else {
					prop.setProperty("USEUPNP", "FALSE");
					prop.setProperty("UPNP_NUMDEVICES", ""+upnpClient.numDevices());
				}
				listener.notifyStatusChange(STYPE_CALLINFO, prop);
			}
			
		}

		/**
		 * True when either INVITE transaction's dialog is CONFIRMED, whichever direction the call
		 * took.
		 */
		public boolean isConnected() {
			if ((inviteClientTransaction 	!= null && inviteClientTransaction.	getDialog().getState() == DialogState.CONFIRMED) ||
				(inviteServerTransaction	!= null && inviteServerTransaction.	getDialog().getState() == DialogState.CONFIRMED)) {
				return true;
			}
			return false;
		}

		public boolean isAuthRetry() {
			return authRetry;
		}

		/**
		 * processResponseInviteAuthorization sets this, and setClientStatus resets it for idle and
		 * client states.
		 */
		public void setAuthRetry(boolean reinvite) {
			this.authRetry = reinvite;
		}

		public Response getRejectResponse() {
			return rejectResponse;
		}

		public void setRejectResponse(Response rejectResponse) {
			this.rejectResponse = rejectResponse;
		}

		public void setCapture(Capture capture) {
			this.capture = capture;
		}

		public void setPlay(Play play) {
			this.play = play;
		}

		/**
		 * Preset capture worker for the next media setup. It is used once by createAudio and
		 * cleared by a full shutdownAudio.
		 */
		public void setCaptureObject(Capture captureObject) {
			this.captureObject = captureObject;
		}

		/**
		 * Preset player for the next media setup. It may be reused across early and final media
		 * until a full shutdownAudio.
		 */
		public void setPlayerObject(Play playerObject) {
			this.playerObject = playerObject;
		}

		public boolean isSessionProgressActive() {
			return sessionProgressActive;
		}

		public void setSessionProgressActive(boolean sessionProgressActive) {
			this.sessionProgressActive = sessionProgressActive;
		}

		public Play getPlay() {
			return play;
		}

		public Capture getCapture() {
			return capture;
		}

		public boolean isUseVideo() {
			return useVideo;
		}

		/**
		 * Read by invite and createAudio(Response) to decide whether the offer includes video and
		 * whether video starts after the 200.
		 */
		public void setUseVideo(boolean useVideo) {
			this.useVideo = useVideo;
		}
		
		/**
		 * Starts video on the running session, and does nothing when no media is active.
		 */
		public void startVideo() {
			if (rtpSession != null) {
				rtpSession.startVideo();
			}
		}
		public boolean isIncomingVideoCall() {
			return incomingVideoCall;
		}
		
	}
	
	
	public String getSipProxy() {
		return sipProxy;
	}

	/**
	 * Affects request URIs and Contact-independent addresses built afterwards. The outbound proxy
	 * given to the stack in init is not changed by this setter.
	 */
	public void setSipProxy(String sipProxy) {
		this.sipProxy = sipProxy;
	}

	public int getSipPort() {
		return sipPort;
	}

	public void setSipPort(int sipNext) {
		this.sipPort = sipNext;
	}

	public String getUsername() {
		return username;
	}

	/**
	 * Digest authentication uses the new value at once, but fromName, From and Contact keep the
	 * old one until the next init.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getClientStatus() {
		return lines.get(0).getClientStatus();
	}

	public int getReferences() {
		return references;
	}

	public void setReferences(int references) {
		this.references = references;
	}

	/**
	 * Counts users of this handler; decrementReferenceCount pairs with it.
	 */
	public void incrementReferenceCount() {
		references++;
		SipLogger.debug(">References : "+references);
	}
	
	/**
	 * Shuts down when the count reaches exactly zero. For example 1 goes to 0 and triggers
	 * shutdown, while a count that goes negative does not trigger it again.
	 */
	public int decrementReferenceCount() {
		
		references--;
		SipLogger.debug("<References : "+references);
		if (references == 0) {
			shutdown();
		}
		
		return references;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
	
	public boolean hasMixerSupport() {
		return AudioControl.hasPortMixer();
	}
	public void showMixer() {
	}
	public void showDTMFPanel() {
	}

	/**
	 * Updates the static properties shared by every handler. Capture and play workers created
	 * afterwards get the new value through setAudioProperties.
	 */
	@Override
	public void audioPropertiesChanged(AudioProperties properties) {
		SipLogger.debug("audioPropertiesChanged()");
		audioProperties = properties;
		SipLogger.debug("audioProperties : "+audioProperties);
		
	}

	/**
	 * The address manager reports -1 for a port it could not obtain, the same convention
	 * getFreePort uses.
	 */
	public boolean hasNoFreePort() {
		return addressManager.getLocalSipPort() == -1 || addressManager.getLocalRtpPort() == -1;
	}
	
	public static AudioProperties getAudioProperties() {
		return audioProperties;
	}
	
	public static void setAudioProperties(AudioProperties audioProperties) {
		SipHandler.audioProperties = audioProperties;
	}

	/**
	 * Reports only changes, for example unknown to ONLINE and then ONLINE to OFFLINE; a repeated
	 * true sends nothing. Without a listener the stored status is not updated, so the first change
	 * after setSipListener is still reported.
	 */
	public void setOnlineStatus(boolean status) {
		SipLogger.debug("setOnlineStatus : "+status);
		int newOnlineStatus = status ? 1 : 0; 
		if (onlineStatus != newOnlineStatus) {
			if (listener != null) {
			 onlineStatus = newOnlineStatus;
			 Properties prop = new Properties();
			 if (status) {
				 prop.setProperty("STATUS","ONLINE");
			 } else {
				 prop.setProperty("STATUS","OFFLINE");
			 }
			 onlineStatusProperties = prop;
			 listener.notifyStatusChange(STYPE_CONNECTION, prop);
			}
		}
	}
	/**
	 * False both while offline and while nothing has been reported yet.
	 */
	public boolean getOnlineStatus() {
		return onlineStatus == 1;
	}
	public Properties getOnlineStatusProperties() {
		return onlineStatusProperties;
	}

	public int getPresenceStatus() {
		return presenceStatus;
	}

	public void setPresenceStatus(int presenceStatus) {
		this.presenceStatus = presenceStatus;
	}
	
	public boolean isRefreshPresence() {
		return refreshPresence;
	}

	public void setRefreshPresence(boolean refreshPresence) {
		this.refreshPresence = refreshPresence;
	}

	/**
	 * True when at least one line is idle. Like invite, it needs init to have created the lines.
	 */
	public boolean hasFreeLine() {
		for (Line line : lines) {
			if (line.getClientStatus() == ST_IDLE) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isAcceptForeignAddresses() {
		return acceptForeignAddresses;
	}

	public void setAcceptForeignAddresses(boolean acceptForeignAddresses) {
		this.acceptForeignAddresses = acceptForeignAddresses;
	}

	/**
	 * Changes the X-Video header and video SDP support from the next REGISTER or SDP on. Values
	 * above zero also force presenceStatus to 7 in createRegister.
	 */
	public void setHasVideo(int hasVideo) {
		this.hasVideo = hasVideo;
	}
	
	/**
	 * Probes every configured proxy with OPTIONS in list order, and the first answer completes
	 * init through processProbeResponse. After 45 seconds without an answer it wakes threads
	 * waiting on the handler. waitForInit rechecks its own deadline, so this wake does not end
	 * that wait early.
	 */
	public class ProbeManager implements Runnable {
		@Override
		public void run() {
			if (proxyList == null) {
				return;
			}
			
			for (String proxy : proxyList) {
				probeProxy(proxy);
			}	
			try {
			Thread.sleep(45000);
			if (!initialized) {
				SipLogger.debug("SipProxy probing failed!");
				synchronized (SipHandler.this) {
					SipHandler.this.notifyAll();
				}
			}
			} catch (Exception ex) {}
		}
	}
	
	/**
	 * Returns true when a verify message got a non-empty Call-ID.
	 */
	public synchronized boolean sendVerifyMessage(String groupCallId, String toUser, String message) {
		String callId = sendVerifyMessageIdResp(groupCallId, toUser, message);
		return callId != null && !callId.equals("");
	}
	
	/**
	 * Sends a message with X-Verify "1" and returns its Call-ID. Unlike sendMessage, a failure
	 * returns "" rather than null.
	 */
	public synchronized String sendVerifyMessageIdResp(String groupCallId, String toUser, String message) {
		
		String callId = "";
		
		try {
	
			Request request = createMessage(toUser, message);
	
			request.addHeader(headerFactory.createHeader("X-SessionId",groupCallId));
			request.addHeader(headerFactory.createHeader("X-Verify", "1"));
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			request.setContent(message.getBytes("UTF-8"), contentTypeHeader);
	
			ClientTransaction ct = createClientTransaction(request);
	
			ct.sendRequest();
			callId = ((CallID)request.getHeader("Call-ID")).getCallId();
	
			SipLogger.debug("sendMessage callid:" + callId);
			
			return callId;
		
		} catch (Exception ex) {
			SipLogger.error("sendMessage",ex);
		}
		
		return "";
	}
	
	/*
	 * status = 0; SENT status = 1; RECEIVED status = 2; DISPLAYED status = 3; FAILED
	 * status = 4; READ
	 */
	public synchronized boolean sendReadReport(String groupcallid, String senderid, String messageid) {
		String callid = sendReadReportIdResp(groupcallid, senderid, messageid);
		return callid != null && !callid.equals("");
	}
	
	/**
	 * Sends an empty MESSAGE back to the original sender carrying Event C2READREPORT, X-Status 4
	 * and the message id, so the receiver can match it to its sent message. It returns the
	 * report's Call-ID, or "" on failure.
	 */
	public synchronized String sendReadReportIdResp(String groupcallid, String senderid, String messageid) {
		
		String callId = "";
		
		try {
	
			Request request = createMessage(senderid, "");
	
			request.addHeader(headerFactory.createHeader("X-SessionId",groupcallid));
			request.addHeader(headerFactory.createHeader("Event", EVT_C2READREPORT));
			request.addHeader(headerFactory.createHeader("X-Status", "4"));
			request.addHeader(headerFactory.createHeader("X-Messageid", messageid));
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			ClientTransaction ct = createClientTransaction(request);
	
			ct.sendRequest();
			
			
			callId = ((CallID)request.getHeader("Call-ID")).getCallId();
	
			SipLogger.debug("sendMessage callid:" + callId);
			
			return callId;
		
		} catch (Exception ex) {
			SipLogger.error("sendMessage",ex);
		}
		
		return "";
	}
	
	/**
	 * Sends an empty MESSAGE with Event C2TYPINGEVENT and the typing user in X-Userid, the header
	 * processC2Typing reads. It returns the Call-ID, or "" on failure.
	 */
	public synchronized String sendTypingEvent(String groupCallId, String toUser, String userid) {
		
		String callId = "";
		
		try {
	
			Request request = createMessage(toUser, "");
	
			request.addHeader(headerFactory.createHeader("X-SessionId",groupCallId));
			request.addHeader(headerFactory.createHeader("Event", EVT_C2TYPINGEVENT));
			request.addHeader(headerFactory.createHeader("X-Userid", userid));
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			ClientTransaction ct = createClientTransaction(request);
	
			ct.sendRequest();
			callId = ((CallID)request.getHeader("Call-ID")).getCallId();
	
			SipLogger.debug("sendTypingEvent callid:" + callId);
			
			return callId;
		
		} catch (Exception ex) {
			SipLogger.error("sendMessage",ex);
		}
		
		return "";
	}
	

	/**
	 * Sets a UTF-8 plain-text body, using an empty body when message is null.
	 */
	protected void addContent(Request request, String message) throws ParseException, UnsupportedEncodingException {
		ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
		contentTypeHeader.setParameter("charset", "UTF-8");
		byte[] content = message != null ? message.getBytes("UTF-8") : new byte[]{};
		request.setContent(content, contentTypeHeader);
	}
	
	/**
	 * Sends a MESSAGE whose Event header carries eventName and whose body is the message text.
	 * setHeader keeps one copy of each header. It returns the Call-ID, or "" after printing the
	 * failure.
	 */
	public synchronized String sendEvent(String toUser, String groupCallId, String eventName, String message) {
		SipLogger.debug(String.format("sendEvent - to: %s, event: %s, message: %s", toUser, eventName, message));
		String callId = "";
		try {
			Request request = createMessage(toUser, message);
			request.setHeader(headerFactory.createHeader("X-SessionId", groupCallId));
			request.setHeader(headerFactory.createHeader("Event", eventName));
			addContent(request, message);
			ClientTransaction ct = createClientTransaction(request);
			ct.sendRequest();
			callId = ((CallID)request.getHeader("Call-ID")).getCallId();
		} catch (Exception ex) {
			ex.printStackTrace();
			callId = "";
		}
		return callId;
	}
	
	
	/**
	 * Push-type message that returns its Call-ID, or "" on failure, instead of null like the
	 * sendMessage variant with the same headers.
	 */
	public synchronized String sendMessageIdResp(int pushType, String groupCallId, String toUser, String message) {
		
		String callId = "";
		
		try {
	
			Request request = createMessage(toUser, message);
	
	
			request.setHeader(headerFactory.createHeader("X-PushType", "" + pushType));
			request.setHeader(headerFactory.createHeader("X-SessionId", groupCallId));
			
			ContentTypeHeader contentTypeHeader = headerFactory.createContentTypeHeader("text", "plain");
			contentTypeHeader.setParameter("charset", "UTF-8");
			request.setContent(message.getBytes("UTF-8"), contentTypeHeader);
	
			ClientTransaction ct = createClientTransaction(request);
	
			ct.sendRequest();
			callId = ((CallID)request.getHeader("Call-ID")).getCallId();
	
			SipLogger.debug("sendMessage callid:" + callId);
			
			return callId;
		
		} catch (Exception ex) {
			SipLogger.error("sendMessage",ex);
		}
		
		return "";
	}
	
	
	
	/**
	 * Discovers UPnP routers in the background for up to 10 seconds. Each device that reports a
	 * usable external IP is stored under that IP, and a later device with the same IP replaces an
	 * earlier one. Exactly one device is chosen at once. More than one is kept for natCheck to
	 * match against the discovered external address.
	 */
	public class UPNPInitializer implements Runnable {
		@Override
		public void run() {
			
			upnpClient.upnpDiscover();
			
			TreeMap<String, UPNPDevice> devices = new TreeMap<String, UPNPDevice>();
			
			if (upnpClient.waitForDevice(10 * 1000)) {
				for (UPNPDevice device :upnpClient.getDeviceList()) {
					// The device description must be fetched before the router can be asked for
					// its external IP.
					device.retrieveDeviceDescription();
					String ip = UPNPCommands.getExternalIPAddress(device);
					if (ip != null && !ip.equals("0.0.0.0")) {
						SipLogger.debug("Found external IP : "+ip);
						devices.put(ip, device);
					}
				}
				if (devices.size() == 1) {
					upnpDevice = devices.get(devices.firstKey());
					SipLogger.debug("Found UPNP Device for IP : "+devices.firstKey());
					useUPNP = true;
				}
				if (devices.size() > 1) {
					SipLogger.debug("Found multiple UPNPDevices!");
					upnpDevices = devices;
					useUPNP = true;
				} else {
					SipLogger.debug("No UPNPDevices found!");
				}
			}
		}
	}
}
