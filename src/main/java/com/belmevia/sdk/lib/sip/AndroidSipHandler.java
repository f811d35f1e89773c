/*
 * Adapts the generic SIP handler for Android: it supplies the Android address manager and line
 * class, the codec list, a device-derived From tag, an affiliate header on requests, and presence
 * and offline-status values. Each AndroidLine builds call audio from the SDP of an incoming
 * request or response. It uses a native RTP context when NativeRtpManager reports it available,
 * and otherwise a bound Java RTP session with capture and player threads. The outer handler's
 * nativeRtpContext field is shared by all lines: it is replaced on every native session init and
 * used for DTMF, payload type and stopping. Early-media setup stores a Call-ID hash that
 * createAudio(Response) compares against so it can keep the early session instead of restarting
 * it.
 */
package com.belmevia.sdk.lib.sip;

import com.telnevex.lib.mixer.AudioControl;
import com.telnevex.logger.SipLogger;
import com.telnevex.sip.SipAddressManager;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.audio.CaptureTestCall;
import com.telnevex.sip.audio.PlayTestCall;
import com.telnevex.util.NetExtra;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.audio.capture.CaptureFactory;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.playback.PlayerFactory;
import com.belmevia.sdk.lib.rtp.DisabledRtpSession;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.lib.contact2.CpuFeatureState;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.Md5Utils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCResolution;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.pub.storage.Cache;
import com.belmevia.sdk.pub.video.NativeRtpManager;
import com.belmevia.sdk.pub.video.NativeRtpVideoHandler;
import com.belmevia.sdk.pub.video.VideoManager;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.gcm.GcmManager;

import gov_c2call.nist.javax.sdp.fields.AttributeField;
import gov_c2call.nist.javax.sip.Utils;
import gov_c2call.nist.javax.sip.header.CallID;

import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax_c2call.sdp.Media;
import javax_c2call.sdp.MediaDescription;
import javax_c2call.sdp.SdpException;
import javax_c2call.sdp.SdpFactory;
import javax_c2call.sdp.SessionDescription;
import javax_c2call.sip.ListeningPoint;
import javax_c2call.sip.SipProvider;
import javax_c2call.sip.header.Header;
import javax_c2call.sip.header.ViaHeader;
import javax_c2call.sip.message.Message;
import javax_c2call.sip.message.Request;
import javax_c2call.sip.message.Response;

public class AndroidSipHandler extends SipHandler {

	/** -- static -- **/

	private static int presenceMode = 2;

	/**
	 * When true, initNativeRtpSession calls setIntOption1(2, 1) on every new native context;
	 * changed only through setExperimentalAudio.
	 */
	private static boolean experimentalAudio = true;
	
	/**
	 * Static codec set that getCodecs converts to payload types; setCodecs replaces the array
	 * reference as a whole. Order here does not decide selectCodec's choice, because that method
	 * walks the requested list first.
	 */
	private static CodecType[] supportedCodecs = { CodecType.Speex, CodecType.GSM610, CodecType.G729b, CodecType.ULaw, CodecType.ALaw, CodecType.TelephoneEvent };

	

	/** -- members -- **/

	private NativeRtpContext nativeRtpContext;
	
	private ExecutorService sipExecutor = Executors.newSingleThreadExecutor();
	private ExecutorService eventExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Set view over a Cache map created with 64; it records the ids returned by sendTypingEvent so
	 * isTypingSent can answer for them.
	 */
	private Set<String> sentTypingIds = Collections.newSetFromMap(new Cache<>(64));

	/** -- ctor -- **/

	public AndroidSipHandler(String sipUsername, String sipPassword, int numOfLines, String sipServer, String sipServerPort) {
		// Both constructors run initVideoSettings after the superclass constructor, so the video
		// flag and max receive resolution are set before the handler is used.
		super(sipUsername, sipPassword, numOfLines, sipServer, sipServerPort);
		initVideoSettings();
		Ln.d("SipHandler", "AndroidSipHandler::<init>3");
	}

	public AndroidSipHandler(String displayName, List<String> numbers, String sipPassword, String domain) {
		super(displayName, numbers, sipPassword, domain);
		initVideoSettings();
		Ln.d("SipHandler", "AndroidSipHandler::<init>4");
	}
	
	/**
	 * Sets the hasVideo flag from VideoManager (1 or 0) and stores the SDK's maximum remote
	 * resolution as its string form in maxReceiveRes.
	 */
	private void initVideoSettings() {
		updateVideoAvailability();
		maxReceiveRes = C2CallSdk.videoQualityHandler().getMaxRemoteResolution(C2CallSdk.context()).toString();
	}

	public boolean isTypingSent(String callId) {
		return sentTypingIds.contains(callId);
	}
	
	/**
	 * Synchronized so the superclass send and the recording of its returned id happen as one step
	 * for concurrent callers.
	 */
	@Override
	public synchronized String sendTypingEvent(String inviteId, String userId, String typer) {
		String res = super.sendTypingEvent(inviteId, userId, typer);
		sentTypingIds.add(res);
		return res;
	}

	@Override
	public void shutdown() {
		super.shutdown();
	}
	
	/**
	 * Posted as a sticky event so subscribers that register after the change still receive the
	 * latest SIP online state.
	 */
	@Override
	public void setOnlineStatus(boolean isOnline) {
		Ln.d("fc_tmp", "AndroidSipHandler.setOnlineStatus() - online: %b", isOnline);
		super.setOnlineStatus(isOnline);
		EventBus.getDefault().postSticky(new SCStatusChangeEvent(SCEventSource.SIP, SCOnlineStatus.create(isOnline)));
	}
	
