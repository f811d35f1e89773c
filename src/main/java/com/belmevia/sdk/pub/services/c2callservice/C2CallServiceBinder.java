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
 * adapt arguments or results. Calls from other processes arrive on binder threads, so the mediator
 * is entered from threads other than the main one and may be entered by several at once.
 */
public class C2CallServiceBinder extends IC2CallService.Stub {
    /**
     * This is set once in the constructor and never replaced. It is not null-checked, so a null
     * mediator makes every call below throw NullPointerException.
     */
    private final C2CallServiceSlave _mediator;

    public C2CallServiceBinder(C2CallServiceSlave mediator) {
        this._mediator = mediator;
    }

    /**
     * Email/password login. rememberPassword is the only login path where the caller chooses the
     * remember flag directly.
     */
    @Override
    public int login(String username, String password, boolean rememberPassword) throws RemoteException {
        return _mediator.login(SCLoginType.EmailPassword, username, password, rememberPassword);
    }

    @Override
    public int loginWithToken(String accessToken) {
        // A token login has no password, so the password slot gets null and remembering is always
        // off, whatever the caller wants.
        return _mediator.login(SCLoginType.C2CallToken, accessToken, null, false);
    }

    @Override
    public int loginWithSession(String sessionIs) {
        // A session login also passes a null password, but it always asks to remember, the
        // opposite of loginWithToken.
        return _mediator.login(SCLoginType.C2CallSession, sessionIs, null, true);
    }

    @Override
    public boolean initSipHandler(boolean nWithSipNotification) {

        return _mediator.initSipHandler(nWithSipNotification);
    }

    @Override
    public int logout() throws RemoteException {
        // The mediator's logout gives this method nothing back, so callers always receive 0. A
        // zero here does not mean the logout succeeded.
        _mediator.logout();
        return 0;
    }

    @Override
    public void addEventListener(IC2CallEventListener listener) throws RemoteException {
        _mediator.addEventListener(listener);
    }

    @Override
    public boolean isInitialized() throws RemoteException {
        return _mediator.isInitialized();
    }

    @Override
    public void refreshCallHistory() {
        _mediator.refreshCallHistory();
    }

    @Override
    public void refreshContacts() {
        _mediator.refreshContacts();
    }

    @Override
    public void refreshFriends() {
        _mediator.refreshFriends();

    }

    @Override
    public void refreshMSGHistory(boolean nLoadFromServer) {
        _mediator.refreshMSGHistory(nLoadFromServer);
    }

    @Override
    public void refreshOpenInvites() {
        _mediator.refreshOpenInvites();
    }

    @Override
    public void refreshUserCredit() {
        _mediator.refreshUserCredit();
    }

    @Override
    public void refreshRelationEvents() {
        _mediator.refreshRelationEvents();
    }

    @Override
    public void invite(String contactc2uri, String tmpCallId, boolean nWithVideo, boolean replaceActiveVideo) {
        _mediator.invite(contactc2uri, tmpCallId, nWithVideo, replaceActiveVideo);

    }

    @Override
    public void hangup() {
        _mediator.hangup();

    }

    @Override
    public boolean removeContact(String sContactId, boolean removeCallhistory) {
        return _mediator.removeContact(sContactId, removeCallhistory);
    }

    @Override
    public boolean removeFriend(String type, boolean removeCallhistory) {
        return _mediator.removeFriend(type, removeCallhistory);
    }

    @Override
    public void confirmInvite(IOpenInvite invite) {
        _mediator.confirmInvite(invite);

    }

    @Override
    public void rejectInvite(IOpenInvite invite) {
        _mediator.rejectInvite(invite);
    }

    @Override
    public boolean changePassword(String newPass) {
        return _mediator.changePassword(newPass);
    }

    @Override
    public String getPassword() {
        return _mediator.getPassword();
    }

    @Override
    public String getEmail() {
        return _mediator.getEmail();
    }

    @Override
    public String getPriceOfNumberString(String number, String country, boolean cteFilter, String format, boolean network) {

        return _mediator.getPriceOfNumberString(number, country, cteFilter, format, network);
    }

    @Override
    public String getPriceOfNumberXml(String number, String country, boolean cteFilter, boolean network) {

        return _mediator.getPriceOfNumberXml(number, country, cteFilter, network);
    }

