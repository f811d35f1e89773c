/*
 * Holds the login, reconnection and pass-through logic that sits between a C2CallService instance
 * and the controller it reaches through its SIP listener. Both login methods check their input and
 * run the matching controller login. On a zero code they call initSipHandler and mark the master
 * initialized. Any other code is returned as it is. reconnect starts a ReconnectionThread, which
 * holds wake and Wi-Fi locks while it replays a login from either the FacebookManager access token
 * or the email and password stored on the master. The login methods, startReconnectionThread and
 * the thread's flag updates all synchronize on this instance, so a reconnection login and a
 * caller's login run one after the other. Most other public methods forward their arguments to the
 * controller and return its result unchanged.
 */
package com.belmevia.sdk.pub.services.c2callservice;

import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.common.aidl.IInvitation;

import com.belmevia.sdk.lib.common.aidl.IMoneyAmount;

import com.belmevia.sdk.lib.common.aidl.IOpenInvite;

import com.belmevia.sdk.lib.common.aidl.IProfile;

import com.belmevia.sdk.lib.common.aidl.IRegistrationData;

import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.client.SCLoginType;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallEventListener;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;

import java.util.List;
import java.util.Map;

/**
 * Only initSipHandler, the two login methods and startReconnectionThread lock this instance. The
 * many single-call delegations below take no lock and can run while a login is in progress.
 */
public class C2CallServiceSlave {

	// ///////////////////////////////////////////////////////////////////////
	// Members
	// ///////////////////////////////////////////////////////////////////////
	private volatile long _lastLoginTime = 0;
	private boolean _stopReconencting = false;
	/**
	 * Volatile so that isReconnecting can read it without taking the lock. Only a
	 * ReconnectionThread writes it, and only while that thread is still the one held in
	 * _reconnectionThread.
	 */
	private volatile boolean _isReconnecting = false;
	/**
	 * Set to true at the start of each login call and cleared in that call's finally block, so it
	 * is false again on every return and every thrown exception.
	 */
	private boolean _loggingIn = false;
	/**
	 * Once set by the first successful login, handleFirstLoginSuccess is not called again for the
	 * lifetime of this instance, even across reconnections.
	 */
	private boolean _wasSuccessfullyLoggedIn = false;
	/**
	 * Supplies the stored credentials, the SIP listener whose controller does the real work, the
	 * event dispatcher and the initialized flag.
	 */
	private final C2CallService _master;
	/**
	 * Refers to the most recently started reconnection thread. Older threads compare themselves
	 * against it, so a replaced thread leaves _isReconnecting alone.
	 */
	private Thread _reconnectionThread;
	
	/**
	 * Both login methods call this after input validation and before the SIP handler reference is
	 * dropped and the controller is contacted.
	 */
	private void handleLoginStart(){
	}
	
	/**
	 * Called after the SIP handler has been initialized and any first-login hook has run, just
	 * before the master is marked initialized.
	 */
	private void handleLoginSuccess() {
	}

	/**
	 * Called on every failing login path: empty input, a non-zero controller code, or an
	 * exception.
	 */
	private void handleLoginFailure() {
	}
	
	/**
	 * Called at most once per instance, before handleLoginSuccess, on the first login that returns
	 * 0.
	 */
	private void handleFirstLoginSuccess(){
	}

