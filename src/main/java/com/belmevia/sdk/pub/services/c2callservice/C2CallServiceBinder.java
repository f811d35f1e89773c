/*
 * Exposes the call service over Android binder IPC by implementing the generated IC2CallService
 * stub on top of one C2CallServiceSlave. For each call, AIDL unmarshals the arguments on a binder
 * thread, the method here passes them on, and the slave's return value is marshalled back to the
 * caller. The binder holds no state beyond the slave reference, so any required order of calls,
 * such as logging in before other requests, is left to the slave. Three login entry points pick a
 * fixed SCLoginType and a fixed remember flag. Several methods unwrap AIDL interface arguments to
 * local classes, and only some of them tolerate null.
 */
package com.belmevia.sdk.pub.services.c2callservice;

import android.os.RemoteException;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.common.aidl.ICallMeLink;
import com.belmevia.sdk.lib.common.aidl.IInvitation;
import com.belmevia.sdk.lib.common.aidl.IMoneyAmount;
import com.belmevia.sdk.lib.common.aidl.IOpenInvite;
import com.belmevia.sdk.lib.common.aidl.IProfile;
import com.belmevia.sdk.lib.common.aidl.IRegistrationData;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.billing.util.aidl.IBillingReceipt;
import com.belmevia.sdk.pub.client.SCLoginType;
import com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallEventListener;
import com.belmevia.sdk.pub.services.c2callservice.aidl.IC2CallService;

import java.util.List;
import java.util.Map;

/**
 * Binder endpoint for IC2CallService. Each method forwards its arguments to the C2CallServiceSlave
 * given at construction and returns that result; the comments below mark the few methods that
 * adapt arguments or results. Calls from other processes arrive on binder threads, so the slave
 * is entered from threads other than the main one and may be entered by several at once.
 */
public class C2CallServiceBinder extends IC2CallService.Stub {
    /**
     * This is set once in the constructor and never replaced. It is not null-checked, so a null
     * slave makes every call below throw NullPointerException.
     */
    private final C2CallServiceSlave _slave;

    /**
     * Stores the slave. The binder is usable as soon as this returns, because there is no other
     * setup step.
     */
    public C2CallServiceBinder(C2CallServiceSlave slave) {
        this._slave = slave;
    }

    @Override
    public int login(String username, String password, boolean rememberPassword) throws RemoteException {
        // Maps the username and password onto the slave's typed login with EmailPassword.
        // rememberPassword is the only caller-controlled flag and is passed as given. The int
        // result comes from the slave unchanged, so its meaning is defined there.
        return _slave.login(SCLoginType.EmailPassword, username, password, rememberPassword);
    }

    @Override
    public int loginWithToken(String accessToken) {
        // The token goes in the slot that login uses for the username, with a null password and
        // the remember flag forced to false. A token login therefore never asks the slave to
        // remember anything.
        return _slave.login(SCLoginType.C2CallToken, accessToken, null, false);
    }

    @Override
    public int loginWithSession(String sessionIs) {
        // Same shape as loginWithToken, but the remember flag is forced to true instead. Swapping
        // the two constants would change what the slave is told to keep after either login.
        return _slave.login(SCLoginType.C2CallSession, sessionIs, null, true);
    }

    @Override
    public boolean initSipHandler(boolean nWithSipNotification) {

        return _slave.initSipHandler(nWithSipNotification);
    }

    @Override
    public int logout() throws RemoteException {
        // The slave's logout gives this method nothing back, so callers always receive 0. A
        // zero here does not mean the logout succeeded.
        _slave.logout();
        return 0;
    }

    @Override
    public void addEventListener(IC2CallEventListener listener) throws RemoteException {
        // The listener is passed on as the AIDL interface and is not cast to a Stub. Unlike
        // inviteFriend, this therefore works for listeners from other processes, and the slave
        // receives the proxy that AIDL built.
        _slave.addEventListener(listener);
    }

    @Override
    public boolean isInitialized() throws RemoteException {
        return _slave.isInitialized();
    }

    @Override
    public void refreshCallHistory() {
        _slave.refreshCallHistory();
    }

    @Override
    public void refreshContacts() {
        _slave.refreshContacts();
    }

    @Override
    public void refreshFriends() {
        _slave.refreshFriends();

    }