    @Override
    public boolean sendPasswordEmail(String email) {
        return _mediator.sendPasswordEmail(email);
    }

    @Override
    public boolean inviteFriend(IInvitation invitation) {
        // An AIDL interface parameter is unwrapped by casting its asBinder() to the concrete Stub
        // class. This only works when the caller is in the same process and passed a Stub
        // implementation. From another process, asBinder() returns a proxy and the cast throws
        // ClassCastException. A null invitation throws NullPointerException before the mediator is
        // reached.
        return _mediator.inviteFriend((com.belmevia.sdk.lib.common.aidl.IInvitation.Stub) invitation.asBinder());
    }

    @Override
    public boolean writeContact(String contact) {

        return _mediator.writeContact(contact);
    }

    @Override
    public boolean sendMessage(String email, String text, String tmpCallId, boolean encrypted, boolean persist, String type, String mime, boolean sync) {
        // A debug trace written before forwarding. It logs only the method name, never the message
        // text or recipient.
        Ln.d("fc_tmp", "Binder::sendMessage()");

        return _mediator.sendMessage(email, text, tmpCallId, encrypted, persist, type, mime, sync);
    }

    @Override
    public void doPayment(IMoneyAmount money, String comment) {
        // Same rule as inviteFriend: money must be non-null and a local IMoneyAmount.Stub, or the
        // call fails before the mediator sees it.
        _mediator.doPayment((com.belmevia.sdk.lib.common.aidl.IMoneyAmount.Stub) money.asBinder(), comment);
    }

    @Override
    public boolean updateUserProfile(IProfile profile) {
        // profile must be non-null and a local IProfile.Stub. A remote proxy fails the cast.
        return _mediator.updateUserProfile((com.belmevia.sdk.lib.common.aidl.IProfile.Stub) profile.asBinder());
    }

    @Override
    public String deleteCallForward() {
        return _mediator.deleteCallForward();
    }

    @Override
    public String saveCallForward(String newforwardNumber) {
        return _mediator.saveCallForward(newforwardNumber);
    }

    @Override
    public int registerNewUser(IRegistrationData userData, String labelType) {
        // userData must be non-null and a local IRegistrationData.Stub. A remote proxy fails the
        // cast.
        return _mediator.registerNewUser((com.belmevia.sdk.lib.common.aidl.IRegistrationData.Stub) userData.asBinder(), labelType);
    }

    @Override
    public String registerNewUserWithApiResponse(IRegistrationData userData, String labelType) {
        // Same non-null, same-process precondition on userData as registerNewUser.
        return _mediator.registerNewUserWithApiResponse((com.belmevia.sdk.lib.common.aidl.IRegistrationData.Stub) userData.asBinder(), labelType);
    }

    @Override
    public boolean sendPushMessage(int tagever, String payload, String to) {
        // The mediator's fourth argument is always null from this entry point. Remote callers have
        // no way to set it.
        return _mediator.sendPushMessage(tagever, payload, to, null);
    }

    @Override
    public void retrieveProfile() {
        _mediator.retrieveProfile();

    }

    @Override
    public boolean reconnect(boolean asynchron) {
        return _mediator.reconnect(asynchron);
    }

    @Override
    public boolean isReconnecting() {
        return _mediator.isReconnecting();
    }

    @Override
    public boolean sendDTMF(int dtmf) {
        return _mediator.sendDTMF(dtmf);
    }

    @Override
    public boolean register(int regoption, boolean query_status) {
        return _mediator.register(regoption, query_status);
    }

    @Override
    public boolean removeCallHistory(List<String> docs) {
        return _mediator.removeCallHistory(docs);
    }

    @Override
    public boolean removeMessageHistory(List<String> docs) {
        return _mediator.removeMessageHistory(docs);
    }

    @Override
    public boolean removeChatHistory(String email) {
        return _mediator.removeChatHistory(email);
    }

    @Override
    public int fbLogin(String accessToken, boolean rememberMe) {
        // This uses the two-argument login overload, not the SCLoginType one the other login
        // methods use. The rememberMe flag is passed through unchanged.
        return _mediator.login(accessToken, rememberMe);
    }

    @Override
    public void stopRunningThreads() {
        _mediator.stopRunningThreads();

    }

    @Override
    public boolean setCallmeLinkActive(boolean active) {
        return _mediator.setCallmeLinkActive(active);
    }

