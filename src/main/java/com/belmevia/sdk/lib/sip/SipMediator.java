/*
 * Coordinates the app with two things: the HTTP API client and the SIP handler, which is held in a
 * static field and shared by every instance. A login method first obtains a session response,
 * either cached or fetched from the server. handleSessionResponse then turns that response into
 * the current profile, the crypt key, the proxy list and server preferences. initSipHandler needs
 * that profile before it can build the SIP handler, and it starts an InitThread through connect.
 * Background refreshes each start a worker thread that receives this mediator, and each is guarded
 * by its own running flag and by the shared stopped flag. Results reach registered listeners
 * synchronously through fireEvent, and many thin methods just forward to the API client, turning
 * exceptions into false, null or -1.
 */
package com.belmevia.sdk.lib.sip;

import android.util.Log;

import com.telnevex.lib.c2call.C2CContact;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.SipListener;
import com.telnevex.util.NetExtra;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.crypt.CryptManager;
import com.belmevia.lib.security.Str;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.lib.common.NamedEntry;
import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.common.aidl.IInvitation;
import com.belmevia.sdk.lib.common.aidl.IMoneyAmount;
import com.belmevia.sdk.lib.common.aidl.IOpenInvite;
import com.belmevia.sdk.lib.common.aidl.IProfile;
import com.belmevia.sdk.lib.common.aidl.IRegistrationData;
import com.belmevia.sdk.lib.device.DeviceSettings;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberLocator;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.runtime.UserSecurityManager;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.events.CallEvent;
import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;
import com.belmevia.sdk.lib.mediator.CallsThread;
import com.belmevia.sdk.lib.mediator.FriendExtraThread;
import com.belmevia.sdk.lib.mediator.FriendsThread;
import com.belmevia.sdk.lib.mediator.InitThread;
import com.belmevia.sdk.lib.mediator.InstantPresenceSubscribeThread;
import com.belmevia.sdk.lib.mediator.MessageHistoryThread;
import com.belmevia.sdk.lib.mediator.OpenInvitesThread;
import com.belmevia.sdk.lib.mediator.RefreshCreditsTask;
import com.belmevia.sdk.lib.mediator.RelationEventsThread;
import com.belmevia.sdk.lib.mediator.UserProfileTask;
import com.belmevia.sdk.lib.events2.HashUtils;
import com.belmevia.sdk.lib.events2.ThreadFinishListener;
import com.belmevia.sdk.lib.contact2.ArrayUtils;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.Md5Utils;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.ThreadExtra;
import com.belmevia.sdk.lib.contact2.XmlUtils;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.sdk.pub.c2callclient.events.ErrorEvent;
import com.belmevia.sdk.pub.c2callclient.events.HandleInviteEvent;
import com.belmevia.sdk.pub.c2callclient.events.InsertMessageEvent;
import com.belmevia.sdk.pub.c2callclient.events.InviteEvent;
import com.belmevia.sdk.pub.c2callclient.events.LoginSuccessEvent;
import com.belmevia.sdk.pub.c2callclient.events.PaymentEvent;
import com.belmevia.sdk.pub.c2callclient.events.PresenceEvent;
import com.belmevia.sdk.pub.c2callclient.events.RemoveContactEvent;
import com.belmevia.sdk.pub.c2callclient.events.RemoveFriendEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.c2callclient.events.UserProfileEvent;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.client.SCLoginType;
import com.belmevia.sdk.pub.common.SCAudioRecordingError;
import com.belmevia.sdk.pub.common.SCBilling;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCCallMeLink;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCInvitation;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.common.SCRichMessageType;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.ISCEventListener;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendExtraData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.thirdparty.amazon.AwsExtra;
import com.belmevia.sdk.thirdparty.amazon.AwsHandler;
import com.belmevia.sdk.thirdparty.amazon.json.Credentials;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;
import com.google.gson.Gson;