    @Override
    public void refreshMSGHistory(boolean nLoadFromServer) {
        _slave.refreshMSGHistory(nLoadFromServer);
    }

    @Override
    public void refreshOpenInvites() {
        _slave.refreshOpenInvites();
    }

    @Override
    public void refreshUserCredit() {
        _slave.refreshUserCredit();
    }

    @Override
    public void refreshRelationEvents() {
        _slave.refreshRelationEvents();
    }

    @Override
    public void invite(String contactc2uri, String tmpCallId, boolean nWithVideo, boolean groupCall) {
        _slave.invite(contactc2uri, tmpCallId, nWithVideo, groupCall);

    }

    @Override
    public void hangup() {
        _slave.hangup();

    }

    @Override
    public boolean removeContact(String sContactId, boolean removeCallhistory) {
        return _slave.removeContact(sContactId, removeCallhistory);
    }

    @Override
    public boolean removeFriend(String type, boolean removeCallhistory) {
        return _slave.removeFriend(type, removeCallhistory);
    }

    @Override
    public void confirmInvite(IOpenInvite invite) {
        // IOpenInvite is forwarded as the interface itself, with no asBinder cast. Confirming and
        // rejecting invites therefore do not share inviteFriend's same-process restriction.
        _slave.confirmInvite(invite);

    }

    @Override
    public void rejectInvite(IOpenInvite invite) {
        _slave.rejectInvite(invite);
    }

    @Override
    public boolean changePassword(String newPass) {
        return _slave.changePassword(newPass);
    }

    @Override
    public String getPassword() {
        return _slave.getPassword();
    }

    @Override
    public String getEmail() {
        return _slave.getEmail();
    }

    /**
     * The String and Xml price lookups differ only in the extra format argument and in which slave
     * method runs. Both forward their flags unchanged.
     */
    @Override
    public String getPriceOfNumberString(String number, String country, boolean cteFilter, String format, boolean network) {

        return _slave.getPriceOfNumberString(number, country, cteFilter, format, network);
    }

    @Override
    public String getPriceOfNumberXml(String number, String country, boolean cteFilter, boolean network) {

        return _slave.getPriceOfNumberXml(number, country, cteFilter, network);
    }

    @Override
    public boolean sendPasswordEmail(String email) {
        return _slave.sendPasswordEmail(email);
    }

    @Override
    public boolean inviteFriend(IInvitation invitation) {
        // An AIDL interface parameter is unwrapped by casting its asBinder() to the concrete Stub
        // class. This only works when the caller is in the same process and passed a Stub
        // implementation. From another process, asBinder() returns a proxy and the cast throws
        // ClassCastException. A null invitation throws NullPointerException before the slave is
        // reached.
        return _slave.inviteFriend((com.belmevia.sdk.lib.common.aidl.IInvitation.Stub) invitation.asBinder());
    }

    @Override
    public boolean writeContact(String contact) {

        return _slave.writeContact(contact);
    }

    @Override
    public boolean sendMessage(String email, String text, String tmpCallId, boolean encrypted, boolean persist, String type, String mime, boolean sync) {
        // Writes a debug log line under the tag fc_tmp on every call before forwarding. The line
        // is a fixed marker and includes none of the arguments.
        Ln.d("fc_tmp", "Binder::sendMessage()");

        return _slave.sendMessage(email, text, tmpCallId, encrypted, persist, type, mime, sync);
    }

    @Override
    public void doPayment(IMoneyAmount money, String comment) {
        // Same rule as inviteFriend: money must be non-null and a local IMoneyAmount.Stub, or the
        // call fails before the slave sees it.
        _slave.doPayment((com.belmevia.sdk.lib.common.aidl.IMoneyAmount.Stub) money.asBinder(), comment);
    }

    @Override
    public boolean updateUserProfile(IProfile profile) {
        // Same unwrapping rule as inviteFriend. The profile must be non-null and backed by a local
        // IProfile.Stub, or the dereference or cast throws before the slave runs.
        return _slave.updateUserProfile((com.belmevia.sdk.lib.common.aidl.IProfile.Stub) profile.asBinder());
    }

    @Override
    public String deleteCallForward() {
        return _slave.deleteCallForward();
    }

