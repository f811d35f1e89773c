/*
 * Declares the calls a client can make on the service: sign-in, data refreshes, calls and
 * messages, groups and broadcasts, credit and number orders, and recording and playback. The Stub
 * registers itself under its descriptor, and asInterface returns that same object, so each method
 * is a direct Java call on the caller's thread. Structured data crosses either as strings or as
 * the lib.common aidl types.
 */
package com.belmevia.sdk.pub.services.c2callservice.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.common.aidl.IInvitation;
import com.belmevia.sdk.lib.common.aidl.IMoneyAmount;
import com.belmevia.sdk.lib.common.aidl.IOpenInvite;
import com.belmevia.sdk.lib.common.aidl.IProfile;
import com.belmevia.sdk.lib.common.aidl.IRegistrationData;
import com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of the background service C2CallService, in the AIDL pattern. The service runs
 * in the app's process, so the binder handed to onServiceConnected is the Stub itself.
 */
public interface IC2CallService extends IInterface {
	
	public static abstract class Stub extends Binder implements IC2CallService {
		/**
		 * Used by both the constructor and asInterface; the lookup succeeds only because both use
		 * this one string.
		 */
		private static final String DESCRIPTOR = "com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallService";
		
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the local service object behind the binder; a binder of another process has no
		 * proxy here and gives null.
		 */
		public static IC2CallService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// Finds the interface attached in the Stub constructor; any other IBinder yields null.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// The instanceof test also rejects an object attached under this descriptor that does
			// not implement this interface.
			if (((iin != null) && (iin instanceof IC2CallService))) {
				return ((IC2CallService) iin);
			}
			return null;
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/**
	 * The three sign-in forms report through an int result whose codes come from the
	 * implementation.
	 */
	int login(String username, String password, boolean rememberPassword) throws RemoteException;
	int loginWithToken(String accessToken) throws RemoteException;
	int loginWithSession(String sessionIs) throws RemoteException;
	boolean initSipHandler(boolean nWithSipNotification) throws RemoteException;
	int logout() throws RemoteException;
	void addEventListener(IC2CallEventListener listener) throws RemoteException;
	boolean isInitialized() throws RemoteException;
	void refreshCallHistory() throws RemoteException;
	void refreshContacts() throws RemoteException;
	void refreshFriends() throws RemoteException;
	void refreshMSGHistory(boolean nLoadFromServer) throws RemoteException;
	void refreshOpenInvites() throws RemoteException;
	void refreshUserCredit() throws RemoteException;
	void refreshRelationEvents() throws RemoteException;
	/**
	 * Takes four positional arguments ending in two adjacent booleans, nWithVideo then groupCall;
	 * swapping them still compiles.
	 */
	void invite(String contactc2uri, String tmpCallId, boolean nWithVideo, boolean groupCall) throws RemoteException;
	void hangup() throws RemoteException;
	/**
	 * Both this and removeFriend take a flag for whether the call history goes too, and return a
	 * boolean outcome.
	 */
	boolean removeContact(String sContactId, boolean removeCallhistory) throws RemoteException;
	boolean removeFriend(String type, boolean removeCallhistory) throws RemoteException;
	void confirmInvite(IOpenInvite invite) throws RemoteException;
	void rejectInvite(IOpenInvite invite) throws RemoteException;
	boolean changePassword(String newPass) throws RemoteException;
	String getPassword() throws RemoteException;
	String getEmail() throws RemoteException;
	/**
	 * Takes the same inputs as getPriceOfNumberXml plus a format string, and returns text where
	 * the other returns XML.
	 */
	String getPriceOfNumberString(String number, String country, boolean cteFilter, String format, boolean network) throws RemoteException;
	String getPriceOfNumberXml(String number, String country, boolean cteFilter, boolean network) throws RemoteException;
	boolean sendPasswordEmail(String email) throws RemoteException;
	boolean inviteFriend(IInvitation invitation) throws RemoteException;
	boolean writeContact(String contact) throws RemoteException;
	/**
	 * Eight positional parameters mix five strings and three booleans, so a misordered call still
	 * compiles. Keep the order email, text, tmpCallId, encrypted, persist, type, mime, sync.
	 */
	boolean sendMessage(String email, String text, String tmpCallId, boolean encrypted, boolean persist, String type, String mime, boolean sync) throws RemoteException;
	void doPayment(IMoneyAmount money, String comment) throws RemoteException;
	boolean updateUserProfile(IProfile profile) throws RemoteException;
	String deleteCallForward() throws RemoteException;
	String saveCallForward(String newforwardNumber) throws RemoteException;
	/**
	 * The two registration forms take the same inputs; one returns an int, the other a string
	 * reply.
	 */
	int registerNewUser(IRegistrationData userData, String labelType) throws RemoteException;
	String registerNewUserWithApiResponse(IRegistrationData userData, String labelType) throws RemoteException;
	boolean sendPushMessage(int pushType, String toUser, String message) throws RemoteException;
	void retrieveProfile() throws RemoteException;
	boolean reconnect(boolean asynchron) throws RemoteException;
	boolean isReconnecting() throws RemoteException;
	boolean sendDTMF(int dtmf) throws RemoteException;
	boolean register(int regoption, boolean query_status) throws RemoteException;
	/**
	 * These two take lists of id strings, while removeChatHistory clears by a single email string.
	 */
	boolean removeCallHistory(List<String> docs) throws RemoteException;
	boolean removeMessageHistory(List<String> docs) throws RemoteException;
	boolean removeChatHistory(String email) throws RemoteException;
	int fbLogin(String accessToken, boolean rememberMe) throws RemoteException;
	void stopRunningThreads() throws RemoteException;
	boolean setCallmeLinkActive(boolean active) throws RemoteException;
	ICallMeLink getCallmeLink() throws RemoteException;
	boolean commitAddresses(String addressesXml) throws RemoteException;
	String getSessionId() throws RemoteException;
	boolean isInitializationFinished() throws RemoteException;
	boolean updateRelationEvents(String relationevents) throws RemoteException;
	boolean redeemVoucher(String voucher) throws RemoteException;
	String getSessionCookie() throws RemoteException;
	boolean renewSession() throws RemoteException;
	/**
	 * registerAps and unregisterAps pair up through the same token string.
	 */
	boolean registerAps(int notificationType, int notificationService, String sApsToken) throws RemoteException;
	boolean unregisterAps(String sApsToken) throws RemoteException;
	boolean sendReadReport(String messageId, String from) throws RemoteException;
	boolean sendTypingEvent(String peerId, String uniqueCallId) throws RemoteException;
	/**
	 * Groups go in as strings named groupXml; createGroup returns a string, and getGroup looks one
	 * up by its id.
	 */
	String createGroup(String groupXml) throws RemoteException;
	boolean updateGroup(String groupXml) throws RemoteException;
	boolean deleteGroup(String groupId) throws RemoteException;
	String getGroup(String groupId) throws RemoteException;
	/**
	 * Broadcast create and update both carry a silent flag next to the XML. listBroadcast takes a
	 * liveness flag, a timestamp and a count, and returns a string.
	 */
	String createBroadcast(String broadcastXml, boolean silent) throws RemoteException;
	boolean updateBroadcast(String broadcastXml, boolean silent) throws RemoteException;
	boolean deleteBroadcast(String id) throws RemoteException;
	int joinBroadcast(String id) throws RemoteException;
	String listBroadcast(boolean isAlive, long timestamp, int count) throws RemoteException;
	String getBroadcast(String id) throws RemoteException;
	String getC2dmId() throws RemoteException;
	String getRichMessageUrl(String messageId) throws RemoteException;
	String createNewCallid() throws RemoteException;
	long getServerTime() throws RemoteException;
	String sendOfferWall(String offerXml, boolean filteredAdList) throws RemoteException;
	void initInstantPresenceSubsribeThread() throws RemoteException;
	void stopInstantPresenceSubscribeThread() throws RemoteException;
	String getAffiliateInfo() throws RemoteException;
	/**
	 * Takes currency before amount, while addCreditGooglePlay and addBrainTreeCredit take amount
	 * before currency.
	 */
	boolean addCredit(int clientId, String currency, String amount, String serialnumber, String comment) throws RemoteException;
	boolean sendSCEvent(String action, String id, String data) throws RemoteException;
	boolean checkExistingUser(String email) throws RemoteException;
	int numberVerify(String phoneNumber, String pinMessage, boolean forcePinCall) throws RemoteException;
	String createGroupLink(String groupId) throws RemoteException;
	String getUserInfo(String userId, String email) throws RemoteException;
	/**
	 * clientId is followed by seven strings in a row; a swapped pair still compiles, so keep the
	 * declared order.
	 */
	boolean addCreditGooglePlay(int clientId, String amount, String currency, String signedData,String signature, String locale, String country, String referencenumber) throws RemoteException;
	String getBrainTreeToken() throws RemoteException;
	boolean addBrainTreeCredit(int clientId, String amount, String currency, String nonce) throws RemoteException;
	int joinGroup(String url) throws RemoteException;
	int recallMessage(String messageId, String to) throws RemoteException;
	/**
	 * The did calls key on an int clientId. The order, reserved-order and extend calls take an
	 * amount and a country, and the last two also take an IBillingReceipt; didReserveNumber takes
	 * no clientId.
	 */
	int didOrderNumber(int clientId, String amount, String country, String typeid, String comment) throws RemoteException;
	int didOrderReservedNumber(int clientId, String amount, String country, String number, IBillingReceipt receipt, String comment) throws RemoteException;
	int didExtendNumber(int clientId, String amount, String country, IBillingReceipt receipt) throws RemoteException;
	int didCancelNumber(int clientId) throws RemoteException;
	int didReorderNumber(int clientId) throws RemoteException;
	String didReserveNumber(String country, String number, String comment) throws RemoteException;
	String didTarifInfo() throws RemoteException;
	String didInfo(int clientId) throws RemoteException;
	String getSmartDialNumber(String country, String clientId, String number) throws RemoteException;
	String requestWebCallbackForNumber(String number, String referrer) throws RemoteException;
	boolean cancelWebCallback(String callbackId) throws RemoteException;
	List<String> getCountriesForAccessNumbers() throws RemoteException;
	/**
	 * Returns a raw Map, so callers must cast keys and values and will get unchecked warnings.
	 */
	Map getTollfreeAccessNumbers() throws RemoteException;
	/**
	 * startRecording and stopRecording pair with isRecording and getRecordingFile, and the
	 * file-playing calls below follow the same start, stop and query shape.
	 */
	int startRecording(String sFileName) throws RemoteException;
	int stopRecording() throws RemoteException;
	boolean isRecording() throws RemoteException;
	String getRecordingFile() throws RemoteException;
	/**
	 * Two floats in a row, currentVolume then mix; swapping them still compiles.
	 */
	int startPlayingFile(String filename, float currentVolume, float mix) throws RemoteException;
	int stopPlayingFile() throws RemoteException;
	boolean isPlayingFile() throws RemoteException;
	int setMutePlayFile(boolean isFocused) throws RemoteException;
	String getEmailOfPhoneNumber(String number) throws RemoteException;
	String externalNumberVerify(int numberType, String phoneNumber, String digitsAuthToken, String digitsProvider) throws RemoteException;
}