	// ///////////////////////////////////////////////////////////////////////
	// Construction
	// ///////////////////////////////////////////////////////////////////////
	public C2CallServiceSlave(C2CallService master) {
		this._master = master;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Public Methods
	// ///////////////////////////////////////////////////////////////////////
	public synchronized boolean initSipHandler(boolean minimal) {
		Ln.d("fc_tmp", "C2CallServiceSlave.initSipHandler() - minimal: %b", minimal);
		// Stays false when the master or its SIP listener is missing. Otherwise it takes the
		// controller's own result.
		boolean result = false;
		
		try {
			if(_master == null){
				Ln.w("fc_tmp", "* * * Warning: C2CallServiceSlave.initSipHandler() - master is null");
			}
			else if(_master.getSipListener() == null){
				Ln.w("fc_tmp", "* * * Warning: C2CallServiceSlave.initSipHandler() - SipListener is null");
			}
			else{
				// The listener is passed back in with the call, so the controller initializes the
				// handler against this same listener.
				result = _master.getSipListener().getController().initSipHandler(minimal, _master.getSipListener());	
			}
			
		} catch (Exception e) {
			// An exception gives true rather than false, so a login that has already succeeded is
			// still reported as 0 even if handler setup throws.
			e.printStackTrace();
			//Continue anyway on errors.
			result = true;
		}
		return result;
	}

	/**
	 * Returns 2 for an empty email or a null login type, and 1 when any exception is thrown. It
	 * returns the controller's code when that code is non-zero and 0 on success. For example, a
	 * valid EmailPassword login whose controller returns 3 leaves the master uninitialized, and
	 * the caller receives 3.
	 */
	public synchronized int login(SCLoginType loginType, String email, String password,  boolean minimal) {
		Ln.d("fc_tmp", "C2CallServiceSlave.login() - loginType: %s, email: %s", loginType, email);
		// Set before the try, so the finally block clears it on the early return for bad input as
		// well.
		_loggingIn = true;
		int result = 2;
		try {
			// Bad input returns before the master is touched, so any previously stored email and
			// password stay in place.
			if (StringExtra2.isEmpty(email) || loginType == null) {
				handleLoginFailure();
				return result;
			}
			// The credentials are stored before the controller is asked. They remain stored even
			// if this login fails, and ReconnectionThread later reads them back from the master.
			_master.setEmail(email);
			_master.setPassword(password);
			try {
				handleLoginStart();
				// Any existing SIP handler gets one reference dropped before the new login. A null
				// handler is skipped, as on the very first login.
				if(SipMediator.getSipHandler() != null)
					SipMediator.getSipHandler().decrementReferenceCount();
				Ln.d("fc_tmp", "Trying to login...");
				Log.d("fc_tmp", "Trying to login...");
				// A null type has already returned 2 above. An unsupported type throws here, and
				// the catch below turns that into a return value of 1.
				switch(loginType){
				case EmailPassword:
					result = _master.getSipListener().getController().login(email, password, "Android");
					break;
				case C2CallSession:
					result = _master.getSipListener().getController().loginWithSession(email, "Android");
					break;
				case C2CallToken:
					result = _master.getSipListener().getController().loginWithToken(email, "Android");
					break;
				default:
					throw new IllegalArgumentException("Login type not supported: " + loginType);
				}

				Ln.d("fc_tmp", "Login error code: %d", result);
				// A failing code also clears the master's initialized flag, so isInitialized
				// reports false after a rejected login.
				if (result != 0) {
					handleLoginFailure();
					this._master.setInitialized(false);
					return result;
				}
				
				// The lock on this instance is re-entrant, so calling the synchronized
				// initSipHandler from here does not block. Its boolean result is not checked.
				initSipHandler(minimal);

				if(!_wasSuccessfullyLoggedIn){
					_wasSuccessfullyLoggedIn = true;
					handleFirstLoginSuccess();
				}
				
				handleLoginSuccess();
			} catch (Exception e) {
				// On this path the master's initialized flag is left as it was. Only the
				// controller-code path above clears it.
				e.printStackTrace();
				handleLoginFailure();
				return 1;
			}
			// Reached only after the controller returned 0 and every success hook ran without
			// throwing.
			this._master.setInitialized(true);
			return 0;
		} finally {
			// Runs on every exit path, including the early return for bad input and the return of
			// 1 from the inner catch.
			_loggingIn = false;
		}
	}

	/**
	 * Follows the same flow as the other login method, with loginWithFacebook as the controller
	 * call. It returns 2 for an empty token, 1 on an exception, the controller's code when that
	 * code is non-zero, and 0 on success. Unlike the email variant, it stores no credentials on
	 * the master.
	 */
	public synchronized int login(String accessToken, boolean minimal) {
		_loggingIn = true;
		try {
			if (StringExtra2.isEmpty(accessToken)) {
				handleLoginFailure();
				return 2;
			}
			try {
				handleLoginStart();
				Ln.d("fc_tmp", "Trying to login (fb)..." );
				if(SipMediator.getSipHandler() != null)
					SipMediator.getSipHandler().decrementReferenceCount();
				int result = _master.getSipListener().getController().loginWithFacebook(accessToken);

				Ln.d("fc_tmp", "Login error code (fb): " + result);
				if (result != 0) {
					// Here the initialized flag is cleared before handleLoginFailure runs, which
					// is the reverse of the order in the email login.
					this._master.setInitialized(false);
					handleLoginFailure();
					return result;
				}

				initSipHandler(minimal);

				if(!_wasSuccessfullyLoggedIn){
					_wasSuccessfullyLoggedIn = true;
					handleFirstLoginSuccess();
				}
				
				handleLoginSuccess();

			} catch (Exception e) {
				e.printStackTrace();
				handleLoginFailure();
				return 1;
			}
			this._master.setInitialized(true);
			return 0;
		} finally {
			_loggingIn = false;
		}
	}

	/**
	 * Only the controller session is reset. The stored email and password and the master's
	 * initialized flag are left unchanged.
	 */
	public void logout() {
		this._master.getSipListener().getController().resetSession();
	}

	/**
	 * Listeners are held by the master's event dispatcher, not by this class. The return value of
	 * RemoveEventListener comes from that dispatcher.
	 */
	public void addEventListener(IC2CallEventListener eventListener) {
		this._master.getEventDispatcher().addEventListener(eventListener);
	}

	public boolean RemoveEventListener(IC2CallEventListener eventListener) {
		return this._master.getEventDispatcher().removeEventListener(eventListener);
	}

	public boolean isInitialized() {
		return this._master.isInitialized();
	}

	/**
	 * This and the refresh methods that follow each make one controller call and return nothing.
	 * The data they load arrives later, not through these methods.
	 */
	public void refreshCallHistory() {
		this._master.getSipListener().getController().refreshCallHistory();
	}

	public void refreshContacts() {
		this._master.getSipListener().getController().refreshContacts();
	}

	public void refreshFriends() {
		this._master.getSipListener().getController().refreshFriends();
	}

	public void refreshMSGHistory(boolean forceRefresh) {
		this._master.getSipListener().getController().refreshMessageHistory(forceRefresh);
	}

	public void refreshOpenInvites() {
		this._master.getSipListener().getController().refreshOpenInvites();
	}

	public void refreshUserCredit() {
		this._master.getSipListener().getController().refreshUserCredit();
	}

	public void refreshRelationEvents() {
		this._master.getSipListener().getController().refreshRelationEvents();
	}

	public boolean updateRelationEvents(String eventsXml) {
		return this._master.getSipListener().getController().updateRelationEvents(eventsXml);
	}

	public void invite(String to, String callerId, boolean videoCall,
			boolean groupCall) {
		this._master.getSipListener().getController().invite(to, callerId, videoCall, groupCall);
	}

	public void hangup() {
		this._master.getSipListener().getController().hangUp();
	}

	public boolean removeContact(String remoteUser, boolean hideChat) {
		return this._master.getSipListener().getController().removeContact(remoteUser, hideChat);
	}

	public boolean removeFriend(String remoteUser, boolean hideChat) {
		return this._master.getSipListener().getController().removeFriend(remoteUser, hideChat);
	}

	public void confirmInvite(IOpenInvite invite) {
		// The cast needs the binder behind the interface to be the local IOpenInvite.Stub. Any other
		// binder type fails with ClassCastException, and the same holds for the other stub casts
		// in this class.
		this._master.getSipListener().getController().acceptInvite((IOpenInvite.Stub) invite.asBinder());
	}

	public void rejectInvite(IOpenInvite invite) {
		this._master.getSipListener().getController().rejectInvite((IOpenInvite.Stub) invite.asBinder());
	}

	/**
	 * The stored password is replaced only after the controller reports success. A later
	 * reconnection therefore keeps using the old password if the change was rejected.
	 */
	public boolean changePassword(String newPassword) {
		boolean result = this._master.getSipListener().getController().changePassword(newPassword);
		if (result)
			this._master.setPassword(newPassword);
		return result;
	}

	public String getPassword() {
		return this._master.getPassword();
	}

	public String getEmail() {
		return this._master.getEmail();
	}

	public String getPriceOfNumberString(String strNumber, String ourNumber,
			boolean isSmsPrice, String prefix, boolean checkCallMeAppliedOrApplied) {
		return this._master.getSipListener().getController().formatPrice(strNumber, ourNumber, isSmsPrice,
				prefix, checkCallMeAppliedOrApplied);
	}

	public String getPriceOfNumberXml(String number, String remoteUser, boolean isSMS,
			boolean showCallmeLinkPrice) {
		return this._master.getSipListener().getController().getPriceString(number, remoteUser, isSMS, showCallmeLinkPrice);
	}

	public boolean sendPasswordEmail(String email) {
		return this._master.getSipListener().getController().sendPasswordEmail(email);
	}

	public boolean inviteFriend(IInvitation invitation) {
		return this._master.getSipListener().getController().acceptInvite((IInvitation.Stub) invitation.asBinder());
	}

	public boolean writeContact(String contact) {
		return this._master.getSipListener().getController().removeHistory(contact);
	}

	public boolean sendMessage(String messageText, String messageType, String remoteUser,
			boolean useCallmeLink, boolean isPublic, String remoteName, String palyloadUrl,
			boolean textWithCallLinkUrls) {
		
		return this._master.getSipListener().getController().sendMessage(messageText, messageType, remoteUser,
				useCallmeLink, isPublic, remoteName, palyloadUrl, textWithCallLinkUrls);
	}

	/**
	 * The cast needs the amount's binder to be the local IMoneyAmount.Stub, in the same way as the
	 * casts noted in confirmInvite.
	 */
	public void doPayment(IMoneyAmount amount, String code) {
		this._master.getSipListener().getController().purchaseCredits((IMoneyAmount.Stub) amount.asBinder(), code);
	}

	public boolean updateUserProfile(IProfile profile) {
		return this._master.getSipListener().getController().acceptInvite((IProfile.Stub) profile.asBinder());
	}

	public String saveCallForward(String forwardNumber) {
		return this._master.getSipListener().getController().setCallForward(forwardNumber);
	}

	public String deleteCallForward() {
		return this._master.getSipListener().getController().unsetCallForward();
	}

	public boolean setCallmeLinkActive(boolean active) {
		return this._master.getSipListener().getController().setServerSideFlag(active);
	}

	/**
	 * Both registration methods cast the registration data's binder to IRegistrationData.Stub.
	 * This one returns the controller's int status, and the next returns the controller's string
	 * response.
	 */
	public int registerNewUser(IRegistrationData regData, String externalUserId) {
		return this._master.getSipListener().getController().registerForStatus((IRegistrationData.Stub) regData.asBinder(),
				externalUserId);
	}

	public String registerNewUserWithApiResponse(IRegistrationData regData, String externalUserId) {
		return this._master.getSipListener()
				.getController()
				.registerUser((IRegistrationData.Stub) regData.asBinder(), externalUserId);
	}
	

	public void retrieveProfile() {
		this._master.getSipListener().getController().retrieveProfile();
	}

	/**
	 * Any exception, including one thrown because SipMediator has no handler, is caught and
	 * reported as false rather than passed to the caller.
	 */
	public boolean sendDTMF(int tone) {
		Ln.d("fc_tmp", "C2CallServiceSlave.sendDTMF() - tone: %d", tone);
		boolean result = true;
		try {
			SipMediator.getSipHandler().sendDTMF(tone);
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * A non-empty call id from the SIP handler counts as success. Only then is the message
	 * recorded through the controller as a MessageOut entry tagged with actionType. An empty or
	 * null call id returns false and records nothing.
	 */
	public boolean sendPushMessage(int pushType, String toUser, String message, String actionType) {
		String sessionId = this._master.getSipListener().getController().getSessionId();
		String callid = SipMediator.getSipHandler().sendMessage(pushType, sessionId, toUser, message, false, false);
		boolean result = false;
		if (!StringExtra2.isEmpty(callid)) {
			result = true;
		}

		if (result)
			this._master.getSipListener().getController().insertMessage(callid, null, null, null, toUser, message, SCBoardEventType.MessageOut, actionType);

		return result;

	}
	
	public ICallMeLink.Stub getCallmeLink(){
		return this._master.getSipListener().getController().getCallMeLink();
	}

	/**
	 * Returns false without registering when SipMediator has no SIP handler yet. Otherwise it
	 * returns the handler's own result.
	 */
	public boolean register(int expires, boolean reset) {
		if (SipMediator.getSipHandler() == null)
			return false;
		return SipMediator.getSipHandler().register(expires, reset);
	}

	public boolean removeCallHistory(List<String> items) {
		return this._master.getSipListener().getController().removeCallHistory(items);
	}

	public boolean removeMessageHistory(List<String> items) {
		return this._master.getSipListener().getController().removeMessageHistory(items);
	}

	public boolean removeChatHistory(String remoteUser) {
		return this._master.getSipListener().getController().removeChatHistory(remoteUser);
	}

	public String getSessionId() {
		return this._master.getSipListener().getController().getSessionId();
	}

	public String getSessionCookie() {
		return this._master.getSipListener().getController().getFirstAddress();
	}

	/**
	 * Only sets the flag and stops the controller service. A running ReconnectionThread is not
	 * interrupted by this call.
	 */
	public void stopRunningThreads() {
		_stopReconencting = true;
		this._master.getSipListener().getController().stopService();
	}

	/**
	 * Reads the volatile flag without locking. It is true only while the current
	 * ReconnectionThread is running its login attempt.
	 */
	public boolean isReconnecting() {
		return _isReconnecting;
	}

	public boolean redeemVoucher(String voucher) {
		return this._master.getSipListener().getController().getApiClient().redeemVoucher(voucher);
	}

	/**
	 * Finished here means that the controller reports itself idle.
	 */
	public boolean isInitializationFinished() {
		return this._master.getSipListener().getController().isIdle();
	}

	public boolean commitAddresses(String addressesXml) {
		return this._master.getSipListener().getController().commitAddresses(addressesXml);
	}

	public boolean renewSession() {
		return this._master.getSipListener().getController().renewSession();
	}

	public boolean registerAps(int notificationType, int notificationService, String deviceToken) {
		return this._master.getSipListener().getController().registerAps(notificationType, notificationService, deviceToken);
	}

	public boolean unregisterAps(String deviceToken) {
		return this._master.getSipListener().getController().unregisterAps(deviceToken);
	}

	public boolean sendReadReport(String remoteUser, String messageId) {
		return this._master.getSipListener().getController().sendReadReport(remoteUser, messageId);
	}

	public boolean sendTypingEvent(String remoteUser, String messageId) {
		return this._master.getSipListener().getController().sendTypingEvent(remoteUser, messageId);
	}

	public String createGroup(String groupXml) {
		return this._master.getSipListener().getController().createGroup(groupXml);
	}

	public boolean updateGroup(String groupXml) {
		return this._master.getSipListener().getController().updateGroup(groupXml);
	}

	public boolean deleteGroup(String groupId) {
		return this._master.getSipListener().getController().deleteGroup(groupId);
	}

	public String getGroup(String groupId) {
		return this._master.getSipListener().getController().getGroup(groupId);
	}

	public String createBroadcast(String broadcastXml, boolean silent) {
		return this._master.getSipListener().getController().createBroadcast(broadcastXml, silent);
	}

	public boolean updateBroadcast(String broadcastXml, boolean silent) {
		return this._master.getSipListener().getController().updateBroadcast(broadcastXml, silent);
	}

	public boolean deleteBroadcast(String broadcastId) {
		return this._master.getSipListener().getController().deleteBroadcast(broadcastId);
	}

	public int joinBroadcast(String broadcastId) {
		return this._master.getSipListener().getController().joinBroadcast(broadcastId);
	}

	public String listBroadcast(boolean isAlive, long sinceTime, int limit) {
		return this._master.getSipListener().getController().getBroadcasts(isAlive, sinceTime, limit);
	}

	public String getBroadcast(String broadcastId) {
		return this._master.getSipListener().getController().getBroadcast(broadcastId);
	}

	public String getC2dmId() {
		return this._master.getSipListener().getController().getC2dmId();
	}

	public String getRichMessageUrl(String talkUrl) {
		return this._master.getSipListener().getController().getApiClient().getRichMessageUrl(talkUrl);
	}

	public String createNewCallid() {
		return this._master.getSipListener().getController().getSipStatus();
	}

	public long getServerTime() {
		return this._master.getSipListener().getController().getServerTime();
	}

	public String sendOfferWall(String offerXml, boolean filteredAdList) {
		return this._master.getSipListener().getController().submitOfferXml(offerXml, filteredAdList);
	}

	public void initInstantPresenceSubsribeThread() {
		this._master.getSipListener().getController().startInstantPresence();
	}

	public void stopInstantPresenceSubscribeThread() {
		this._master.getSipListener().getController().stopInstantPresence();
	}

	public boolean checkExistingUser(String email) {
		return this._master.getSipListener().getController().isExistingUser(email);
	}

	public int numberVerify(String phoneNumber, String pinMessage, boolean forcePinCall) {
		return this._master.getSipListener().getController().getApiClient().numberVerify(phoneNumber, pinMessage, forcePinCall);
	}

	public String createGroupLink(String groupId) {
		return this._master.getSipListener().getController().createGroupLink(groupId);
	}

	public String getUserInfo(String userId, String email) {
		return this._master.getSipListener().getController().getUserInfo(userId, email);
	}

	public String getBrainTreeToken() {
		return this._master.getSipListener().getController().getBrainTreeToken();
	}

	public boolean addBrainTreeCredit(int amount, String profileId, String paymentMethodToken,
			String token) {
		return this._master.getSipListener().getController().updateStatus(amount, profileId,
				paymentMethodToken, token);
	}

	/**
	 * Always returns true, even when the throttle in startReconnectionThread starts no thread. The
	 * outcome can be seen only through isReconnecting and the log.
	 */
	public boolean reconnect(boolean useMinimalInitialization) {
		startReconnectionThread(useMinimalInitialization);
		return true;
	}
	
	private synchronized void startReconnectionThread(boolean useMinimalInitialization){
		// A new thread starts when more than 30000 ms have passed since _lastLoginTime, or when
		// the controller is idle. For example, with _lastLoginTime at T, a call at T+10000 gives
		// 10000, which is within the limit, so a thread starts only if isIdle is true. A call at
		// T+45000 always starts one. With _lastLoginTime at 0 the difference is the full clock
		// value, so the first call is never throttled.
		boolean ignoreLastLogin = true;
		if(System.currentTimeMillis() - _lastLoginTime <= 30000)
			ignoreLastLogin = false;
		
		Ln.d("fc_tmp", "startReconnectionThread() - ignore last login: %b", ignoreLastLogin);
		
		if(ignoreLastLogin || _master.getSipListener().getController().isIdle()){
			// The older thread is only interrupted. It may still finish its login, but because
			// _reconnectionThread is replaced on the next line, it no longer changes
			// _isReconnecting.
			if(_reconnectionThread != null && _reconnectionThread.isAlive()){
				Ln.d("fc_tmp", "Starting new reconnection thread....");
				_reconnectionThread.interrupt();
			}
			// The timestamp is set before the thread starts, so calls in the next 30000 ms are
			// throttled while the attempt runs, unless the controller reports idle.
			_lastLoginTime = System.currentTimeMillis();
			(_reconnectionThread = new ReconnectionThread(useMinimalInitialization)).start();
		}
		else{
			Ln.d("fc_tmp", "Previous login procedure has not finshed yet -> do nothing.");
		}
	}

	public String getAffiliateInfo() {
		return this._master.getSipListener().getController().getAffiliateInfo();
	}

	public boolean addCredit(int amount, String orderId, String packageName,
			String productId, String purchaseToken) {
		return this._master.getSipListener().getController().addCredits(amount, orderId,
				packageName, productId, purchaseToken);
	}

	public boolean sendSCEvent(String xmlStr, String remoteUser, String messageId) {
		return this._master.getSipListener().getController().sendEvent(xmlStr, remoteUser, messageId);
	}

	public boolean addCreditGooglePlay(int amount, String orderId, String packageName, String productId,
								   String purchaseToken, String indSignature, String purchaseData, String dataSignature) {

		return  this._master.getSipListener().getController()
				.updateCredits(amount, orderId, packageName, productId,
						purchaseToken, indSignature, purchaseData,
						dataSignature);
	}

	public int joinGroup(String groupId) {
		return this._master.getSipListener().getController().joinGroup(groupId);
	}

	public int recallMessage(String messageId, String remoteUser) {
		return this._master.getSipListener().getController().getApiClient().recallMessage(messageId, remoteUser);
	}

	public int didOrderNumber(int iCountryId, String strNumber, String strAreaCode,
			String strPrefix, String strProductId) {
		return this._master.getSipListener().getController().getCreditBalance(iCountryId, strNumber,
				strAreaCode, strPrefix, strProductId);
	}

	public int didOrderReservedNumber(int numberType, String userNumber,
			String xmlNumber, String reqBody, SCBillingReceipt receipt,
			String profileId) {
		return this._master.getSipListener().getController()
				.verifyPurchase(numberType, userNumber, xmlNumber, reqBody,
						receipt, profileId);
	}

	public int didExtendNumber(int planLevel, String number, String xmlData,
			SCBillingReceipt billingReceipt) {
		return this._master.getSipListener().getController().verifyPurchase(planLevel, number, xmlData,
				billingReceipt);
	}

	public int didCancelNumber(int number) 
	{
		return this._master.getSipListener().getController().getPurchaseStatus(number);
	}
	
	public int didReorderNumber(int number) 
	{
		return this._master.getSipListener().getController().getTransactionState(number);
	}
	
	public String didReserveNumber(String prefix, String number, String region) 
	{
		return this._master.getSipListener().getController().getCallInfo(prefix, number, region);
	}

	public String didTarifInfo()
	{
		return this._master.getSipListener().getController().getAccountInfo();
	}

	public String didInfo(int reqType)
	{
		return this._master.getSipListener().getController().getProductId(reqType);
	}
	
	public String getSmartDialNumber(String callid,
			String destination, String source) {
		return this._master.getSipListener().getController().getPlanInfo(callid,
				destination, source);
		 
	}

	public String requestWebCallbackForNumber(String destination, String source) 
	{
		return this._master.getSipListener().getController().requestWebCallback(destination, source);
	}
	
	public boolean cancelWebCallback(String callbackId)
	{
		return this._master.getSipListener().getController().cancelWebCallback(callbackId);
	}
	
	public List<String> getCountriesForAccessNumbers()
	{
		return this._master.getSipListener().getController().getCountriesForAccessNumbers();
	}
	
	public Map getTollfreeAccessNumbers()
	{
		return this._master.getSipListener().getController().getTollfreeAccessNumbers();
	}

    public int startRecording(String filename)
    {
        return this._master.getSipListener().getController().startRecording(filename);
    }

    public int stopRecording()
    {
        return this._master.getSipListener().getController().stopRecording();
    }

    public boolean isRecording()
    {
        return this._master.getSipListener().getController().isRecording();
    }

    public String getRecordingFile()
    {
        return this._master.getSipListener().getController().getRecordingFile();
    }

    public int startPlayingFile(String filename, float volumeLeft, float volumeRight)
    {
        return this._master.getSipListener().getController().startPlayingFile(filename, volumeLeft, volumeRight);
    }
    public int stopPlayingFile(){
        return this._master.getSipListener().getController().stopPlayingFile();
    }
    public boolean isPlayingFile(){
        return this._master.getSipListener().getController().isPlayingFile();
    }
    public int setMutePlayFile(boolean mute){
        return this._master.getSipListener().getController().setMutePlayFile(mute);
    }

    public String getEmailOfPhoneNumber(String phoneNumber)
    {
        return this._master.getSipListener().getController().checkExistingPhone(phoneNumber);
    }



    /**
     * Package-private, so it is reachable only from classes in this package. It returns the
     * controller's string result unchanged.
     */
    String externalNumberVerify(int numberType, String phoneNumber, String digitsAuthToken, String digitsProvider)
    {
        return this._master.getSipListener().getController().verifyExternalNumber(numberType, phoneNumber, digitsAuthToken, digitsProvider);
    }

	/**
	 * Runs a single reconnection attempt through the outer instance's login methods. It keeps the
	 * device awake for the whole attempt and clears the reconnecting flag when it ends.
	 */
	private class ReconnectionThread extends Thread{
		private final boolean _useMinimalInitialization;
		
		public ReconnectionThread(boolean useMinimal) {
			this._useMinimalInitialization = useMinimal;
		}
		
		@Override
		public void run() {
			// If a newer thread replaced this one before it got here, this thread never sets the
			// flag, which keeps that flag tied to the latest attempt.
			synchronized (C2CallServiceSlave.this) {
				if (_reconnectionThread == this)
					_isReconnecting = true;
			}
			Ln.d("fc_tmp", "ReconnectionThread started... - loginType: %s",
					C2CallSessionHandler.instance().getLoginType());
			try {
				boolean connected = false;
				// Both locks are released in the finally block, so every exit path releases them.
				WakeLockManager.getInstance().acquirePartialWakeLockIndefinitely();
				WakeLockManager.getInstance().acquireWifiLock();
				// A valid FacebookManager session takes priority over stored credentials. Email
				// and password are tried only without one, and only if the master has a stored
				// password. With neither, connected stays false and the attempt is logged as
				// failed.
				Ln.d("fc_tmp", "ReconnectionThread -- Trying to reconnect....");
				// try login if credentials are available
				if (FacebookManager.instance().isSessionValid()) {
					if (login(FacebookManager.instance().getAccessToken(),
							this._useMinimalInitialization) == 0)
						connected = true;
				} 
				else if (_master.getPassword() != null) {
					// The login type comes from C2CallSessionHandler, not from this class. The
					// presence check uses getPassword, while getRawPassword supplies the value
					// passed to login.
					SCLoginType type = C2CallSessionHandler.instance().getLoginType();
					if (login(type, _master.getEmail(),
							_master.getRawPassword(), this._useMinimalInitialization) == 0) {
						connected = true;
					}
				}
				if (connected) {
					// Resetting to 0 lets the next reconnect request start at once, without
					// waiting out the 30000 ms window.
					_lastLoginTime = 0;
					Ln.d("fc_tmp", "Successfully reconnected by reconnection thread");
				} else {
					Ln.d("fc_tmp", "Reconnection failed.");
				}
			} catch (Exception e) {
				// The login methods catch their own exceptions and return codes, so an exception
				// here comes from the lock or manager calls around them. It is logged and the
				// attempt simply ends.
				e.printStackTrace();

			} finally {
				// Only the current thread clears the flag, so a replaced older thread finishing
				// late does not hide a newer attempt that is still running.
				synchronized (C2CallServiceSlave.this) {
					if (_reconnectionThread == this)
						_isReconnecting = false;
				}
				WakeLockManager.getInstance().releasePartialWakeLock();
				WakeLockManager.getInstance().releaseWifiLock();
			}
		}
		
	}

}