    @Override
    public String saveCallForward(String newforwardNumber) {
        return _slave.saveCallForward(newforwardNumber);
    }

    @Override
    public int registerNewUser(IRegistrationData userData, String labelType) {
        // Registration data is unwrapped the same way, so this entry point throws on a null or
        // cross-process IRegistrationData. labelType passes through unchanged.
        return _slave.registerNewUser((com.belmevia.sdk.lib.common.aidl.IRegistrationData.Stub) userData.asBinder(), labelType);
    }

    @Override
    public String registerNewUserWithApiResponse(IRegistrationData userData, String labelType) {
        // Shares registerNewUser's cast rule. The two differ only in which slave method runs and
        // in returning the slave's String instead of an int.
        return _slave.registerNewUserWithApiResponse((com.belmevia.sdk.lib.common.aidl.IRegistrationData.Stub) userData.asBinder(), labelType);
    }

    @Override
    public boolean sendPushMessage(int pushType, String toUser, String message) {
        // The slave's fourth argument is always null from this entry point. Remote callers have
        // no way to set it.
        return _slave.sendPushMessage(pushType, toUser, message, null);
    }

    @Override
    public void retrieveProfile() {
        _slave.retrieveProfile();

    }

    @Override
    public boolean reconnect(boolean asynchron) {
        // Because this method returns a value, it cannot be a oneway AIDL call. A remote caller
        // therefore waits for as long as the slave takes, whatever asynchron says.
        return _slave.reconnect(asynchron);
    }

    @Override
    public boolean isReconnecting() {
        return _slave.isReconnecting();
    }

    @Override
    public boolean sendDTMF(int dtmf) {
        // The tone arrives as a plain int, and no range check is applied here before the slave
        // sees it.
        return _slave.sendDTMF(dtmf);
    }

    @Override
    public boolean register(int regoption, boolean query_status) {
        return _slave.register(regoption, query_status);
    }

    @Override
    public boolean removeCallHistory(List<String> docs) {
        // The list is forwarded exactly as AIDL delivered it. An empty or null list is left for
        // the slave to handle, as in removeMessageHistory below.
        return _slave.removeCallHistory(docs);
    }

    @Override
    public boolean removeMessageHistory(List<String> docs) {
        return _slave.removeMessageHistory(docs);
    }

    @Override
    public boolean removeChatHistory(String email) {
        return _slave.removeChatHistory(email);
    }

    @Override
    public int fbLogin(String accessToken, boolean rememberMe) {
        // Unlike the other login methods, this calls a two-argument slave login overload that
        // takes no SCLoginType. The login type is therefore chosen inside the slave, not here.
        return _slave.login(accessToken, rememberMe);
    }

    @Override
    public void stopRunningThreads() {
        _slave.stopRunningThreads();

    }

    @Override
    public boolean setCallmeLinkActive(boolean active) {
        return _slave.setCallmeLinkActive(active);
    }

    @Override
    public ICallMeLink getCallmeLink() throws RemoteException {
        // The slave's ICallMeLink is returned unchanged, and AIDL writes it back to the caller as
        // a binder. A null from the slave reaches the caller as null.
        return _slave.getCallmeLink();
    }

    @Override
    public boolean commitAddresses(String addressesXml) {
        return _slave.commitAddresses(addressesXml);
    }

    @Override
    public String getSessionId() {
        return _slave.getSessionId();
    }

    @Override
    public boolean isInitializationFinished() {
        return _slave.isInitializationFinished();
    }

    @Override
    public boolean updateRelationEvents(String relationevents) {
        return _slave.updateRelationEvents(relationevents);
    }

    @Override
    public boolean redeemVoucher(String voucher) {
        return _slave.redeemVoucher(voucher);
    }

    @Override
    public String getSessionCookie() {
        return _slave.getSessionCookie();
    }

    @Override
    public boolean renewSession() {
        return _slave.renewSession();
    }

    @Override
    public boolean registerAps(int notificationType, int notificationService, String sApsToken) {
        return _slave.registerAps(notificationType, notificationService, sApsToken);
    }

    @Override
    public boolean unregisterAps(String sApsToken) {
        return _slave.unregisterAps(sApsToken);

    }

    @Override
    public boolean sendReadReport(String messageId, String from) {
        return _slave.sendReadReport(messageId, from);
    }