import java.io.File;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class SipMediator {
	
	/**
	 * A set of monitors handed out to collaborating code through getLockSet; SipMediator itself
	 * synchronizes on none of them, so which one guards what is decided by the callers that take
	 * them.
	 */
	public class LockSet {
		public final Object sipLock = new Object();
		public final Object contactLock = new Object();
		public final Object historyLock = new Object();
		public final Object messageLock = new Object();
		public final Object eventLock = new Object();
		public final Object sessionLock = new Object();
		public final Object groupLock = new Object();
		public final Object profileLock = new Object();
	}

	/**
	 * Static, so every SipMediator instance and the static getSipHandler/destroySipHandler see the
	 * same handler; it is replaced by initSipHandler and cleared by resetSession and
	 * destroySipHandler.
	 */
	private static AndroidSipHandler sipHandler = null;
	private final LockSet locks = new LockSet();
	/**
	 * Listeners that fireEvent notifies; being a HashSet, registering the same listener twice
	 * keeps one entry and notification order is unspecified.
	 */
	private final HashSet<ISCEventListener> eventListeners = new HashSet<ISCEventListener>();
	private C2CallConnection apiClient = null;
	
	

	/**
	 * These running flags are plain booleans changed only through their setters; the refresh
	 * methods read them to avoid starting a second worker of the same kind.
	 */
	private boolean friendsRefreshRunning = false;
	private boolean contactsRefreshRunning = false;

	private boolean creditsRefreshActive = false;
	/**
	 * Latest presence snapshot, rebuilt from scratch by each updatePresence call and passed inside
	 * PresenceEvent.
	 */
	private final TreeMap<String, SCOnlineStatus> presenceStatuses = new TreeMap<String, SCOnlineStatus>();
	private final HashMap<String, String> sessionValues = new HashMap<String, String>();
	private boolean messageSyncRunning = false;

	private boolean relationEventsRefreshRunning = false;
	private SCProfile currentProfile = null;

	private boolean openInvitesRefreshRunning = false;

	/**
	 * Proxy hosts for the SIP handler; restored from preferences in the constructor and replaced
	 * from each accepted session response, and when empty initSipHandler falls back to a single
	 * fixed host.
	 */
	private List<String> proxyList;

	private final TreeMap<String, String[]> hostEntries = new TreeMap<String, String[]>();
	private final TreeMap<String, C2CContact> contactsByNumber = new TreeMap<String, C2CContact>();
	/**
	 * Endpoint for every C2CallConnection this class creates; resolved once per class load by the
	 * static block below.
	 */
	private static String serverUrl;
	
	
	static {
		// Starts from the string resource and falls back to the built-in production endpoint when
		// the resource is null.
		try {
		serverUrl = C2CallSdk.context().getString(R.string.sc_c2call_url);
		if(serverUrl == null) {
			serverUrl = "https://www.voip.example/app-c2call/C2CallAPIRequest"; 
		}
		boolean testServerBySettings = GlobalPrefs.getInstance().getBoolean("sc_connect_to_testserver", false);			
		Ln.d("fc_tmp", "------- SipMediator.<init> - isTestServerBySettings: %b; C2CallSdk.instance().isDebug(): %b", testServerBySettings, C2CallSdk.instance().isDebug());
		
		// The test endpoint is chosen only when both the SDK debug mode and the stored test-server
		// preference are on; either one alone keeps the production endpoint.
		if(C2CallSdk.instance().isDebug() && testServerBySettings) {
			serverUrl = "https://test.voip.example/app-c2call/C2CallAPIRequest";
		}
		}
		catch(Exception ex) {
			// Any failure, such as the SDK context not being ready yet, still leaves a usable
			// production endpoint rather than a null URL.
			ex.printStackTrace();
			serverUrl = "https://www.voip.example/app-c2call/C2CallAPIRequest";
		}
		finally {
			Ln.d("fc_tmp", "------- C2Call Server: %s", serverUrl);				
		}
	}

	private final String defaultLine = null;

	protected String lastSipUser = "";
	protected String lastSipHost = "";

	/**
	 * Starts true, so the refresh methods do nothing until connect or loginWithFacebook clears the
	 * flag; stopService sets it again.
	 */
	private boolean stopped = true;

	/**
	 * Restores the proxy list saved by handleSessionResponse, so a SIP handler built before a
	 * fresh login can still use the last known proxies.
	 */
	public SipMediator() {
		super();
		try {
			String serializedProxyList = GlobalPrefs.getInstance().getString("sc_proxylist", null);
			if(!StringExtra2.isEmpty(serializedProxyList)) {
				// Arrays.asList yields a fixed-size list, which is enough here because the list is
				// only read or replaced as a whole; malformed JSON is caught below and leaves the
				// list null.
				proxyList = Arrays.asList(new Gson().fromJson(serializedProxyList, String[].class));			
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public static SipHandler getSipHandler() {
		return sipHandler;
	}

	/**
	 * Shuts the shared handler down outright, without reference counting, and clears the static so
	 * later getSipHandler calls return null.
	 */
	public static void destroySipHandler() {
		try {
			Ln.d("fc_tmp", "SipMediator.destroySipHandler() - existing SipHandler: %s", sipHandler);
			if(sipHandler != null) {
				sipHandler.shutdown();
				sipHandler = null;

			}
			Ln.d("fc_tmp", "SipMediator.destroySipHandler() - done" );
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	long lastPresenceTime = 0;
	long lastSyncTime = 0;

	/**
	 * Ensures presence subscription is stopped if the mediator is garbage collected without an
	 * explicit stopService call.
	 */
	@Override
	protected void finalize() throws Throwable {
		stopService();
		super.finalize();
	}

	/**
	 * Starts true and is cleared by connect; other code reads and sets it through isIdle and
	 * setIdle.
	 */
	private boolean idle = true;

	/**
	 * Requires a logged-in profile, because the user id and session id passed to the handler both
	 * come from currentProfile; without it the method returns false and leaves the old handler in
	 * place.
	 */
	public synchronized boolean initSipHandler(boolean register, SipListener listener) {
		Ln.d("fc_tmp", "***** INIT");
		boolean result;
		if(currentProfile == null) {
			Ln.w("fc_tmp", "* * * Warning: SipMediator.initSipHandler() - user is null!");
			result = false;
		}
		else {
			try {
				InetAddress activeAddress = NetExtra.getActiveAddress();
				// Prefers the address of the active network interface and only falls back to
				// InetAddress.getLocalHost, whose UnknownHostException is the failure caught
				// below.
				String localAddress = (activeAddress == null ? InetAddress.getLocalHost() : activeAddress).getHostAddress();
				String userId = currentProfile.getId();
				Ln.d("fc_tmp", "--- User: %s", userId);
				// Device settings are fetched and applied before the new handler is built, and a
				// failure there is logged and does not stop SIP setup.
				initDeviceSettings();
				// The previous handler loses the reference this method took on it, rather than
				// being shut down directly, before the static field is overwritten.
				if(sipHandler != null) {
					Ln.d("fc_tmp", "* * * Another SipHandler is already running -> shutdown that instance");
					sipHandler.decrementReferenceCount();
				}
				Ln.d("fc_tmp", "SipMediator.initSipHandler() - proxylist: %s", proxyList != null ? ArrayUtils.join(proxyList.toArray()) : null);
				// With a non-empty proxy list the handler gets all proxies; otherwise it uses the
				// single default host on port 5060.
				if(proxyList != null && !proxyList.isEmpty()) {
					sipHandler = new AndroidSipHandler(localAddress, proxyList, userId, getSessionId());
				}
				else {
					sipHandler = new AndroidSipHandler(localAddress, "www.voip.example", 5060, userId, getSessionId());
				}
				sipHandler.setSipListener(listener);
				// Takes one reference for this mediator; resetSession releases it only while
				// getReferences is still above zero.
				sipHandler.incrementReferenceCount();
				// Marks the mediator running and starts InitThread; the register flag is passed
				// through to it unchanged.
				connect(register);
				result = true;
			}
			catch(UnknownHostException ex) {
				Logger.getLogger(SipMediator.class.getName()).log(Level.SEVERE, null, ex);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Uses apiClient directly, so it must run after an API client exists; any failure leaves the
	 * current DeviceSettings untouched.
	 */
	private void initDeviceSettings() {
		try {
			String settings = apiClient.getDeviceSettings(DeviceInfo.getDeviceName());
			DeviceSettings.instance().apply(settings);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	public void onStopped() {

	}

	/**
	 * Sets stopped first so that refreshes requested during shutdown are rejected, then calls the
	 * onStopped hook and ends presence subscription.
	 */
	public void stopService() {
		stopped = true;
		Ln.d("SipListener", "stopped: " + stopped);
		onStopped();
		stopInstantPresence();
	}

	private InstantPresenceSubscribeThread instantPresenceThread;
	public Object presenceLock = new Object();

	/**
	 * Under presenceLock, deactivates any previous subscription thread before starting a new one
	 * for the current shared SIP handler, so at most one thread created here stays active.
	 */
	public void startInstantPresence() {
		Log.d("SipListener", "SipMediator.stop: initInstantPresenceSubsribeThread()");
		try {
			synchronized (presenceLock) {
				if(instantPresenceThread != null) {
					instantPresenceThread.setActive(false);
				}
				Log.d("fc_tmp", "__sipHandler: " + sipHandler);
				instantPresenceThread = new InstantPresenceSubscribeThread(sipHandler, 60);
				Log.d("SipListener", "SipMediator.stop: initInstantPresenceSubsribeThread() - new instance: " + instantPresenceThread);
				instantPresenceThread.start();
			}
		}
		catch(Exception ex) {
			Log.e("fc_error", "SipMediator.initInstantPresenceSubsribeThread() - " + ex);
		}
	}

	/**
	 * Deactivates and forgets the thread only while it is still alive; a thread that already ended
	 * keeps its reference and only a warning is logged.
	 */
	public void stopInstantPresence() {
		Ln.d("SipListener", "SipMediator.stop: stopInstantPresenceSubscribeThread()");
		synchronized (presenceLock) {
			if(instantPresenceThread != null && instantPresenceThread.isAlive()) {
				instantPresenceThread.setActive(false);
				instantPresenceThread = null;
			}
			else {
				Ln.w("SipListener", "* * * Warning: SipMediator.stop: stopInstantPresenceSubscribeThread() - nothing to stop here");
			}		
		}
	}

	public boolean sendPasswordEmail(String email) {
		return getApiClient().sendPasswordEmail(email);
	}

	/**
	 * Failures of the SIP hang-up, including a null handler, are swallowed, so a Hungup event is
	 * fired in every case.
	 */
	public void hangUp() {
		Ln.d("fc_tmp", "*** Hangup ***");
		Ln.d("fc_tmp", "Callstack to hangup():\n%s", ThreadExtra.currentStackTrace());
		try {
			getSipHandler().hangUp();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		fireEvent(new CallEvent(SCCallStatus.Hungup, SCEventSource.APP));
	}

	/**
	 * The destination type decides the required feature: phone numbers need PSTN and anything else
	 * needs VOIP, and a missing feature drops the call silently with only a log line.
	 */
	public void invite(String dest, String line, boolean isVideoInvite, boolean isGroupCall) {
		boolean groupCall = false;
		if(StringExtra2.isPhoneNumber(dest) && !AffiliateManager.instance().ensureFeature(AppUse.USE_PSTN)) {
			Ln.e("fc_tmp", "* * * Error: SipMediator.invite() - no PSTN supported by affiliate. ignore invite of: %s", dest);
		}
		else if(!StringExtra2.isPhoneNumber(dest) && !AffiliateManager.instance().ensureFeature(AppUse.USE_VOIPCALL)) {
			Ln.e("fc_tmp", "* * * Error: SipMediator.invite() - no VOIP supported by affiliate. ignore invite of: %s", dest);
		}
		else {
			// Video and group calls are downgraded rather than refused: without the video feature
			// the invite goes out audio-only.
			if(!AffiliateManager.instance().ensureFeature(AppUse.USE_VIDEOCALL)) {
				Ln.e("fc_tmp", "* * * Error: SipMediator.invite() - no video supported by affiliate. Force video false (was: %b)", isVideoInvite);
				isVideoInvite = false;
			}

			// groupCall starts false and takes isGroupCall only when group services are enabled.
			if(!AffiliateManager.instance().ensureFeature(AppUse.USE_GROUPSERVICES)) {
				Ln.e("fc_tmp", "* * * Error: SipMediator.invite() - no group supported by affiliate. Force group false (was: %b)", isGroupCall);
			}
			else {
				groupCall = isGroupCall;
			}
			
			// The call event reaches listeners before the SIP invite is sent, and exceptions from
			// the invite are ignored, so listeners can see a call that never left the device.
			fireEvent(CallEvent.fromContact(dest, SCEventSource.APP));
			
			try {
				getSipHandler().invite(dest, line, isVideoInvite, groupCall);			
			} catch(Exception ex) {

			}
		}
	}

	/**
	 * Returns null when the API returns no document; otherwise SCCallMeLink builds the stub from
	 * the XML.
	 */
	public ICallMeLink.Stub getCallMeLink() {
		Document response = getApiClient().getCallMeLink();
		return response == null ? null : SCCallMeLink.create(response);
	}

	/**
	 * The last list entry holds the encoded status string, so only the first users.size()-1
	 * entries are paired with characters. Example: users [a, b, c, "os:120"] with osc "120" gives
	 * len = min(3, 3) = 3 and maps a to 1, b to 2 and c to 0.
	 */
	private void updatePresence(LinkedList<String> users, String osc) {
		presenceStatuses.clear();
		// A status string shorter than the user list leaves the remaining users without an entry,
		// because the map was just cleared.
		int len = Math.min(osc.length(), users.size() - 1);
		for(int i = 0; i < len; i++) {
			int status = digitToStatus(osc.charAt(i));
			String user = users.get(i);
			presenceStatuses.put(user, SCOnlineStatus.create(status));			
		}
	}

	/**
	 * Maps '0' to '9' to 0 to 9; any other character, such as a letter, yields 0.
	 */
	private static int digitToStatus(char ch) {
		int result = 0;
		if(ch >= '0' && ch <= '9')
			result = ch - '0';  
		return result;


	}

	public void addEventListener(ISCEventListener eventHandler) {
		if(eventListeners != null)
			eventListeners.add(eventHandler);
	}

	public void removeAllEventListeners() {
		if(eventListeners != null)
			eventListeners.clear();		
	}

	/**
	 * Listeners run synchronously on the caller's thread, one after another, so a slow listener
	 * delays the caller and an exception from one listener reaches the caller and skips the
	 * listeners after it.
	 */
	public void fireEvent(IC2CallEvent.Stub event) {
		if(eventListeners == null) {
			Ln.d("fc_tmp", "fireEvent() -_eventListeners == null");
		}
		else {
			int i = 1;
			for(ISCEventListener el : eventListeners) {
				Ln.d("fc_tmp", "SipMediator.fireEvent() - listener: %d / %d / %s", i, eventListeners.size(), el);
				el.onEvent(event);
				i++;
			}
		}
	}

	public void refreshFriends() {
		refreshFriends((ThreadFinishListener)null);
	}

	/**
	 * Starts a FriendsThread only when no friends refresh is flagged as running and the mediator
	 * is not stopped; otherwise the request is dropped without notice.
	 */
	public void refreshFriends(ThreadFinishListener listener) {
		Ln.d("fc_tmp", "SipMediator.refreshFriends() - refresh in progress: %b / isStopped: %b", isFriendsRefreshRunning(), stopped);
		if(!isFriendsRefreshRunning() && !stopped)
			new FriendsThread(this, listener).start();

	}

	public void refreshContacts() {
		refreshContacts((ThreadFinishListener)null);
	}

	/**
	 * Same guard as refreshFriends, using the contacts flag; the worker started is
	 * FriendExtraThread.
	 */
	public void refreshContacts(ThreadFinishListener listener) {
		if(!isContactsRefreshRunning() && !stopped) {
			new FriendExtraThread(this, listener).start();
		}


	}

	/**
	 * Sends the invitation XML, fires an InviteEvent carrying the raw server reply, then parses
	 * that reply for the return value.
	 */
	public boolean acceptInvite(IInvitation.Stub data) {
		SCInvitation inv = (SCInvitation) data;
		String inviteXml = inv.toXml();
		String result = getApiClient().invite(inviteXml);
		Ln.d("fc_mediator", "Invite sent: %s\nInvite Result: %s", inviteXml, result);	
		fireEvent(new InviteEvent(result, inv, SCEventSource.APP));
		APIResponse response = APIResponse.create(result);
		if(response != null) {
			// Status codes 0, 8 and 9 count as success; every other code, or a reply that cannot
			// be parsed, returns false.
			return response.getStatusCode() == 0
					|| response.getStatusCode() == 9
					|| response.getStatusCode() == 8;
		}

		return false;

	}

	/**
	 * Sends the id through writeContact and then requests a contacts refresh, which is skipped
	 * while stopped or while a contacts refresh is running.
	 */
	public boolean removeHistory(String historyId) {
		boolean result = getApiClient().writeContact(historyId);
		refreshContacts();
		return result;
	}

	/**
	 * Clears stopped so the refresh methods work again, and runs InitThread on a new plain thread
	 * so the caller is not blocked; the boolean goes straight to InitThread.
	 */
	private synchronized void connect(boolean success) {
		stopped = false;		
		Ln.d("SipListener", "stopped: " + stopped);
		idle = false;		
		Runnable initTask = new InitThread(this, success);
		new Thread(initTask).start();
	}

	
	
	/**
	 * Fills only the fields that are empty, so values the caller set are never overwritten; a null
	 * argument is ignored.
	 */
	private static void fillMissingRegistrationData(SCRegistrationData reg2) {
		if(reg2 == null) {
			return;
		}

		SCCountry defaultCountry;
		defaultCountry = SCCoreFacade.instance().getDefaultCountry(C2CallSdk.context());
		// With no default country available the country stays empty, because the setter is
		// skipped.
		if(StringExtra2.isEmpty(reg2.getCountry())) {
			Ln.d("fc_tmp", "SipMediator.addMissingData() - add default country: %s", defaultCountry);
			if(defaultCountry != null) {
				reg2.setCountry(defaultCountry.getName());
			}						
		}

		if(StringExtra2.isEmpty(reg2.getMcc())) {
			String phoneNumber = DeviceInfo.getPhoneNumber(C2CallSdk.context());
			// The mobile country code comes from the device's own phone number. Example: a number
			// located in a country whose code is 49 gives "+49"; no located country leaves the mcc
			// empty.
			SCCountry nfoundCountry = PhoneNumberLocator.getInstance().extractCountry(C2CallSdk.context(), phoneNumber, (Out) null);
			String mcc = null;
			if(nfoundCountry != null) {
				mcc = "+" + nfoundCountry.getCode();				
			}
			Ln.d("fc_tmp", "SipMediator.addMissingData() - add mcc: %s (%s)", phoneNumber, mcc);
			if(!StringExtra2.isEmpty(mcc)) {
				reg2.setMcc(mcc);
			}					
		}

		// The device id falls back to the advertising id and is set even if that lookup returns
		// null.
		if(StringExtra2.isEmpty(reg2.getDeviceId())) {
			String deviceId = DeviceInfo.getAdvertisingId(C2CallSdk.context());
			Ln.d("fc_tmp", "SipMediator.addMissingData() - deviceid: %s)", deviceId);
			reg2.setDeviceId(deviceId);
		}

	}

	/**
	 * Always returns a serialized APIResponse string: code -2 for null data, code -1 with the
	 * exception message for any failure, otherwise the server's reply.
	 */
	public String registerUser(IRegistrationData.Stub data, String signupParams) {	
		String result = null;
		try { 
			SCRegistrationData reg2 = (SCRegistrationData) data;
			if(reg2 == null) {
				result = new APIResponse(-2, "Registration data is null").toString();
			}
			else {
				fillMissingRegistrationData(reg2);
				
					C2CallConnection client = getApiClient(true);
					// Looks up the email with DeviceInfo.isInList and passes the result to the
					// server with the registration XML.
					boolean listed = DeviceInfo.isInList(C2CallSdk.instance().getContext(), reg2.getEmail());
					result = client.registerUser(reg2.toXml(), listed, signupParams);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			result = new APIResponse(-1, "internal error: " + ex.getMessage()).toString();
		}
		
		
		return result;
	}

	/**
	 * Collapses the registration reply to its status code, using -1 when the reply cannot be
	 * parsed.
	 */
	public int registerForStatus(IRegistrationData.Stub data, String signupParams) {
		String result = registerUser(data, signupParams);
		APIResponse response = APIResponse.create(result);
		return response != null ? response.getStatusCode() : -1; 
	}

	public String checkExistingPhone(String phone) {
		return getApiClient(true).checkExistingPhone(phone);
	}

	/**
	 * Empty string, not null, before login or after resetSession, because both leave
	 * currentProfile null.
	 */
	public String getSessionId() {
		return currentProfile != null ? currentProfile.getSessionId() : "";
	}

	/**
	 * First cookie held by the API client, or null when no client exists yet or it holds no
	 * cookies.
	 */
	public String getFirstAddress() {
		String result = null;
		if(apiClient != null) {
			List<String> cookies = apiClient.getCookies();
			if(cookies != null && !cookies.isEmpty()) {
				result = cookies.get(0);
			}
		}
		return result;
	}

	/**
	 * Any exception, including one from a SIP handler that is not set up yet, is logged and
	 * reported as false.
	 */
	public boolean sendReadReport(String destination, String callId) {
		boolean result = false;
		try {
			result = sipHandler.sendReadReport(getSessionId(), destination, callId);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Success means the handler returned a non-empty id for the typing event.
	 */
	public boolean sendTypingEvent(String destination, String callId) {
		boolean result = false;
		try {
			String id = sipHandler.sendTypingEvent(getSessionId(), destination, callId);
			result = !StringExtra2.isEmpty(id);

		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true once the handler call returns without throwing; no reply is checked.
	 */
	public boolean sendEvent(String user, String event, String message) {
		boolean result = false;
		try {		
			Ln.d("SipListener", "SipMediator.sendEvent() - u: %s, e: %s, m: %s", user, event, message);
			sipHandler.sendEvent(user, getSessionId(), event, message);
			result = true;
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;

	}

	public void refreshUserCredit() {
		RefreshCreditsTask.start(this);		
	}

	public void refreshMessageHistory(boolean useDeletedApi) {
		refreshMessageHistory(null, useDeletedApi);
	}

	public void refreshMessageHistory(ThreadFinishListener listener, boolean useDeletedApi) {
		if(!isMessageSyncRunning() && !stopped)
			new MessageHistoryThread(this, listener, useDeletedApi).start();
	}

	public void refreshRelationEvents() {
		new RelationEventsThread(this, null).start();

	}

	public void refreshCallHistory() {
		refreshCallHistory(null);
	}

	public void refreshCallHistory(ThreadFinishListener listener) {		
		new CallsThread(this, listener).start();
	}

	public boolean updateRelationEvents(String eventsXml) {
		return getApiClient().updateRelationEvents(eventsXml);
	}


	/**
	 * Returns false when there is no SIP handler, when a phone-number target lacks the SMS
	 * feature, or when a rich message lacks the rich-message feature.
	 */
	public boolean sendMessage (String to,
			String userId,
			String message,
			boolean cryptMessage,
			boolean permanentlyCrypted,
			String callId,
			String encryptedMessage,
			boolean store)
	{

		boolean result = false;
		if(sipHandler != null) {
			if(StringExtra2.isPhoneNumber(to) && !AffiliateManager.instance().ensureFeature(AppUse.USE_SMS)) {
				result = false;
			}
			else if(SCRichMessageType.create(message) != null && !AffiliateManager.instance().ensureFeature(AppUse.USE_RICHMESSAGE)) {
				result = false;
			}
			else {
				String key = null;
				// When encryptedMessage is non-empty, message is treated as the key and
				// encryptedMessage becomes the text sent; otherwise message is sent as plain text
				// with a null key.
				boolean encrypted = !StringExtra2.isEmpty(encryptedMessage);
				String text;
				if(encrypted) {
					key = message;
					text = encryptedMessage;
				}
				else {
					text = message;
				}
				Ln.d("fc_tmp", "SipMediator.sendMessage() - callid: %s, text: %s, key: %s, xcallerid: %s", callId, text, key, userId);

				// A non-empty call id from the handler is the only success signal, and that id is
				// reused as the board-event id below.
				String id = sipHandler.sendMessage (getSessionId(), to, userId, text, cryptMessage, permanentlyCrypted, callId, key);
				result = !StringExtra2.isEmpty(id);

				// Local history entries are written only after a successful send, and only when
				// store is requested.
				if(result && store) {
					if(encrypted) {
						long timestamp = System.currentTimeMillis();
						Ln.d("fc_tmp", "SipMediator.sendMessage() - callid: %s, req.CallId: %s, text: %s, messaged %s, key: %s", id, callId, text, message, key);
						// The encrypted case writes two entries from one timestamp so their order
						// is fixed: the key under the returned id at t, and the text under id plus
						// "#1" at t+1. Example: id "X" gives entries "X" and "X#1".
						insertMessage(id, to, userId, null, userId, key, SCBoardEventType.MessageOut, null, timestamp);
						insertMessage(id + "#1", to, userId, null, userId, text, SCBoardEventType.MessageOut, null, timestamp + 1);

					}
					else  { 
						insertMessage(id, to, userId, null, userId, message, SCBoardEventType.MessageOut, null);				
					}
				}
			}
		}

		return result;
	}


	/**
	 * Returns a fresh call id from the SIP handler, or null when that fails.
	 */
	public String getSipStatus() {
		String result = null;
		try {
			result = sipHandler.createCallId();
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses the current wall-clock time, which the overload below may still move forward.
	 */
	public void insertMessage(final String callId, final String userId, final String line, final String originalSender, final String xcallerId, final String text, final SCBoardEventType type, final String actionType) {
		long lastTime = System.currentTimeMillis();
		insertMessage(callId, userId, line, originalSender, xcallerId, text, type, actionType, lastTime);				
	}

	public void insertMessage(final String callId, final String userId, final String line, final String originalSender, final String xcallerId, final String text, final SCBoardEventType type, final String actionType, long lastTime) {
		Ln.d("fc_tmp", "SipMediator.insertMessageForUser() - callid: %s, userid: %s, line: %s, osender: %s, xcallerid: %s, , time: %d, messageText: %s, type: %s, actionType: %s", callId, userId, line, originalSender, xcallerId, lastTime, text, type, actionType);
		// Keeps board-event timestamps from going backwards: if the last stored event is at 1000
		// and the new time is 900, the new entry is stamped 1001.
		SCBoardEventData lastEvent = SCBoardEventManager.getLastEvent();
		if(lastEvent != null) {
			long lastEventTime = lastEvent.getTimestamp();
			Ln.d("fc_tmp", "SipMediator.insertMessageForUser() - timestamp: %d, lastEventTime: %d", lastTime, lastEventTime);
			if(lastEventTime > lastTime) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.insertMessageForUser() - suspicious message timestamp: %d (previous Event: %d)", lastTime, lastEventTime);
				lastTime = lastEventTime + 1;
				Ln.w("fc_tmp", "* * * Warning: SipMediator.insertMessageForUser() - corrected timestamp to: %d", lastTime);
			}
		}

		// A null call id gets a random UUID, so every inserted entry has an id.
		final String sipCallId = callId == null ? UUID.randomUUID().toString() : callId;
		// An empty action type is derived from the message text itself.
		String sipActionType = StringExtra2.isEmpty(actionType) ? SCMessageActionType.create(text).toString() : actionType;

		SCBoardEventData data = new SCBoardEventData(sipCallId);
		data.setType(type.toString());
		data.setUserid(userId);
		data.getManager().setActionType(SCMessageActionType.create(sipActionType));
		data.setTimestamp(lastTime);
		data.setOriginalSender(originalSender);
		data.setXcallerid(xcallerId);
		data.setLine(line);
		data.setDescription(text);
		// New entries start with status -1, and media and secure-message data are created before
		// listeners receive the data.
		data.setStatus(-1);
		data.getManager().createOrGetMediaData();
		data.getManager().createOrGetSecureMessageData();


		// Nothing is stored here directly; the data is handed to listeners in an
		// InsertMessageEvent tagged as coming from SIP.
		InsertMessageEvent event = new InsertMessageEvent(data, SCEventSource.SIP);
		fireEvent(event);
	}


	/**
	 * The RemoveFriendEvent and the analytics event are sent only when the server call succeeds;
	 * the silent flag is passed through inside the event.
	 */
	public boolean removeFriend(String displayName, boolean silent) {
		boolean result = getApiClient().removeFriend(displayName);
		Ln.d("fc_tmp", "SipMediator.removeFriend() - %s / %b", displayName, result);
		if(result) {
			fireEvent(new RemoveFriendEvent(displayName, silent));
			Flurry.onEvent(FlurryEventType.RemoveFriend);
		}
		return result;
	}

	/**
	 * The server expects the contact as SCFriendExtraData XML built from the display name rather
	 * than the bare name.
	 */
	public boolean removeContact(String displayName, boolean silent) {
		String contactEx = XmlUtils.toXmlString(new SCFriendExtraData(displayName));
		boolean result = getApiClient().removeContact(contactEx);
		if(result) {
			fireEvent(new RemoveContactEvent(displayName, silent));
			Flurry.onEvent(FlurryEventType.RemoveContact);
		}
		return result;

	}


	/**
	 * The outcome goes out only as events: a PaymentEvent with the payment URL, or an ErrorEvent
	 * when the URL is null or empty or cannot be built.
	 */
	public void purchaseCredits(IMoneyAmount.Stub amount, String redirectUrl) {
		SCMoneyAmount ma = (SCMoneyAmount)amount;
		try {
			// The scaled amount is narrowed to int before being sent.
			String saferPayUrl = getApiClient().getSaferPayUrl(ma.getCurrency().toString(), (int)ma.getScaledAmount(), redirectUrl);
			if(saferPayUrl != null && !saferPayUrl.equals("")) {
				PaymentEvent event = new PaymentEvent(ma, saferPayUrl);
				fireEvent(event);        
			}
			else {
				ErrorEvent event = new ErrorEvent("Payment error");
				fireEvent(event);
			}
		} catch(MalformedURLException ex) {
			ex.printStackTrace();
			ErrorEvent event = new ErrorEvent("Payment error");
			fireEvent(event);        
		}


	}

	/**
	 * The finally block clears the handler, the profile and the running state even if releasing
	 * the reference throws; after this getSessionId returns "" and initSipHandler refuses to run.
	 */
	public void resetSession() {
		try {
			if(sipHandler != null && sipHandler.getReferences() > 0) {
				sipHandler.decrementReferenceCount();
			}
		} finally {
			sipHandler = null;
			currentProfile = null;
			stopService();			
		}
	}

	/**
	 * Sends the profile XML to the server; a null reply returns false, and any other reply fires a
	 * UserProfileEvent with the same profile.
	 */
	public boolean acceptInvite(IProfile.Stub stub) {
		SCProfile profile = (SCProfile)stub;
		boolean result = true;
		String info = profile.toXml();
		String str = apiClient.updateUserProfile(info);
		Ln.d("fc_tmp", "Update Profile: \n%s", info);
		
		if (str == null) {
			result = false;
		}
		if (result){
			fireEvent(new UserProfileEvent(profile));
		}		
		return result;
	}

	public boolean setServerSideFlag(boolean callMeLinkEnabled) {		
		return apiClient.setCallMeLinkActive(callMeLinkEnabled);
	}

	public boolean changePassword(String newPassword) {
		return getApiClient().changePassword(newPassword);
	}

	/**
	 * Sets up the S3 client only when the session response carries credentials; otherwise the
	 * existing client setup is left alone.
	 */
	private void initAwsClient(APIResponse reg) {    	
		Credentials credentials = AwsExtra.getAwsCredentials(reg);
		if(credentials != null) {
			AwsHandler.instance().initS3client(
					credentials.getAccessKey(), 
					credentials.getSecretkey(),
					credentials.getSecurityToken()
					);    		
		}		
	}
	
	/**
	 * Returns 1 when anything throws; otherwise the code comes from handleSessionResponse. The
	 * session is cached only for status 0.
	 */
	public int loginWithToken(String email, String token) {
		int result = 1;
		try {
			C2CallConnection c2call = getApiClient();
			APIResponse resp = c2call.getSessionKeyWithLoginToken(email, token);
			
			if(resp.getStatusCode() == 0) {
				C2CallSessionHandler.instance().saveSession(SCLoginType.C2CallToken, email, resp);
			}
			else {
				Ln.d("fc_tmp", "SipMediator.loginWithToken() - Bad session response");
			}
			
			result = handleSessionResponse(SCLoginType.C2CallToken, resp);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	
	/**
	 * Same flow as loginWithToken, but the server validates an existing session id instead of a
	 * login token.
	 */
	public int loginWithSession(String email, String session) {
		int result = 1;
		try {
			C2CallConnection c2call = getApiClient();
			APIResponse resp = c2call.getSessionInfo(email, session);
			
			if(resp.getStatusCode() == 0) {
				C2CallSessionHandler.instance().saveSession(SCLoginType.C2CallSession, email, resp);
			}
			else {
				Ln.d("fc_tmp", "SipMediator.loginWithSession() - Bad session response");
			}
			
			result = handleSessionResponse(SCLoginType.C2CallSession, resp);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	/**
	 * The password is not sent as is; an affiliate-specific hash of email, password and affiliate
	 * app is sent instead.
	 */
	private synchronized APIResponse requestSessionKey(String email, String password, String sipUser) {
		String hashKey = HashUtils.affiliateHash(email, password, AffiliateManager.instance().getAffiliateApp());
		return getApiClient().getSessionKey(email, hashKey, sipUser);
	}

	/**
	 * A cached session for this email wins, so password validity is only checked when no cache
	 * entry exists.
	 */
	public synchronized int login(String email, String password, String sipUser) {
		int result = 1;
		try {
			Ln.d("fc_tmp", "Trying to get session key...");
			APIResponse resp = C2CallSessionHandler.instance().loadSession(email);
			if(resp == null) {
				Ln.d("fc_tmp", "Failed loading of cached session -> get session by C2Call API Request...");
				resp = requestSessionKey(email, password, sipUser);
				// Only a status-0 reply is cached; a failing reply is still passed to
				// handleSessionResponse, which maps it to 1 or 2.
				if(resp != null && resp.getStatusCode() == 0) {					
					C2CallSessionHandler.instance().saveSession(SCLoginType.EmailPassword, email, resp);
				}
				else {
					Ln.d("fc_tmp", "SipMediator.login() - Bad session response");
				}
				Ln.d("fc_tmp", "Failed loading of cached session -> get session by C2Call API Request... - done.");
			}
			else {
				Ln.d("fc_tmp", "Successfully loaded cached session: %s", resp);
			}
			result = handleSessionResponse(SCLoginType.EmailPassword, resp);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns 2 for an empty token, 1 for any failure, otherwise handleSessionResponse's code. The
	 * do/while(false) lets the empty-token check break straight to the return.
	 */
	public synchronized int loginWithFacebook(String fbToken) {
		int result = 1;
		do { 
			if(StringExtra2.isEmpty(fbToken)) {
				result = 2;
				break;
			}
			try {
				// Clears stopped before the login itself completes, so refreshes are allowed even
				// if this login fails.
				stopped = false;
				Ln.d("SipListener", "stopped: %b", stopped);
				APIResponse resp = C2CallSessionHandler.instance().loadSession(fbToken);

				Ln.d("fc_tmp", "Trying to get session key...");
				if(resp == null) {
					Ln.d("fc_tmp", "Failed loading of cached session -> get session by C2Call API Request...");
					resp = getApiClient().getSessionKeyFacebook(fbToken);
					// The server reply is cached under the token whatever its status.
					C2CallSessionHandler.instance().saveSession(SCLoginType.FacebookToken, fbToken, resp);
					Ln.d("fc_tmp", "Failed loading of cached session -> get session by C2Call API Request... - done.");
				}
				else {
					Ln.d("fc_tmp", "Successfully loaded cached session: %s", resp);
				}

				Ln.d("fc_tmp", "Sessio key: %s", StringExtra2.nullToEmpty(resp.getSessionId()));

				// A negative status fails with 1; status 2 is not handled here and reaches
				// handleSessionResponse, which clears the profile and returns 2.
				if(resp.getStatusCode() < 0) {
					result = 1;
				}
				else {
					String email = FacebookManager.instance().getEmail();
					// The email from the Facebook manager is stored before the null check, so a
					// null email is written to preferences too and the login then fails with 1.
					GlobalPrefs.getInstance().putString("sc_login_email", email);
					if(email == null) {
						result = 1;
					}
					else {
						result = handleSessionResponse(SCLoginType.FacebookToken, resp);
						Ln.d("fc_tmp", "Login: %d / account: %s", result, GlobalPrefs.getInstance().getString("sc_login_email", null));
					}
				}				
			}
			catch(Exception ex) {
				ex.printStackTrace();
				result = 1;
			}
		}
		while(false);
		return result;
	}

	/**
	 * Returns 2 when there is no saved session and re-login is impossible or fails; once a session
	 * exists it returns what handleSessionResponse reports.
	 */
	public synchronized int loginWithLastCredentials() {
		int result = 2;

			// A saved session response is used directly; only when none exists does the method log
			// in again with the stored auto-login credentials.
			APIResponse resp = C2CallSessionHandler.instance().getSavedApiResponse();
			Ln.d("fc_tmp", "SipMediator.initWithLastCredentials() - saved session: %s", resp);
			if(resp == null) {

				Ln.d("fc_tmp", "SipMediator.initWithLastCredentials() - last API response not found -> try to re-login...");
				SCCredentials credentials = SCCoreFacade.instance().getAutoLoginCredentials();
				Ln.d("fc_tmp", "SipMediator.initWithLastCredentials() - last credentials: %s, %s", credentials.username, StringExtra2.abbreviateFirstChar(credentials.password));
				if(credentials.isValid()) {
					// The re-login does not cache the new session, unlike login(), and a non-zero
					// status ends the method with 2.
					resp = requestSessionKey(credentials.username, credentials.password, "Android");
					if(resp == null || resp.getStatusCode() != 0) {
						Ln.d("fc_tmp", "SipMediator.initWithLastCredentials() - login failed");
						return result;
					}
				}
				else {
					Ln.d("fc_tmp", "SipMediator.initWithLastCredentials() - last credentials are invalid -> unable to login");
					return result;
				}				
			}

			result = handleSessionResponse(SCLoginType.EmailPassword, resp);

		return result;
	}

	/**
	 * Returns 0 only when a user profile was obtained, 2 when the server reports status 2, and 1
	 * otherwise, including for any exception along the way.
	 */
	private synchronized int handleSessionResponse(SCLoginType loginType, APIResponse session) {
		int result = 1;
		try {
			String key = session != null ? session.getSessionId() : null;			

			Ln.d("fc_tmp", "Session key: %s", key);
			// Status 2 also clears currentProfile, so initSipHandler refuses to run until a later
			// login succeeds.
			if(session == null || session.getStatusCode() < 0) {
				result = 1;
			}
			else if( session.getStatusCode() == 2) {
				
				currentProfile = null;
				result = 2;
			}
			else {
				Ln.d("fc_tmp", "SipMediator.handleGetSessionKeyResponse() - status code: %d", session.getStatusCode());
				// The proxy list is saved as JSON so the constructor can restore it on the next
				// start.
				proxyList = session.getProxyList();
				if(proxyList != null) {
					String serializedProxyList = new Gson().toJson(proxyList.toArray(new String[proxyList.size()]));
					GlobalPrefs.getInstance().putString("sc_proxylist", serializedProxyList);					
				}		

				// Preferences and the crypt key are applied before the session key is set, so both
				// are in place even if the user fetch below fails.
				initServerPrefs(session);
				initCryptManager(session);
				// The key is set on the API client and the session handler before the user is
				// requested, so that request runs under the new session.
				getApiClient().setSessionKey(key);
				C2CallSessionHandler.instance().setSessionKey(key);

				
					// A cached user XML avoids a server round trip; a fresh one is cached for next
					// time.
					String user = C2CallSessionHandler.instance().loadUserXml();
					if(StringExtra2.isEmpty(user)) {
						Ln.d("fc_tmp", "Failed loading of cached user -> get user by C2Call API Request...");
						user = getApiClient().getUser();
						C2CallSessionHandler.instance().saveUserXml(user);
						Ln.d("fc_tmp", "Failed loading of cached user -> get user by C2Call API Request... - done.");
					}
					else {
						Ln.d("fc_tmp", "Successfully loaded cached user: %s", user);
					}

					// A null user leaves the result at 1 and fires no event, although proxies,
					// preferences and the session key have already been applied.
					if(user != null) {
						currentProfile = SCProfile.fromXml(user);
						// The session id on the profile is what getSessionId returns and what the
						// SIP sends pass along.
						currentProfile.setSessionId(key);
						String email = null;
						if(currentProfile!=null){
							ServiceAccessors.getUserProfileData().setProfile(currentProfile);
							// this user's key pair, before the init threads fetch the history it decrypts
							UserSecurityManager.initialize(currentProfile.getId());
							email = currentProfile.getEmail();
						}
						// The success event is fired after the S3 client is set up, so listeners
						// can use it right away.
						initAwsClient(session);    	
						LoginSuccessEvent event = new LoginSuccessEvent(loginType, email, null);
						fireEvent(event);
						result = 0;
					}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Leaves the CryptManager untouched when there is no response, no EncryptionKey value, fewer
	 * than three fields, or a field that fails to parse.
	 */
	private void initCryptManager(APIResponse session) {
		Ln.d("fc_tmp", "SipMediator.initSipCryptManager()");
		if(session == null) {
			Ln.w("fc_tmp", "* * * Warning: SipMediator.initSipCryptManager() - ApiResponse is null");
			return;
		}

		String encryptionValue = session.getInfo("EncryptionKey");
		if(StringExtra2.isEmpty(encryptionValue)) {
			Ln.w("fc_tmp", "* * * Warning: SipMediator.initSipCryptManager() - encryptionValue is null");
			return;
		}

		Ln.d("fc_tmp", "SipMediator.initSipCryptManager() - found encryption value");
		// The value holds key number, key and expiry separated by '#'. Example: "5#k#100" gives
		// key number 5, key "k" and expiry 100.
		String[] split = encryptionValue.split("#");
		if(split.length < 3) {
			return;
		}

		try {
			Integer keyNum = Integer.parseInt(split[0]);
			String key = split[1];
			Long expires = Long.parseLong(split[2]);
			// The MD5 hash of the key is handed to the CryptManager, not the raw key.
			String md5 = Md5Utils.md5(key);
			Ln.d("fc_tmp", "SipMediator.initSipCryptManager() - keynum: %d, expire: %d:", keyNum, expires);
			CryptManager.instance().setEncryption(keyNum, md5, expires);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initServerPrefs(APIResponse apiResp) {
		Ln.d("fc_tmp", "SipMediator.initServerSidePrefs()");

		saveAbTestPref(apiResp);
		saveOfferwallPref(apiResp);
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, so a missing or other
	 * value stores false.
	 */
	private void saveOfferwallPref(APIResponse apiResp) {
		String offerWallValue = apiResp.getInfo("UseLocalOfferwall");
		boolean enable = Boolean.parseBoolean(offerWallValue);
		GlobalPrefs.getInstance().putBoolean("sc_local_offerwall", enable);
	}

	/**
	 * Keeps the 0.5 default when the value is missing or does not parse as a float.
	 */
	private void saveAbTestPref(APIResponse apiResp) {
		float ratio = 0.5f;
		String abTestRatio = apiResp.getInfo("ABTestWelcome");
		Ln.d("fc_tmp", "SipMediator.initServerSidePrefs() - ABTestWelcome - %s", abTestRatio);
		if(!StringExtra2.isEmpty(abTestRatio)) {	

			try {
				ratio = Float.parseFloat(abTestRatio);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			Ln.d("fc_tmp", "SipMediator.initServerSidePrefs() - ABTestWelcome not found in session response -> default: %f", 0.5f);
		}
		GlobalPrefs.getInstance().putFloat("sc_ab_ration_welcome_screen", ratio);
	}

	public void retrieveProfile() {
		retrieveProfile(null);
	}

	/**
	 * No guard here, unlike the other refreshes: every call starts a new UserProfileTask, even
	 * while stopped.
	 */
	public void retrieveProfile(ThreadFinishListener listener) {
		new UserProfileTask(this, listener).start();
	}

	public String unsetCallForward() {
		return getApiClient().unsetCallForward();
	}

	/**
	 * A null list returns false without contacting the server, and the analytics event is sent
	 * before the request, whatever its outcome.
	 */
	public boolean removeCallHistory(List<String> dids) {
		boolean result = false;
		if(dids != null) {
			try {
				Flurry.onEvent(FlurryEventType.RemoveCallHistory);
				result = apiClient.removeCallHistory(dids);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}	

		return result;
	}

	public boolean removeMessageHistory(List<String> dids) {
		boolean result = false;
		if(dids != null) {
			try {
				Flurry.onEvent(FlurryEventType.RemoveMessageHistory);
				result = getApiClient().removeMessageHistory(dids);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}	

		return result;
	}

	/**
	 * A null or empty id returns false with no analytics event and no server call.
	 */
	public boolean removeChatHistory(String id) {
		boolean result = false;
		try {
			if(!StringExtra2.isEmpty(id)) {
				Flurry.onEvent(FlurryEventType.RemoveChatHistory);
				result = getApiClient().removeChatHistory(id);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String getAffiliateInfo() {
		try {
			return getApiClient().getAffiliateInfo();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}


	public String setCallForward(String phoneNumber) {
		return getApiClient().setCallForward(phoneNumber);
	}

	public void refreshOpenInvites() { 
		refreshOpenInvites(null);
	}

	/**
	 * Guarded by the open-invites refresh flag and the stopped state.
	 */
	public void refreshOpenInvites(ThreadFinishListener listener) {
		if(!isOpenInvitesRefreshRunning() && !stopped) 
			new OpenInvitesThread(this, listener).start();
	}

	/**
	 * Confirms the user of the open invite on the server and fires a Confirm HandleInviteEvent
	 * whatever that call returns.
	 */
	public void acceptInvite(IOpenInvite.Stub openInvite) {
		NamedEntry nm = (NamedEntry)openInvite;
		getApiClient().confirmFriends(new String[] {nm.getUserId()});

		HandleInviteEvent event = new HandleInviteEvent(
				HandleInviteEvent.ActionType.Confirm, 
				nm, 
				SCEventSource.APP);
		fireEvent(event);   
	}

	/**
	 * Rejecting removes the user as a friend on the server; the Reject event is fired regardless
	 * of that call's outcome.
	 */
	public void rejectInvite(IOpenInvite.Stub openInvite) {
		NamedEntry nm = (NamedEntry)openInvite;
		getApiClient().removeFriends(new String[] {nm.getUserId()});
		HandleInviteEvent event = new HandleInviteEvent(
				HandleInviteEvent.ActionType.Reject, 
				nm, 
				SCEventSource.APP);
		fireEvent(event);          
	}

	public boolean commitAddresses(String xmlAddresses) {
		return getApiClient().commitAddresses(xmlAddresses);
	}

	public boolean addCredits(int credit2, String project, String quantity, String date, String email) {
		try {
			return getApiClient().addCredit(
					credit2,
					project,
					quantity,
					date,
					email);			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * A null credit from the server returns false; otherwise listeners get a CreditsUpdateEvent
	 * before true is returned.
	 */
	public boolean updateCredits(int type, 
			String orderId,
			String package_name,        
			String purchaseorder_state,
			String test,
			String signed_data,
			String signature,
			String sound) {
		try {
			SCCredit c = getApiClient().addCreditGooglePlay(type, orderId, package_name, purchaseorder_state, test, signed_data, signature, sound);
			if(c == null) {
				return false;
			}

			CreditsUpdateEvent event = new CreditsUpdateEvent(c);
			fireEvent(event);  
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public String getUserInfo(String userId, String email) {
		return getApiClient().getUserInfo(userId, email);
	}

	/**
	 * Returns null when the price XML cannot be parsed into billing data.
	 */
	public SCMoneyAmount getPriceOfNumber(String number, String savedCountryCode, boolean toMobilePhone, boolean short_format) {
		String priceString = getPriceString(PhoneNumberConverter.getDefaultInstance().formatNumber(number), savedCountryCode, toMobilePhone, short_format);	    
		SCBilling billing = SCBilling.fromXml(priceString);
		Ln.d("fc_mp", "SipMediator.getPriceOfNumber() - billing: %s", billing);
		SCMoneyAmount amount = null;
		if(billing != null) {
			amount = billing.toMoneyAmount();
			Ln.d("fc_tmp", "SipMediator.getPriceOfNumber() - converted SCMoneyAmount: %s", amount);
		}
		return amount;	    
	}

	public String getPriceString(String destNumber, String savedCountryCode, boolean toMobilePhone, boolean short_format) {
		String internationalNumber = PhoneNumberConverter.getDefaultInstance().formatNumber(destNumber);
		return getApiClient().getPriceInfoXml(internationalNumber, savedCountryCode, Boolean.toString(toMobilePhone), short_format);		
	}



	/**
	 * Returns null when no price is available; otherwise the amount with four decimals, a slash
	 * and the balance text.
	 */
	public String formatPrice(String destNumber, String savedCountryCode, boolean toMobilePhone, String balanceText, boolean short_format) {
		if(SCCurrency.create(savedCountryCode) == SCCurrency.None) {
			SCCurrency currency = SCCurrency.Dollar;
		}

		SCMoneyAmount amount = getPriceOfNumber( destNumber, savedCountryCode,  toMobilePhone, short_format);

		String displayString = null;
		if(amount != null) {
			String textAmount = amount.toCompactString("#0.0000");
			displayString = textAmount + " / " + balanceText;
		}
		return displayString;
	}

	/**
	 * Needs a live SIP handler because its external address is sent with the renewal; the local
	 * session handler is renewed only after the server accepts.
	 */
	public boolean renewSession() {    	
		boolean result = false;
		try {
			if(getSipHandler() == null) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.renewSession() - SipHandler is null!");
			}
			else {
				String ip = getSipHandler().getExternalAddress();
				Ln.d("fc_tmp", "SipMediator.renewSession()...");
				result = getApiClient().renewSession(ip);
				Ln.d("fc_tmp", "SipMediator.renewSession()... - done. Sucess: %b", result);
				if(result) {
					C2CallSessionHandler.instance().renewC2CallSession();
				}				
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public LockSet getLockSet() {
		return locks;
	}    

	/**
	 * A non-empty list always fires a PresenceEvent; without a trailing "os:" entry the map is not
	 * rebuilt and still holds the previous statuses.
	 */
	public void updatePresence(LinkedList<String> users) {
		if(!users.isEmpty()) {
			String key = users.getLast();

			// Strips the prefix, so an entry "os:120" passes "120" as the status string.
			if(key.startsWith("os:")) {
				key = key.substring("os:".length());
				updatePresence(users, key);
			}

			fireEvent(new PresenceEvent(presenceStatuses));

		}
		else {
			// An empty list is answered with full friends and contacts refreshes, each subject to
			// its own guard.
			refreshFriends();
			refreshContacts();

		}
	}

	public boolean registerAps(int command, int pushType, String pushId) {
		boolean result = false;
		try {
			Ln.d("fc_tmp", "SipMediator.registerAps()");
			result = getApiClient().registerAps(command, pushType, pushId);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public boolean unregisterAps(String token) {
		boolean result = false;
		try {
			result = getApiClient().unregisterAps(token);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	public String submitOfferXml(String xmlOffer, boolean getFilteredAdlist) {
		String result = null;
		try {
			result = getApiClient().submitOfferXml(xmlOffer, getFilteredAdlist);	
		}
		catch(Exception ex) {
			ex.printStackTrace();	
		}
		return result;
	}

	public boolean isExistingUser(String user) {
		boolean result = false;
		try {
			result = getApiClient().isExistingUser(user);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * These delegating wrappers return -1 for int results, or null for strings and lists, when the
	 * API client throws.
	 */
	public int getCreditBalance(int credit, String project, String quantity, String date, String email) {
		int result = -1;
		try {
			result = getApiClient().createBroadcastOrder(credit, project, quantity, date, email);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public int verifyPurchase(int credits, String productId, String orderId, String oldSignature, SCBillingReceipt receipt, String signature) {
		int result = -1;
		try {
			result = getApiClient().verifyPurchase(credits, productId, orderId, oldSignature, receipt, signature);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public int verifyPurchase(int credits, String productId, String transactionId, SCBillingReceipt receipt) {
		int result = -1;
		try {
			result = getApiClient().verifyPurchase(credits, productId, transactionId, receipt);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Passes the credits value to the API client's cancelDid call and returns its result.
	 */
	public int getPurchaseStatus(int credits) {
		int result = -1;
		try {
			result = getApiClient().cancelDid(credits);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public int getTransactionState(int purchaseState) {
		int result = -1;
		try {
			result = getApiClient().reorderDid(purchaseState);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String getCallInfo(String destCallId, String didId, String number) {
		String result = null;
		try {
			result = getApiClient().reserveDid(destCallId, didId, number);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String getPlanInfo(String number, String isoCountry, String requestISO) {
		String result = null;
		try {
			result = getApiClient().getSmartDialNumber(number, isoCountry, requestISO);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String getProductId(int credits) {
		String result = null;
		try {
			result = getApiClient().getDidInfo(credits);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public String requestWebCallback(String numberA, String numberB) {
		String result = null;
		try {
			result = getApiClient().requestWebCallback(numberA, numberB);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public boolean cancelWebCallback(String callbackId) {
		boolean result = false;
		try {
			result = getApiClient().cancelWebCallback(callbackId);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public boolean deleteBroadcast(String groupId) {
		return getApiClient().deleteBroadcast(groupId);
	}

	public int joinBroadcast(String groupId) {
		return getApiClient().joinBroadcast(groupId);
	}

	public String getAccountInfo() {
		String result = null;
		try {
			result = getApiClient().getDidTarifInfo();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public List<String> getCountriesForAccessNumbers() {
		List<String> result = null;
		try {
			result = getApiClient().getAccessNumberCountries();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public Map getTollfreeAccessNumbers() {
		Map<String, String> result = null;
		try {
			result = getApiClient().getTollFreeAccessNumbers();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public long getServerTime() {	
		return getApiClient().getServerTime();
	}

	public String createGroup(String groupXml) {
		// Returns null without calling the server when group services are not enabled for the
		// affiliate.
		return !AffiliateManager.instance().ensureFeature(AppUse.USE_GROUPSERVICES) ? null : getApiClient().createGroup(groupXml);
	}

	public boolean updateGroup(String groupXml) {
		return getApiClient().updateGroup(groupXml);
	}

	public boolean deleteGroup(String groupId) {
		return getApiClient().deleteGroup(groupId);
	}

	public String createGroupLink(String groupId) {
		return getApiClient().createGroupLink(groupId);
	}

	public String getGroup(String groupId) {
		return getApiClient().getGroup(groupId);
	}

	public int joinGroup(String groupId) {
		return getApiClient().joinGroup(groupId);
	}

	public String createBroadcast(String xmlBroadcastData, boolean silent) {
		return getApiClient().createBroadcast(xmlBroadcastData, silent);
	}

	public boolean updateBroadcast(String groupXml, boolean silent) {
		return getApiClient().updateBroadcast(groupXml, silent);
	}

	public String getBroadcasts(boolean isAlive, long startPoint, int count) {
		return getApiClient().getBroadcasts(isAlive, startPoint, count);
	}

	public String getBroadcast(String groupId) {
		return getApiClient().getBroadcast(groupId);
	}

	public int addBroadcastMember(String id, String user) {
		return getApiClient().addBroadcastMember(id, user);
	}

	public String getC2dmId() {
		return getApiClient().getC2dmId();
	}

	public int setBroadcastOption(String id, String option, boolean enabled) {
		return getApiClient().setBroadcastOption(id, option, enabled);
	}

	public String getBrainTreeToken() {
		return getApiClient().getBrainTreeToken();
	}

	public boolean updateStatus(int type, String productId, String transactionId, String signedRequest) {
		return getApiClient().verifyBrainTreeCredit(type, productId, transactionId, signedRequest);
	}

	public C2CallConnection getApiClient() {
		return getApiClient(true);

	}

	/**
	 * The flag is ignored: the client is created lazily on first use with the endpoint chosen in
	 * the static block, and that same instance is returned from then on.
	 */
	public C2CallConnection getApiClient(boolean initSession) {
		if(apiClient == null) {
			apiClient = new C2CallConnection(SipMediator.serverUrl);
		}

		return apiClient;
	}

	/**
	 * Plain unsynchronized setters and getters for the running flags that the refresh methods
	 * check.
	 */
	public void setFriendsRefreshRunning(boolean isRunning) {
		this.friendsRefreshRunning = isRunning;
	}

	public boolean isFriendsRefreshRunning() {
		return friendsRefreshRunning;
	}

	public void setCreditsRefreshActive(boolean creditsRefreshActive) {
		this.creditsRefreshActive = creditsRefreshActive;
	}

	public void setContactsRefreshRunning(boolean isRunning) {
		this.contactsRefreshRunning = isRunning;
	}

	public boolean isContactsRefreshRunning() {
		return contactsRefreshRunning;
	}

	public void setOpenInvitesRefreshRunning(boolean openInvitesRefreshRunning) {
		this.openInvitesRefreshRunning = openInvitesRefreshRunning;
	}

	public boolean isOpenInvitesRefreshRunning() {
		return openInvitesRefreshRunning;
	}

	public void setMessageSyncRunning(boolean isRunning) {
		this.messageSyncRunning = isRunning;
	}

	public boolean isMessageSyncRunning() {
		return messageSyncRunning;
	}

	public void setRelationEventsRefreshRunning(boolean relationEventsRefreshRunning) {
		this.relationEventsRefreshRunning = relationEventsRefreshRunning;
	}

	public boolean isRelationEventsRefreshRunning() {
		return relationEventsRefreshRunning;
	}

	/**
	 * Reports the flag connect clears; it starts true and changes otherwise only through setIdle.
	 */
	public boolean isIdle() {
		return idle;
	}

	public void setIdle(boolean idle) {
		this.idle = idle;
	}


	/**
	 * Returns null while no SIP handler exists, which the audio methods below map to
	 * NATIVE_CONTEXT_UNAVAILABLE or false.
	 */
	private NativeRtpContext getRtpContext() {
		AndroidSipHandler sipHandler = (AndroidSipHandler) getSipHandler();
		Ln.w("fc_tmp", "* * * Warning: SipMediator.getRtpContext() - SipHandler is null");
		return sipHandler != null ? sipHandler.getNativeRtpContext() : null;
	}
	
	/**
	 * The do/while(false) lets each failed check break to the single return. A path without a
	 * parent directory, such as "rec.wav", returns INVALID_FILE.
	 */
	public int startRecording(String file) {
		int result = 0;
		do {
			if(Str.isEmpty(file)) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.startRecording() - path is empty!");
				result = SCAudioRecordingError.INVALID_FILE;
				break;
			}
			
			File f = new File(file);
			File parent = f.getParentFile();
			if(parent == null) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.startRecording() - invalid path: %s", file);
				result = SCAudioRecordingError.INVALID_FILE;
				break;				
			}
			
			// Missing parent folders are created first; the isDirectory check then catches paths
			// where creation failed or the parent is a file.
			parent.mkdirs();
			if(!parent.isDirectory()) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.startRecording() - invalid path (unable to create parent folder): %s", file);
				result = SCAudioRecordingError.INVALID_FILE;
				break;						
			}
			
			NativeRtpContext rtpContext = getRtpContext();
			result = rtpContext == null ? SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE : rtpContext.startRecording(file);
		}
		while(false);
		return result;
	}
	
	public int stopRecording() {
		NativeRtpContext rtpContext = getRtpContext();
		return rtpContext == null ? SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE : rtpContext.stopRecording();
	}
	
	public boolean isRecording() {
		NativeRtpContext rtpContext = getRtpContext();
		return rtpContext == null ? false : rtpContext.isRecording();
	}
	
	public String getRecordingFile() {	
		NativeRtpContext rtpContext = getRtpContext();
		return rtpContext == null ? null : rtpContext.getRecordingFile();
	}

	/**
	 * Same path checks as startRecording, including creating the parent folder, before the file
	 * and both volume factors go to the native context.
	 */
	public int startPlayingFile(String file, float volume, float volumeRec) {
		Ln.d("fc_tmp", "SipMediator.startPlayingFile() - path: %s, deviceFactor: %f, fileFactor: %f", file, volume, volumeRec);
		
		int result = 0;
		do {
			if(Str.isEmpty(file)) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.startPlayingFile() - path is empty!");
				result = SCAudioRecordingError.INVALID_FILE;
				break;
			}
			
			File f = new File(file);
			File parent = f.getParentFile();
			if(parent == null) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.startPlayingFile() - invalid path: %s", file);
				result = SCAudioRecordingError.INVALID_FILE;
				break;				
			}
			
			parent.mkdirs();
			if(!parent.isDirectory()) {
				Ln.w("fc_tmp", "* * * Warning: SipMediator.startPlayingFile() - invalid path (unable to create parent folder): %s", file);
				result = SCAudioRecordingError.INVALID_FILE;
				break;						
			}
			
			NativeRtpContext rtpContext = getRtpContext();
			result = rtpContext == null ? SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE : rtpContext.startPlayingFile(file, volume, volumeRec);
		}
		while(false);
		return result;
	}

	public int stopPlayingFile() {
		NativeRtpContext rtpContext = getRtpContext();
		return rtpContext == null ? SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE : rtpContext.stopPlayingFile();
	}

	/**
	 * Mute is only forwarded; with no RTP context the call returns NATIVE_CONTEXT_UNAVAILABLE.
	 */
	public int setMutePlayFile(boolean mute) {
		NativeRtpContext rtpContext = getRtpContext();
		return rtpContext == null ? SCAudioRecordingError.NATIVE_CONTEXT_UNAVAILABLE : rtpContext.setMutePlayFile(mute);
	}

	public boolean isPlayingFile() {
		NativeRtpContext rtpContext = getRtpContext();
		return rtpContext == null ? false : rtpContext.isPlayingFile();
	}

	/**
	 * Returns the server's reply string, or null when the request throws.
	 */
	public String verifyExternalNumber(int phoneNumberType, String phoneNumber, String provider, String userId) {
		String result = null;
		try {
			result = getApiClient().verifyExternalNumber(phoneNumberType, phoneNumber, provider, userId);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

}