    @Override
    public ICallMeLink getCallmeLink() throws RemoteException {
        return _mediator.getCallmeLink();
    }

    @Override
    public boolean commitAddresses(String labels) {
        return _mediator.commitAddresses(labels);
    }

    @Override
    public String getSessionId() {
        return _mediator.getSessionId();
    }

    @Override
    public boolean isInitializationFinished() {
        return _mediator.isInitializationFinished();
    }

    @Override
    public boolean updateRelationEvents(String relationevents) {
        return _mediator.updateRelationEvents(relationevents);
    }

    @Override
    public boolean redeemVoucher(String voucher) {
        return _mediator.redeemVoucher(voucher);
    }

    @Override
    public String getSessionCookie() {
        return _mediator.getSessionCookie();
    }

    @Override
    public boolean renewSession() {
        return _mediator.renewSession();
    }

    @Override
    public boolean registerAps(int nType, int nInstanceId, String sApsToken) {
        return _mediator.registerAps(nType, nInstanceId, sApsToken);
    }

    @Override
    public boolean unregisterAps(String sApsToken) {
        return _mediator.unregisterAps(sApsToken);

    }

    @Override
    public boolean sendReadReport(String messageId, String from) {
        return _mediator.sendReadReport(messageId, from);
    }

    @Override
    public boolean sendTypingEvent(String peerId, String uniqueCallId) {

        return _mediator.sendTypingEvent(peerId, uniqueCallId);
    }

    @Override
    public String createGroup(String arguments) {
        return _mediator.createGroup(arguments);
    }

    @Override
    public boolean updateGroup(String arguments) {

        return _mediator.updateGroup(arguments);
    }

    @Override
    public boolean deleteGroup(String groupId) {

        return _mediator.deleteGroup(groupId);
    }

    @Override
    public String getGroup(String groupId) {

        return _mediator.getGroup(groupId);
    }

    @Override
    public String createBroadcast(String strBroadcast, boolean join) {

        return _mediator.createBroadcast(strBroadcast, join);
    }

    @Override
    public boolean updateBroadcast(String strBroadcast, boolean join) {

        return _mediator.updateBroadcast(strBroadcast, join);
    }

    @Override
    public boolean deleteBroadcast(String id) {

        return _mediator.deleteBroadcast(id);
    }

    @Override
    public int joinBroadcast(String id) {

        return _mediator.joinBroadcast(id);
    }

    @Override
    public String listBroadcast(boolean force, long timestamp, int count) {

        return _mediator.listBroadcast(force, timestamp, count);
    }

    @Override
    public String getBroadcast(String id) {

        return _mediator.getBroadcast(id);
    }

    @Override
    public String getC2dmId() {

        return _mediator.getC2dmId();
    }

    @Override
    public String getRichMessageUrl(String messageId) {
        return _mediator.getRichMessageUrl(messageId);
    }

    @Override
    public String createNewCallid() {

        return _mediator.createNewCallid();
    }

    @Override
    public long getServerTime() {

        return _mediator.getServerTime();
    }

    @Override
    public String sendOfferWall(String currency, boolean join) {

        return _mediator.sendOfferWall(currency, join);
    }

    @Override
    public void initInstantPresenceSubsribeThread() {

        _mediator.initInstantPresenceSubsribeThread();
    }

    @Override
    public void stopInstantPresenceSubscribeThread() {

        _mediator.stopInstantPresenceSubscribeThread();
    }

    @Override
    public String getAffiliateInfo() {

        return _mediator.getAffiliateInfo();
    }

    @Override
    public boolean addCredit(int clientId, String currency, String amount, String serialnumber, String comment) {

        return _mediator.addCredit(clientId, currency, amount, serialnumber, comment);
    }

    @Override
    public boolean sendSCEvent(String action, String id, String data) {

        return _mediator.sendSCEvent(action, id, data);
    }

    @Override
    public boolean checkExistingUser(String email) {

        return _mediator.checkExistingUser(email);
    }

    @Override
    public int numberVerify(String number, String comment, boolean sms) {

        return _mediator.numberVerify(number, comment, sms);
    }

    @Override
    public String createGroupLink(String strGroup) {


        return _mediator.createGroupLink(strGroup);
    }

    @Override
    public String getUserInfo(String clientId, String comment) {

        return  _mediator.getUserInfo(clientId, comment);
    }