    @Override
    public boolean sendTypingEvent(String peerId, String uniqueCallId) {

        return _slave.sendTypingEvent(peerId, uniqueCallId);
    }

    @Override
    public String createGroup(String groupXml) {
        return _slave.createGroup(groupXml);
    }

    @Override
    public boolean updateGroup(String groupXml) {

        return _slave.updateGroup(groupXml);
    }

    @Override
    public boolean deleteGroup(String groupId) {

        return _slave.deleteGroup(groupId);
    }

    @Override
    public String getGroup(String groupId) {

        return _slave.getGroup(groupId);
    }

    @Override
    public String createBroadcast(String broadcastXml, boolean silent) {

        return _slave.createBroadcast(broadcastXml, silent);
    }

    @Override
    public boolean updateBroadcast(String broadcastXml, boolean silent) {

        return _slave.updateBroadcast(broadcastXml, silent);
    }

    @Override
    public boolean deleteBroadcast(String id) {

        return _slave.deleteBroadcast(id);
    }

    @Override
    public int joinBroadcast(String id) {

        return _slave.joinBroadcast(id);
    }

    @Override
    public String listBroadcast(boolean isAlive, long timestamp, int count) {

        // isAlive, timestamp and count pass through untouched. The binder adds no bounds or
        // defaults, so a zero or negative count reaches the slave as it is.
        return _slave.listBroadcast(isAlive, timestamp, count);
    }

    @Override
    public String getBroadcast(String id) {

        return _slave.getBroadcast(id);
    }

    @Override
    public String getC2dmId() {

        return _slave.getC2dmId();
    }

    @Override
    public String getRichMessageUrl(String messageId) {
        return _slave.getRichMessageUrl(messageId);
    }

    @Override
    public String createNewCallid() {

        return _slave.createNewCallid();
    }

    @Override
    public long getServerTime() {

        // Returns the slave's long as it is, with no conversion of units or time zone here.
        return _slave.getServerTime();
    }

    @Override
    public String sendOfferWall(String offerXml, boolean filteredAdList) {

        return _slave.sendOfferWall(offerXml, filteredAdList);
    }

    @Override
    public void initInstantPresenceSubsribeThread() {

        _slave.initInstantPresenceSubsribeThread();
    }

    @Override
    public void stopInstantPresenceSubscribeThread() {

        _slave.stopInstantPresenceSubscribeThread();
    }

    @Override
    public String getAffiliateInfo() {

        return _slave.getAffiliateInfo();
    }

    @Override
    public boolean addCredit(int clientId, String currency, String amount, String serialnumber, String comment) {

        return _slave.addCredit(clientId, currency, amount, serialnumber, comment);
    }

    @Override
    public boolean sendSCEvent(String action, String id, String data) {

        return _slave.sendSCEvent(action, id, data);
    }

    @Override
    public boolean checkExistingUser(String email) {

        return _slave.checkExistingUser(email);
    }

    @Override
    public int numberVerify(String phoneNumber, String pinMessage, boolean forcePinCall) {

        return _slave.numberVerify(phoneNumber, pinMessage, forcePinCall);
    }

    @Override
    public String createGroupLink(String groupId) {


        return _slave.createGroupLink(groupId);
    }

    @Override
    public String getUserInfo(String userId, String email) {

        return  _slave.getUserInfo(userId, email);
    }

    @Override
    public boolean addCreditGooglePlay(int clientId, String amount, String currency, String signedData,String signature, String locale, String country, String referencenumber) {

        // All eight arguments keep their order. Here amount comes before currency, the reverse of
        // addCredit's order, so the two must not be swapped when editing either method.
        // addBrainTreeCredit below uses the same amount-then-currency order as this method.
        return  _slave.addCreditGooglePlay(clientId, amount, currency, signedData, signature, locale, country, referencenumber);
    }

    @Override
    public String getBrainTreeToken() {

        return _slave.getBrainTreeToken();
    }

    @Override
    public boolean addBrainTreeCredit(int clientId, String amount, String currency, String nonce) {

        return  _slave.addBrainTreeCredit(clientId, amount, currency, nonce);
    }

    @Override
    public int joinGroup(String url) {

        return _slave.joinGroup(url);
    }