	/**
	 * Rebuilds networking after the local address may have changed: new address manager, a single
	 * fresh line, and the UDP listening point on every provider, then re-registration. Falls back
	 * to InetAddress.getLocalHost when no active address is found, and returns without changes if
	 * that also fails.
	 */
	public void reinitialize() {
		InetAddress localAddr = NetExtra.getActiveAddress();
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - new  local address: %s, username: %s", localAddr, this.getUsername());
		if (localAddr == null) {
			try {
				localAddr = InetAddress.getLocalHost();

			} catch (UnknownHostException e) {
				e.printStackTrace();
				return;
			}
		}
		String localIP = localAddr.getHostAddress();
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - old addressManager: %s", addressManager);
		SipAddressManager addrMgr = onCreateSipAddressManager(localIP, getPortmapper(), getPortmapperPort());
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - run new AddressManager...");
		// The new manager is run before it is assigned, so createListeningPoint below reads a host
		// and SIP port that have already been resolved.
		addrMgr.run();
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - run new AddressManager... done.");
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - old: %s", addressManager);
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - new: %s", addrMgr);
		
		this.addressManager = addrMgr;
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize - init...");
		try {
			lines = new LinkedList<Line>();
			Line newLine = createLine(this, 0);
			lines.add(newLine);

			SipLogger.debug("AndroidSipHandler.reinitialize() line added: " + this + " -> " + newLine);

			ListeningPoint lp = null;
			Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - createListeningPoint: %s:%d", 
					addressManager.getHostAddress(), addressManager.getLocalSipPort());
			lp = sipStack.createListeningPoint(addressManager.getHostAddress(),
					addressManager.getLocalSipPort(), "udp");
			
			// replace the UDP listening point of every provider with the new one
			for(Iterator<SipProvider> it = sipStack.getSipProviders(); it.hasNext();) {
				SipProvider provider = it.next();
				ListeningPoint udp = provider.getListeningPoint("udp");
				if(udp != null) {
					provider.removeListeningPoint(udp);
					// The stack may hand back the same listening point object; it is detached but
					// not deleted in that case, because it is re-added just below.
					if(udp != lp) {
						sipStack.deleteListeningPoint(udp);
					}
				}
				provider.addListeningPoint(lp);
				Ln.d("fc_tmp", "AndroidSipHandler.reinitialize() - found SipProvider: %s, set ListeningPoint: %s, address: %s, port: %d", provider, lp, lp.getIPAddress(), lp.getPort());
				
			}
			Ln.d("tmp", "AndroidSipHandler.reinitialize() - set initialized 'true'");
			// Reached only if every step above succeeded; any exception skips it and is only
			// printed.
			this.setInitialized(true);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Registration with expiry 360, not forced, runs even when the rebuild above threw.
		this.register(360, false);
		Ln.d("fc_tmp", "AndroidSipHandler.reinitialize - init... - done");
	}

	public static void setExperimentalAudio(boolean enabled) {
		AndroidSipHandler.experimentalAudio = enabled;
	}

	public static int getPresenceMode() {
		return presenceMode;
	}
	

	/**
	 * MD5 of username plus advertising id plus device id. The tag therefore stays the same for a
	 * given user on a given device instead of being random.
	 */
	@Override
	public String createTag() {
		String toHash = getUsername() 
				+DeviceInfo.getAdvertisingId(C2CallSdk.instance().getContext())
				+DeviceInfo.getDeviceId(C2CallSdk.instance().getContext());
		String strTag = Md5Utils.md5(toHash);
		Ln.d("fc_tmp", "----- FromTag: %s -> %s", toHash, strTag);
		return strTag;
	}

	/**
	 * Every request that gets the common headers also gets X-Affiliate. Building it throws
	 * IllegalStateException when the affiliate or app id is empty, so request creation fails until
	 * AffiliateManager is set up.
	 */
	@Override
	protected void addCommonHeaders(Request request) throws ParseException {
		super.addCommonHeaders(request);
		addAffiliateHeader(request);
	}


	@Override
	protected SipAddressManager onCreateSipAddressManager(String localIP, String natAddr, int natPort) {
		return new AndroidSipAddressManager(this, localIP, natAddr, natPort);		
	}
	