    @Override
    public boolean addCreditGooglePlay(int clientId, String amount, String currency, String signedData,String signature, String locale, String country, String referencenumber) {

        return  _mediator.addCreditGooglePlay(clientId, amount, currency, signedData, signature, locale, country, referencenumber);
    }

    @Override
    public String getBrainTreeToken() {

        return _mediator.getBrainTreeToken();
    }

    @Override
    public boolean addBrainTreeCredit(int clientId, String amount, String currency, String nonce) {

        return  _mediator.addBrainTreeCredit(clientId, amount, currency, nonce);
    }

    @Override
    public int joinGroup(String url) {

        return _mediator.joinGroup(url);
    }

    @Override
    public int recallMessage(String messageId, String to) {

        return _mediator.recallMessage(messageId, to);
    }

    @Override
    public int didOrderNumber(int clientId, String amount, String country, String typeid, String comment) {

        return _mediator.didOrderNumber(clientId, amount, country, typeid, comment);
    }

    @Override
    public int didOrderReservedNumber(int clientId, String amount, String country, String number, IBillingReceipt receipt, String comment) {

        // Unlike the other AIDL-object parameters, receipt may be null and is then forwarded as
        // null. A non-null receipt must be backed by a local SCBillingReceipt, or the cast throws
        // ClassCastException.
        return _mediator.didOrderReservedNumber(clientId, amount, country, number, receipt != null ? (SCBillingReceipt)receipt.asBinder(): null , comment);
    }

    @Override
    public int didExtendNumber(int clientId, String amount, String country, IBillingReceipt receipt) {

        // Same rule as didOrderReservedNumber: a null receipt is forwarded as null, and a non-null
        // one must be a local SCBillingReceipt.
        return _mediator.didExtendNumber(clientId, amount, country, receipt != null ? (SCBillingReceipt)receipt.asBinder(): null);
    }

    @Override
    public int didCancelNumber(int clientId) {

        return _mediator.didCancelNumber(clientId);
    }

    @Override
    public int didReorderNumber(int clientId) {
        return _mediator.didReorderNumber(clientId);
    }

    @Override
    public String didReserveNumber(String country, String number, String comment) {
        return _mediator.didReserveNumber(country, number, comment);
    }

    @Override
    public String didTarifInfo() {
        return _mediator.didTarifInfo();
    }

    @Override
    public String didInfo(int clientId) {
        return _mediator.didInfo(clientId);
    }

    @Override
    public String getSmartDialNumber(String country, String clientId, String number) {

        return _mediator.getSmartDialNumber(country, clientId, number);
    }

    @Override
    public String requestWebCallbackForNumber(String number, String referrer) {

        return _mediator.requestWebCallbackForNumber(number, referrer);
    }

    @Override
    public boolean cancelWebCallback(String label) {

        return _mediator.cancelWebCallback(label);
    }

    @Override
    public List<String> getCountriesForAccessNumbers() {

        return _mediator.getCountriesForAccessNumbers();
    }

    @Override
    public Map getTollfreeAccessNumbers() {

        return  _mediator.getTollfreeAccessNumbers();
    }

    @Override
    public int startRecording(String sFileName) {

        return  _mediator.startRecording(sFileName);
    }

    @Override
    public int stopRecording() {

        return  _mediator.stopRecording();
    }

    @Override
    public boolean isRecording() {

        return  _mediator.isRecording();
    }

    @Override
    public String getRecordingFile() {

        return  _mediator.getRecordingFile();
    }

    @Override
    public int startPlayingFile(String filename, float currentVolume, float mix) {

        return  _mediator.startPlayingFile(filename, currentVolume, mix);
    }

    @Override
    public int stopPlayingFile() {

        return  _mediator.stopPlayingFile();
    }

    @Override
    public boolean isPlayingFile() {

        return  _mediator.isPlayingFile();
    }

    @Override
    public int setMutePlayFile(boolean isFocused) {

        return  _mediator.setMutePlayFile(isFocused);
    }

    @Override
    public String getEmailOfPhoneNumber(String number) {

        return  _mediator.getEmailOfPhoneNumber(number);
    }

    @Override
    public String externalNumberVerify(int urlId, String numberVerifyUrl, String params, String p1) {

        return  _mediator.externalNumberVerify(urlId, numberVerifyUrl, params, p1);
    }
}