    @Override
    public int recallMessage(String messageId, String to) {

        return _slave.recallMessage(messageId, to);
    }

    @Override
    public int didOrderNumber(int clientId, String amount, String country, String typeid, String comment) {

        return _slave.didOrderNumber(clientId, amount, country, typeid, comment);
    }

    @Override
    public int didOrderReservedNumber(int clientId, String amount, String country, String number, IBillingReceipt receipt, String comment) {

        // Unlike the Stub casts elsewhere, the receipt is null-checked, so a null receipt reaches
        // the slave as null instead of throwing. A non-null receipt must have an SCBillingReceipt
        // as its binder, which holds only for an in-process object. A proxy from another process
        // makes the cast throw ClassCastException.
        return _slave.didOrderReservedNumber(clientId, amount, country, number, receipt != null ? (SCBillingReceipt)receipt.asBinder(): null , comment);
    }

    @Override
    public int didExtendNumber(int clientId, String amount, String country, IBillingReceipt receipt) {

        // Uses the same null-tolerant receipt unwrapping as didOrderReservedNumber, so a null
        // receipt is accepted here as well.
        return _slave.didExtendNumber(clientId, amount, country, receipt != null ? (SCBillingReceipt)receipt.asBinder(): null);
    }

    @Override
    public int didCancelNumber(int clientId) {

        return _slave.didCancelNumber(clientId);
    }

    @Override
    public int didReorderNumber(int clientId) {
        return _slave.didReorderNumber(clientId);
    }

    @Override
    public String didReserveNumber(String country, String number, String comment) {
        return _slave.didReserveNumber(country, number, comment);
    }

    @Override
    public String didTarifInfo() {
        return _slave.didTarifInfo();
    }

    @Override
    public String didInfo(int clientId) {
        return _slave.didInfo(clientId);
    }

    @Override
    public String getSmartDialNumber(String country, String clientId, String number) {

        return _slave.getSmartDialNumber(country, clientId, number);
    }

    @Override
    public String requestWebCallbackForNumber(String number, String referrer) {

        return _slave.requestWebCallbackForNumber(number, referrer);
    }

    @Override
    public boolean cancelWebCallback(String callbackId) {

        return _slave.cancelWebCallback(callbackId);
    }

    @Override
    public List<String> getCountriesForAccessNumbers() {

        return _slave.getCountriesForAccessNumbers();
    }

    /**
     * The raw Map type carries no key or value types. Callers get whatever the slave puts in the
     * map, written back through AIDL's generic map marshalling.
     */
    @Override
    public Map getTollfreeAccessNumbers() {

        return  _slave.getTollfreeAccessNumbers();
    }

    @Override
    public int startRecording(String sFileName) {

        // The recording and file playback methods return the slave's int codes unchanged. This
        // class defines no success or error values for them.
        return  _slave.startRecording(sFileName);
    }

    @Override
    public int stopRecording() {

        return  _slave.stopRecording();
    }

    @Override
    public boolean isRecording() {

        return  _slave.isRecording();
    }

    @Override
    public String getRecordingFile() {

        return  _slave.getRecordingFile();
    }

    @Override
    public int startPlayingFile(String filename, float currentVolume, float mix) {

        return  _slave.startPlayingFile(filename, currentVolume, mix);
    }

    @Override
    public int stopPlayingFile() {

        return  _slave.stopPlayingFile();
    }

    @Override
    public boolean isPlayingFile() {

        return  _slave.isPlayingFile();
    }

    @Override
    public int setMutePlayFile(boolean isFocused) {

        // The isFocused flag is handed to the slave's mute setter unchanged, and the binder
        // neither inverts nor reinterprets it.
        return  _slave.setMutePlayFile(isFocused);
    }

    @Override
    public String getEmailOfPhoneNumber(String number) {

        return  _slave.getEmailOfPhoneNumber(number);
    }

    @Override
    public String externalNumberVerify(int numberType, String phoneNumber, String digitsAuthToken, String digitsProvider) {

        // The four arguments are forwarded in the same order, and the slave's String is returned.
        // No check of numberType or the token happens here.
        return  _slave.externalNumberVerify(numberType, phoneNumber, digitsAuthToken, digitsProvider);
    }
}