	/**
	 * Scans the rtpmap attributes of every media description for a value of exactly two
	 * space-separated tokens whose second is "telephone-event/8000". It returns the first token
	 * when it is all digits: "101 telephone-event/8000" yields 101. Other clock rates do not
	 * match. Returns 100 when nothing matches or parsing throws.
	 */
	@Override
	protected int getTelephoneEvent(SessionDescription sdp) {
		SipLogger.d("AnrdoidSipHandler.getTelephoneEvent()");
		try {
			Vector tmp = sdp.getMediaDescriptions(false);
			for (int i = 0; i < tmp.size(); i++) {
				Vector vec = ((MediaDescription)tmp.get(i)).getAttributes(true);
				SipLogger.d("AnrdoidSipHandler.getTelephoneEvent() - attributes: %s", Arrays.toString(vec.toArray()));
				for (Object o : vec) {
					String attrStr = ((AttributeField) o).getName();
					String val = ((AttributeField)o).getValue();
					
					if("rtpmap".equals(attrStr) && val != null) {
						String[] t = val.split(" ");
						if(t.length == 2) {
							if("telephone-event/8000".equals(t[1])) {
								Ln.d("fc_tmp", "getTelephoneEvent.AndroidSipHandler() - telephone-event: %s", t[0]);
								if(StringExtra2.isDigits(t[0])) {
									return Integer.parseInt(t[0]);
								}
							}
							else {
								Ln.d("fc_tmp", "getTelephoneEvent.AndroidSipHandler() - not a telephone-event: %s", o);
							}
						}
					}
					SipLogger.d("AnrdoidSipHandler.getTelephoneEvent() - cur attr: %s, name: %s, value: %s", o, attrStr, val);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 100;
	}

	/**
	 * Builds the answer's payload list from the offer's media formats: a format is kept only if it
	 * is in getCodecs, duplicates are dropped, and offer order is kept. The telephone-event number
	 * is then appended if absent. For example, offered formats "8 0" with only 0 supported and an
	 * rtpmap for 101 gives [0, 101]. Returns null if any step throws, such as a non-numeric format
	 * in Integer.valueOf.
	 */
	@Override
	protected int[] getResponseCodecs(SessionDescription sdp) {
		Vector descriptions;
		int rcodecs[] = null;
		ArrayList<Integer> tmp = new ArrayList<Integer>();
		try {
			descriptions = sdp.getMediaDescriptions(false);
			SipLogger.debug("AnrdoidSipHandler.getResponseCodec() - mediaDescriptions: " + descriptions.size());
			for (int i = 0; i < descriptions.size(); i++) {
				Media med = ((MediaDescription)descriptions.get(0)).getMedia();
				Vector mediaformats = med.getMediaFormats(true);
				for (Object fmt : mediaformats) {
					SipLogger.debug("AnrdoidSipHandler.getResponseCodec() - fmt: " + fmt);
					String codec = (String)fmt;
					SipLogger.debug("Media Codec : "+codec); 
					Integer codecInt = Integer.valueOf(codec);
					if(this.checkCodec(codecInt, getCodecs()) && !tmp.contains(codecInt)){
						tmp.add(codecInt);
					}
				}
			}
			// The telephone-event payload is appended whether or not getCodecs lists it, and falls
			// back to 100 when the SDP has none.
			int telephoneEvent = getTelephoneEvent(sdp);
			if(!tmp.contains(telephoneEvent)) {
				/* Non-standard telephone event, add it to the response codecs */
				SipLogger.debug("AnrdoidSipHandler.getResponseCodec() - add non-standard telephone-event: " + telephoneEvent);
				tmp.add(telephoneEvent);
			}
			rcodecs = new int[tmp.size()];
			for(int i=0;i<rcodecs.length;i++){
				rcodecs[i] = tmp.get(i);
			}
			SipLogger.d("AndroidSipHandler.getResponseCodecs() - rcodecs: %s", Arrays.toString(rcodecs));
		} 
		catch (Exception e) {
			SipLogger.error("getResponseCodecs", e);
		}
		return rcodecs;
	}

	/**
	 * Header value is "affiliateId#appId"; both parts must be non-empty or IllegalStateException
	 * is thrown before the header is created.
	 */
	private void addAffiliateHeader(Request request) throws ParseException {
		String affID = AffiliateManager.instance().getAffiliateId();
		String appID = AffiliateManager.instance().getAppId();

		if (StringExtra2.isEmpty(affID) || StringExtra2.isEmpty(appID)) {
			throw new IllegalStateException(String.format("Affilitate is not correctly initialized: AffiliateID: %s, AppId: %s", affID, appID));
		}

		String affiliateString = String.format("%s#%s", affID, appID);

		Header hdrAffiliate = headerFactory.createHeader("X-Affiliate", affiliateString);
		request.addHeader(hdrAffiliate);
	}

	private void updateVideoAvailability() {
		setHasVideo(VideoManager.isVideoAvailable() ? 1 : 0);		
	}
	
	/**
	 * The caller's list sets the priority: the first requested number that also appears in
	 * getCodecs wins. With requested "8","0" and supported [0, 8], the codec for 8 is returned.
	 * Returns null when none match; a non-numeric entry makes Integer.parseInt throw.
	 */
	public CodecType selectCodec(Iterable<String> codecNumbers) {
		int[] supported = this.getCodecs();

		Ln.d("fc_tmp", "--------Supported: %s", Arrays.toString(supported));
		Ln.d("fc_tmp", "--------Requested: ");
		for(String strSnd : codecNumbers) {
			
			int cur = Integer.parseInt(strSnd);
			Ln.d("fc_tmp", "--------%d", cur);
			for(int strRcv : supported) {
				if(strRcv == cur) {
					Ln.d("fc_tmp", "-------- Codec: %d", strRcv);
					return CodecType.fromPayloadType(strRcv);
				}
			}
		}

		return null;
	}


	/**
	 * A null argument leaves the current codecs unchanged; otherwise the given array itself is
	 * stored, not a copy.
	 */
	public static void setCodecs(CodecType[] codecs) {

		if (codecs != null) {
			AndroidSipHandler.supportedCodecs = codecs;
			SipLogger.debug("Set Codecs: " + Arrays.toString(codecs));
		}

	}

	@Override
	protected int[] getCodecs() {
		return CodecType.toPayloadTypes(AndroidSipHandler.supportedCodecs);
	}

	
	@Override
	protected Line createLine(SipHandler parent, int lineNum) {
		return new AndroidLine(parent, lineNum);
	}
	
	@Override
	protected int getXVersion() {
		return 2;
	}
	
	/**
	 * Returns 9 when GcmManager reports availability, otherwise 0.
	 */
	@Override
	protected int getXOfflineStatus() {
		return GcmManager.instance().isAvailable() ? 9 : 0;
	}

	/**
	 * Sends a cancel on every line whose client status is not ST_IDLE; idle lines are only logged.
	 */
	@Override
	public void hangUp() {
		SipLogger.debug("AndroidSipHandler::HangUp()");
		Ln.d("fc_tmp", "hangup()");
		for (Line line : lines) {
			if (line.getClientStatus() != ST_IDLE) {
				sendCancel(line);
				Ln.d("fc_tmp", "hangup line: %d", line.getLineNum());
			}
			else {
				Ln.d("fc_tmp", "don't hangup line: %d", line.getLineNum());
			}
		}
	}

	/**
	 * The superclass handling runs from finally, so it happens even when reading the body throws;
	 * any non-null body switches presenceMode to 1.
	 */
	@Override
	protected void processPresenceResponse(Response response) {
		try {
			byte[] content = response.getRawContent();
			Ln.d("fc_tmp", "AndroidSipHandler.processPresenceResponse() - content: %d", content == null ? -1 : content.length);
			if (content != null) {
				presenceMode = 1;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			super.processPresenceResponse(response);
		}
	}

	/**
	 * Returns null whenever native RTP is unavailable, even if a context object was created
	 * earlier.
	 */
	public NativeRtpContext getNativeRtpContext() {
		return NativeRtpManager.isNativeRtpAvailable() ? nativeRtpContext : null;
	}

	public void stopNativeRtp() {
		if (nativeRtpContext != null) {
			nativeRtpContext.stopSession();
		}
	}

	/**
	 * The Call-ID is generated from the IP of the provider's current listening point, so it
	 * follows the address chosen in reinitialize.
	 */
	public String createCallId() {
		return Utils.getInstance().generateCallIdentifier(sipProvider.getListeningPoint().getIPAddress());
	}

	@Override
	public boolean register(int expires, boolean force) {
		Ln.d("fc_tmp", "AndroidSipHandler.register() - %d/%b", expires, force);
		return super.register(expires, force);
	}

	/**
	 * Per-line media handling. It parses SDP from requests or responses, starts the native or Java
	 * RTP path, picks the payload type, and wires capture and playback. audioSemaphore guards
	 * session creation.
	 */
	public class AndroidLine extends Line {
		/**
		 * Current tone timer; further tones are queued on it while enqueueTone accepts them,
		 * otherwise a new timer replaces it.
		 */
		private NativeToneEventTimer dtmfSender = null;
		
		/**
		 * Hash of the Call-ID recorded when early media was set up; createAudio(Response) compares
		 * against it to decide whether to keep that session.
		 */
		private String currentEarlyAudioHash;
		
		public AndroidLine(SipHandler provider, int line) {
			super(provider, line);
		}

		
		/**
		 * Prefers the address manager's external RTP port. Falls back to the superclass port when
		 * there is no manager, when the external port is 0, or when the lookup throws.
		 */
		@Override
		protected int getAudioPort() {
			int result = 0;
			try {
				if (addressManager == null) {
					result = super.getAudioPort();	
				}
				else {
					int extRtpPort = addressManager.getExternalRtpPort();					
					result = extRtpPort == 0 ? super.getAudioPort() : extRtpPort;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				result = super.getAudioPort();
			}
			return result;
		}
		
		@Override
		public void natCheck(String remoteAdr, int remotePort){
			// NAT check runs when a remote address is given, when native RTP is in use, or when no
			// Java RTP session exists. The result is stored in rtpNatPort under audioSemaphore.
			if (remoteAdr != null || NativeRtpManager.isNativeRtpAvailable() || rtpSession == null) {
				synchronized (audioSemaphore) {
					rtpNatPort = addressManager.natCheck(rtpPort);
				}
			}
		}

		
		
		@Override
		public synchronized void sendDTMFTone(int tone) {
			Ln.d("fc_tmp", "AndroidLine.sendDTMFTone() - tone: %d", tone);
			if(NativeRtpManager.isNativeRtpAvailable()){
				sendNativeDtmfTone(tone);
			}
			else {
				super.sendDTMFTone(tone);
			}
			
			if(rtpSession == null)
				return;
		}
		
		/**
		 * Does nothing without a native context. Otherwise the tone is queued on the running
		 * timer, or a new NativeToneEventTimer is started on its own thread with the negotiated
		 * telephone-event payload and 500.
		 */
		private void sendNativeDtmfTone(int tone){
			Ln.d("fc_tmp", "AndroidSipHandler.sendNativeDTMFTone() - %d", tone);
			if(nativeRtpContext != null){
				int te = getTelephoneEvent();
				Ln.d("fc_tmp", "sendNativeDTMFTone.AndroidLine() - telephone-event: %d", te);
				
				
				if(dtmfSender == null || !dtmfSender.enqueueTone(tone, te)){
					dtmfSender = new NativeToneEventTimer(nativeRtpContext, tone, te, 500);
					new Thread(dtmfSender).start();
				}
				
			}
		}
		
		
		/**
		 * Throws IllegalStateException for SDP without any media description, which aborts the
		 * calling audio setup inside its catch block.
		 */
		private MediaDescription firstMediaDescription(SessionDescription sdp) throws SdpException {
			Vector descriptions = sdp.getMediaDescriptions(false);
			if (descriptions.isEmpty()) {
				throw new IllegalStateException();
			}
			return (MediaDescription)descriptions.get(0);
		}

		private String resolveRemoteAddress(SessionDescription sdp, Message msg) throws SdpException {
			String remoteAddress = null;
			MediaDescription md = firstMediaDescription(sdp);
			if(md.getConnection() != null){
				remoteAddress = md.getConnection().getAddress();
			}
			else {
				remoteAddress = sdp.getConnection().getAddress();
			}
			
			ListIterator viaHeaders = msg.getHeaders("Via");
			if(viaHeaders != null) {

				ViaHeader viaHeader;
				while(viaHeaders.hasNext()) {
					viaHeader = (ViaHeader) viaHeaders.next();
					if (remoteAddress.equals(viaHeader.getHost()) && viaHeader.getReceived()!=null) 
					{
						SipLogger.debug("Found Via : "+viaHeader.toString());
						remoteAddress = viaHeader.getReceived();
						break;
					}
				}
			}
			return remoteAddress;
		}
		
		private void initRtpSession(SessionDescription sdp) throws IOException {
			startRtpSession(sdp, rtpPort);			
		}

		/**
		 * Native path creates a fresh context for the port. The Java path binds a
		 * DisabledRtpSession with retries, registers this line as session listener and hands it
		 * the SDP when present; a failed bind surfaces as IOException.
		 */
		private void startRtpSession(SessionDescription sdp, int port) throws IOException {
			if(NativeRtpManager.isNativeRtpAvailable()){
				initNativeRtpSession(sdp, port);
			}
			else {
				synchronized (audioSemaphore) {
					if(!bindRtpSession(port)){
						throw new IOException();
					}
					rtpSession.addSessionListener(this);
					if (sdp != null) {
						rtpSession.setSdp(sdp);
					}
				}
			}
		}
		
		/**
		 * Replaces the shared nativeRtpContext each time and does not stop the previous one here;
		 * the response paths call shutdownAudio first. A nonzero init error code throws
		 * IllegalStateException before resolution, video listener and peers are set.
		 */
		private void initNativeRtpSession(SessionDescription sdp, int port) throws IOException {
			Ln.d("fc_tmp", "AndroidSipHandler.initNativeRtpsession() - experimental audio: %b, port: %s", experimentalAudio, port);
			synchronized (audioSemaphore) {				
				nativeRtpContext = new NativeRtpContext();
				if(experimentalAudio){
					nativeRtpContext.setIntOption1(2, 1);
				}

				
				int neonFlag = CpuFeatureState.getNeonFlag();
				int featureLevel = CpuFeatureState.getFeatureLevel();
				int errcode = nativeRtpContext.init(addressManager.getHostAddress(), port, featureLevel, neonFlag);
				if(errcode != 0) {
					Ln.x("fc_error", "* * * Error: initNativeRtpSession() - error: %d", errcode);
					throw new IllegalStateException("NativeRtpContext was not correctly  initialibed");
				}
				Ln.d("fc_tmp", "AndroidSipHandler.initNativeRtpSession() - hostAdress: %s, port: %d", addressManager.getHostAddress(), port);
				SCResolution res = C2CallSdk.videoQualityHandler().getMaxRemoteResolution(C2CallSdk.context());
				// option 0: maximum remote video resolution
				nativeRtpContext.setIntOption2(0, res.width, res.height);
				

				//set event listener for video events
				final NativeRtpVideoHandler h = new NativeRtpVideoHandler(rtpSession, nativeRtpContext);
				// A new video handler is added to the NativeRtpEventHandler singleton on each
				// init.
				NativeRtpEventHandler.instance().addListener(h);

				//extract peers and add them for audio
				final List<PeerAddress> peers = extractPeers(sdp);
				SipLogger.d("AndroidSipHandler.initNativeRtpSession() - peers: %d", peers.size());
				for (PeerAddress peer : peers) {
					SipLogger.d("AndroidSipHandler.initNativeRtpSession() - adding peer: %s:%d", peer.host, peer.port);
					nativeRtpContext.addRtpPeer(peer.host, peer.port);
				}

			}
		}
		
		/**
		 * One peer per audio media description, using its own connection address or else the
		 * session-level one; entries with neither are skipped. A null SDP gives an empty list, and
		 * an SdpException keeps the peers found before it.
		 */
		private List<PeerAddress> extractPeers(SessionDescription sdp) {
			final List<PeerAddress> result = new ArrayList<PeerAddress>();
			if(sdp != null ){
				try {
					Vector descriptions = sdp.getMediaDescriptions(true);
					for (int i = 0; i < descriptions.size(); i++) {
						MediaDescription md = (MediaDescription)descriptions.get(i);
						
						if(md.getMedia().getMediaType().equals("audio")){
							String host = null;
							if(md.getConnection() != null){
								host = md.getConnection().getAddress();
							}
							else if (sdp.getConnection() != null){
								host = sdp.getConnection().getAddress();
							}

							if(host != null){
								int port = md.getMedia().getMediaPort();
								final PeerAddress peer = new PeerAddress(host, port);
								result.add(peer);
							}
						}
						
					}
				}
				catch(SdpException e){
					SipLogger.error("setSDP", e);
				}
				return result;
			}
			return result;
		}

		/**
		 * Up to 10 attempts, sleeping 100 ms after each BindException; returns false when all
		 * fail. Other IOExceptions propagate to the caller at once.
		 */
		private boolean bindRtpSession(int rtpPort) throws IOException {
			boolean bBound = false;
			int binds = 10;
			for(int i=0;i<binds && !bBound;i++) {
				try {
					rtpSession = new DisabledRtpSession(addressManager.getHostAddress(), rtpPort);
					bBound = true;
				} catch (BindException e) {
					System.out.println("Binding port " + rtpPort + " failed. " + (binds - i - 1) + " left...");
					e.printStackTrace();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
			return bBound;
		}
		
		/**
		 * Must run after startRtpSession or initRtpSession, since it writes to the context or
		 * session those calls created.
		 */
		private void applyPayloadType(int payloadType) {
			if(NativeRtpManager.isNativeRtpAvailable()){
				nativeRtpContext.setPayloadType(payloadType);
			}
			else {
				rtpSession.setPayloadType(payloadType);
			}
		}
		
		
		/**
		 * Starts media for session progress with capture and playback muted on the Java path, and
		 * uses the offer's first listed format as payload. Setting sessionProgressActive makes a
		 * later createAudio(Request) only unmute instead of rebuilding.
		 */
		@Override 
		protected void createAudioForSessionProgress(Request sipRequest){
			Ln.d("fc_tmp", "createAudioForSessionProgress()");
			SipLogger.debug("Create Audio for SessionProgress");
			SdpFactory factory = SdpFactory.getInstance();
			SessionDescription sdp = null;
			try {
				byte[] rawContent = sipRequest.getRawContent();
				sdp = factory.createSessionDescription(new String(rawContent));

				initRtpSession(sdp);

				MediaDescription md = firstMediaDescription(sdp);
				
				String remoteAddress = resolveRemoteAddress(sdp, sipRequest);
				
				SipLogger.debug("RTP Receiver Address : "+remoteAddress + ":" + md.getMedia().getMediaPort()); 
				
				String preferrCodec = (String)md.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : "+preferrCodec);
				applyPayloadType(Integer.parseInt(preferrCodec));
				
				AudioControl ctrl = new AudioControl();
				ctrl.setMinLevel(0.5f);

				if(NativeRtpManager.isNativeRtpAvailable()){
					nativeRtpContext.startSession(false, false);
				}
				else {
					capture = CaptureFactory.create(rtpSession);
					capture.setSilence(true);
					new Thread(lineThreads, capture).start();

					play = PlayerFactory.createPlayer(rtpSession);
					play.setSilence(true);
					new Thread(lineThreads, play).start();

					rtpSession.startSession();
				}
				sessionProgressActive = true;
			} 
			catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}

		/**
		 * When a session-progress session is already running, the existing capture and player are
		 * only unmuted. Otherwise the payload comes from selectCodec, so the offer's order decides
		 * among supported codecs. A pending captureObject is reused once and then cleared.
		 */
		@Override
		protected void createAudio(Request sipRequest) {	
			Ln.d("fc_tmp", "createAudio(request");
			SipLogger.debug("Create Audio");
			if (!this.sessionProgressActive) {
				SdpFactory factory = SdpFactory.getInstance();
				SessionDescription sdp = null;
				try {
					byte[] rawContent = sipRequest.getRawContent();
					sdp = factory.createSessionDescription(new String(rawContent));
					initRtpSession(sdp);



					MediaDescription md = firstMediaDescription(sdp);
				
					String remoteAddress = resolveRemoteAddress(sdp, sipRequest);

					SipLogger.debug("RTP Receiver Address : "+remoteAddress + ":" + md.getMedia().getMediaPort()); 

					Vector mediaFormats = md.getMedia().getMediaFormats(true);

					CodecType preferredCodec = selectCodec(mediaFormats);

					SipLogger.debug("Media Codec : " + preferredCodec.toString());
					applyPayloadType(preferredCodec.getPayloadType());

					AudioControl ctrl = new AudioControl();
					ctrl.setMinLevel(0.5f);

					if(NativeRtpManager.isNativeRtpAvailable()){
						nativeRtpContext.startSession(false, false);
					}
					else {
						if(captureObject != null) {
							Ln.d("fc_tmp", "------- reusing audio object");
							capture = captureObject;
							captureObject = null;
							capture.setRtpSession(rtpSession);
						}
						else {
							capture = CaptureFactory.create(rtpSession);
						}

						new Thread(lineThreads, capture).start();


						play = PlayerFactory.createPlayer(rtpSession);
						new Thread(lineThreads, play).start();

						rtpSession.startSession();
					}
				} 
				catch (Exception e) {
					SipLogger.error("createAudio", e);
				}
			} else {
				SipLogger.debug("Session already active, switching Audio ON!");
				if (capture != null) {
					capture.setSilence(false);
				}
				if (play != null) {
					play.setSilence(false);
				}
			}
		}

		/**
		 * Test-call variant: capture reads from the two input streams instead of the microphone.
		 * The player is linked to that capture through setCaptureTestCall, and the payload is the
		 * offer's first listed format.
		 */
		@Override
		protected void createAudio(Request sipRequest, InputStream sInput, InputStream eInput) {
			Ln.d("fc_tmp", "createAudio(request, startMessage, endMessage");
			SipLogger.debug("Create Audio");
			
			SdpFactory factory = SdpFactory.getInstance();
			SessionDescription sdp = null;
			try {
				byte[] rawContent = sipRequest.getRawContent();
				sdp = factory.createSessionDescription(new String(rawContent));

				initRtpSession(sdp);


				MediaDescription md = firstMediaDescription(sdp);
			
				String remoteAddress = resolveRemoteAddress(sdp, sipRequest);

				SipLogger.debug("RTP Receiver Address : "+remoteAddress+ ":" + md.getMedia().getMediaPort()); 

				String preferrCodec = (String)md.getMedia().getMediaFormats(true).get(0);
				SipLogger.debug("Media Codec : "+preferrCodec);
				applyPayloadType(Integer.parseInt(preferrCodec));

				if(NativeRtpManager.isNativeRtpAvailable()){
					nativeRtpContext.startSession(false, false);
				}
				else {
					capture = new CaptureTestCall(rtpSession, sInput, eInput);
					new Thread(lineThreads, capture).start();

					play = PlayerFactory.createPlayer(rtpSession);
					((PlayTestCall)play).setCaptureTestCall((CaptureTestCall)capture);
					new Thread(lineThreads, play).start();

					rtpSession.startSession();
				}
			} 
			catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}

		@Override
		protected void createPreInviteAudio() {
			SipLogger.debug("Create Player before Invite!");
			
		}
		
		/**
		 * Always recorded with video and group-call flags false.
		 */
		private void setCurrentEarlySessionConfig(Response response) {
			currentEarlyAudioHash = buildEarlyAudioHash(((CallID)response.getHeader("Call-ID")).getCallId(), false, false);
			Ln.d("fc_tmp", "AndroidLine.setCurrentEarlySessionConfig() - currentEarlyAudioHash: %s", currentEarlyAudioHash);
		}
		
		/**
		 * Produces "callId:hasVideo:isGroupCall", for example "abc@host:false:false".
		 */
		private String buildEarlyAudioHash(String callid, boolean hasVideo, boolean isGroupCall) {
			return callid + ":" + hasVideo + ":" + isGroupCall;
		}
		
		/**
		 * True only when the Call-ID matches and the current call is neither video nor group. The
		 * early hash always stores false for both flags, so such calls never reuse the early
		 * session.
		 */
		private boolean canRecycleEarlyAudioSession(Response response) {
			String currentHash = buildEarlyAudioHash(((CallID)response.getHeader("Call-ID")).getCallId(), useVideo, isGroupCall());
			Ln.d("fc_tmp", "AndroidLine.canRecycleEarlyAudioSession() - early: %s, current: %s", currentEarlyAudioHash, currentHash );
			return currentHash.equals(currentEarlyAudioHash);
			
		}
		
		/**
		 * A response without a body leaves audio untouched. Otherwise any running audio is shut
		 * down without line shutdown, the early hash is recorded, and a session is started on
		 * rtpPort with the first listed format. On the Java path the session starts before the
		 * capture and player threads, and playerObject is reused without being cleared.
		 */
		@Override
		protected void createEarlyMediaAudio(Response sipResponse) {
			Ln.d("fc_tmp", "createEalyMediaAudio");
			SipLogger.debug("Create createEarlyMediaAudio");
			SdpFactory factory = SdpFactory.getInstance();
			SessionDescription sdp = null;
			try {
				byte[] rawContent = sipResponse.getRawContent();
				if (rawContent == null) {
					SipLogger.debug("No SDP Information!");
					return;
				}
				else{
					if(NativeRtpManager.isNativeRtpAvailable() || rtpSession != null){
						SipLogger.debug("Restarting RTP Session with new parameters!");
						this.shutdownAudio(false);
					}
					setCurrentEarlySessionConfig(sipResponse);
					
					sdp = factory.createSessionDescription(new String(rawContent));

					MediaDescription md = firstMediaDescription(sdp);
	
					String remoteAddress = resolveRemoteAddress(sdp, sipResponse);
	
					SipLogger.debug("RTP Receiver Address : "+remoteAddress + ":" + 
							md.getMedia().getMediaPort());
	
					String preferrCodec = (String)md.getMedia().getMediaFormats(true).get(0);
	
					SipLogger.debug("Media Codec : "+preferrCodec);
	
					//--- start RTP / NativeRTP
					startRtpSession(sdp, rtpPort);
					applyPayloadType(Integer.parseInt(preferrCodec));
	
					if(NativeRtpManager.isNativeRtpAvailable()){
						SipLogger.debug("String native RTP Session...");
						nativeRtpContext.startSession(false, false);
						SipLogger.debug("String native RTP Session... - done");
					}
					else {
						rtpSession.startSession();
	
						AudioControl ctrl = new AudioControl();
						ctrl.setMinLevel(0.5f);
	
		
						capture = CaptureFactory.create(rtpSession);
						new Thread(lineThreads, capture).start();
						
						if(playerObject != null) {
							play = playerObject;
							play.setRtpSession(rtpSession);
							Ln.d("fc_tmp", "------- reusing audio object");
						}
						else {
							play = PlayerFactory.createPlayer(rtpSession);
						}

						new Thread(lineThreads, play).start();
	
					}
				}
			} 
			catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}
		
		/**
		 * If the early session can be kept, only the native buffers are cleared and the method
		 * returns. Otherwise audio is restarted from the answer's first listed format. The native
		 * session is started with the video and group flags, and the Java path also starts group
		 * or single video. captureObject and playerObject are each reused once and cleared.
		 */
		@Override
		protected void createAudio(Response sipResponse) {		
			Ln.d("fc_tmp", "createAudio(response)");
			SipLogger.debug("Create Audio");
			SdpFactory factory = SdpFactory.getInstance();
			SessionDescription sdp = null;
			try {
				byte[] rawContent = sipResponse.getRawContent();
				if (rawContent == null) {
					SipLogger.debug("No SDP Information!");
					return;
				}
				else{
					boolean recycleEarlyAudioSession = canRecycleEarlyAudioSession(sipResponse);
					Ln.d("fc_tmp", "AndroidLine.createAudio() - recycleEarlyAudioSession: %b", recycleEarlyAudioSession);
					if (recycleEarlyAudioSession) {
						Ln.d("fc_tmp", "AndroidLine.createAudio() - clear native rtp buffers... - context: %s", nativeRtpContext );
						if(nativeRtpContext != null) {
							nativeRtpContext.clearBuffers();
						}
						Ln.d("fc_tmp", "AndroidLine.createAudio() - clear native rtp buffers... - done");
						return;
					}
					
					if(NativeRtpManager.isNativeRtpAvailable() || rtpSession != null){
						SipLogger.debug("Restarting RTP Session with new parameters!");
						this.shutdownAudio(false);
						Ln.d("fc_tmp", "session is null: %b", rtpSession == null);
					}
					sdp = factory.createSessionDescription(new String(rawContent));
	
					MediaDescription md = firstMediaDescription(sdp);
	
					String remoteAddress = resolveRemoteAddress(sdp, sipResponse);
	
					SipLogger.debug("RTP Receiver Address : "+remoteAddress + ":" + 
							md.getMedia().getMediaPort());
	
					String preferrCodec = (String)md.getMedia().getMediaFormats(true).get(0);
	
					SipLogger.debug("Media Codec : "+preferrCodec);
	
					//--- start RTP / NativeRTP
					initRtpSession(sdp);
					applyPayloadType(Integer.parseInt(preferrCodec));
	
					if(NativeRtpManager.isNativeRtpAvailable()) {
						nativeRtpContext.startSession(useVideo, isGroupCall());						
					}
					else {
					
						rtpSession.startSession();
		
						AudioControl ctrl = new AudioControl();
						ctrl.setMinLevel(0.5f);
		
						if(captureObject != null) {
							capture = captureObject;
							captureObject = null;
							capture.setRtpSession(rtpSession);	
							Ln.d("fc_tmp", "------- reusing audio object");
						}
						else {
							capture = CaptureFactory.create(rtpSession);
						}
						new Thread(lineThreads, capture).start();
						
						if(playerObject != null) {
							play = playerObject;
							playerObject = null;
							play.setRtpSession(rtpSession);
							Ln.d("fc_tmp", "------- reusing audio object");
						}
						else {
							play = PlayerFactory.createPlayer(rtpSession);
						}
						new Thread(lineThreads, play).start();
		
						//start the video stream for video calls
						if(useVideo) {
							if(isGroupCall()){
								rtpSession.startGroupVideo();
							}
							else {
								rtpSession.startVideo();
							}
						}
					}
				}
			} catch (Exception e) {
				SipLogger.error("createAudio", e);
			}
		}
		
		/**
		 * A call counts as a group call when the INVITE transaction's application data map holds
		 * any non-null value under "GroupCall"; a null map means it is not one.
		 */
		private boolean isGroupCall() {
			HashMap appData = (HashMap)inviteClientTransaction.getApplicationData();
			return appData != null && appData.get("GroupCall") != null;
		}

		/**
		 * The native path skips the superclass shutdown; it stops the native session and then
		 * switches the speakerphone off, only printing any error from that.
		 */
		@Override
		public void shutdownAudio(boolean lineshutdown) {
			if(!NativeRtpManager.isNativeRtpAvailable()) {
				super.shutdownAudio(lineshutdown);
			}
			else {
				doNativeShutdown(lineshutdown);	
				try{
					AudioUtils.setSpeakerphoneOn(C2CallSdk.instance().getContext(), false);
				}
				catch(Exception e){
					e.printStackTrace();
				}

			}
		}
		
		/**
		 * The port mapping is deleted only for a full line shutdown. The timer is cancelled in
		 * finally, so the watchdog fires only when stopSession blocks longer than 6 seconds.
		 */
		public void doNativeShutdown(final boolean lineShutdown){
			
			// watchdog: closes the SDK if stopSession() does not return in time
			final Timer tmr = new Timer();
			tmr.schedule(new TimerTask(){
				@Override
				public void run(){
					Ln.e("fc_error", "* * * Error: NativeRtp.stopSession() - did not return -> killing application....");
					C2CallSdk.instance().close(null);
				}
			}, 6 * 1000);
			try {
				if(nativeRtpContext != null){
					nativeRtpContext.stopSession();
				}
				if (lineShutdown)
					deletePortMapping();

			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				tmr.cancel();
			}
		}

		
	}
	
	/**
	 * Host and RTP port of one audio peer taken from SDP, passed to addRtpPeer.
	 */
	static class PeerAddress {
		public String host;
		public int port;
		
		public PeerAddress(String host, int port) {
			this.host = host;
			this.port = port;
		}
	}
}
