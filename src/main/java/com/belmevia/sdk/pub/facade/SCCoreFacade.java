package com.belmevia.sdk.pub.facade;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.util.Log;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AccountType;
import com.belmevia.sdk.core.management.affiliate.data.C2CallFeature;
import com.belmevia.sdk.lib.callevent.MissedCallHandler;
import com.belmevia.sdk.lib.offers.MetaOfferProvider;
import com.belmevia.sdk.lib.readreport.ReadReportHandler;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.phonenumber.NumberFormat2;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberLocator;
import com.belmevia.sdk.lib.country2.CountryRegistry;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.belmevia.sdk.lib.runtime.C2CallServiceManager;
import com.belmevia.sdk.lib.runtime.ConnectionGuard;
import com.belmevia.sdk.lib.runtime.CurrencyManager;
import com.belmevia.sdk.lib.runtime.TaskManager;
import com.belmevia.sdk.lib.runtime.VisibilityObserver;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.lib.net.LoginManager;
import com.belmevia.sdk.lib.events2.XmlSerializer;
import com.belmevia.sdk.lib.converter.MoneyAmountConverter;
import com.belmevia.sdk.lib.contact2.ContactExtra;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.util.helper.FriendListFormatter;
import com.belmevia.sdk.lib.contact2.NetworkUtils;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.RegistrationValidator;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.pub.broadcast.RegistrationGuard;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredentials;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCCurrency;
import com.belmevia.sdk.pub.common.SCFriendGroup;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCMoneyAmount;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCPhoneNumberLocation;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.C2callConfig;
import com.belmevia.sdk.pub.core.IAdvertisingIdProvider;
import com.belmevia.sdk.pub.core.IServiceListener;
import com.belmevia.sdk.pub.core.SCProfileHandler;
import com.belmevia.sdk.pub.core.SCVisibilityManager;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCSecureMessageData;
import com.belmevia.sdk.pub.db.util.board.BoardDeleteHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCBaseEvent;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCIgnoredFriendsUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCLogoutEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.pub.gui.core.common.SCDtmfButtonType;
import com.belmevia.sdk.pub.richmessage.IDownloadListener;
import com.belmevia.sdk.pub.richmessage.SCBaseRichMessageSendObject;
import com.belmevia.sdk.pub.richmessage.SCFriendSendObject;
import com.belmevia.sdk.pub.richmessage.SCGooglePlaceSendObject;
import com.belmevia.sdk.pub.richmessage.SCLocationSendObject;
import com.belmevia.sdk.pub.richmessage.SCMediaSendObject;
import com.belmevia.sdk.pub.richmessage.SCRichMessagingManager;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCCountry;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.pub.util.Validate;
import com.belmevia.sdk.thirdparty.amazon.AwsBucket;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.gcm.C2CallGCMRegistrar;
import com.belmevia.sdk.thirdparty.gcm.GCMServerUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SCCoreFacade{
	
	private static SCCoreFacade __instance = new SCCoreFacade();
	
	private SimpleLock _connectionLock = new SimpleLock();
	private final ExecutorService _eventExecutor = Executors.newSingleThreadExecutor();
	
	private SCCoreFacade(){
		subscribe(this);
	}
	/**************************************************************************/
	//public
	/**************************************************************************/
	public static SCCoreFacade instance(){
		
		return __instance;
	}

	public void setSupportedCodecs(CodecType[] codecs){
		
		AndroidSipHandler.setCodecs(codecs);		
	}
	
	/**
	 * Adds a listener for service events.
	 * 
	 * @param listener -
	 *            The listener to add
	 * @throws IllegalArgumentException -
	 *             If specified listener was null
	 */
	public final void addEventListener(SCEventListenerFacade listener) throws IllegalArgumentException{
		if (listener == null)
			throw new IllegalArgumentException("'listener' must not be null or empty.");
		C2CallServiceMediator.getInstance().addEventListener(listener);
	}
	
	/**
	 * Removes a listener for service events.
	 * 
	 * @param listener -
	 *            The listener to remove
	 * @throws IllegalArgumentException -
	 *             If specified listener was null
	 */
	public void removeEventListener(SCEventListenerFacade listener) throws IllegalArgumentException{
	
		if (listener == null){
			throw new IllegalArgumentException("'listener' must not be null or empty.");
		}
		C2CallServiceMediator.getInstance().removeEventListener(listener);
	}
	
	/**
	 * Login a user with the specified token
	 * 
	 * @param token -
	 *            the login token, must not be empty
	 * @return the result of the login.
	 */
	public int loginWithToken(String token){
		Validate.notEmpty(token, "token must not be empty");
		
		return C2CallServiceMediator.getInstance().loginWithToken(token);
	}
	
	/**
	 * Login a user with a specified session id.
	 * 
	 * @param sessionid - must not be empty
	 * @return the result of the login.
	 */
	public int loginWithSessionId(String sessionid){
		Validate.notEmpty(sessionid, "sessionid must not be empty");
		
		return C2CallServiceMediator.getInstance().loginWithSession(sessionid);
	}
	
	/**
	 * Login a user.
	 * 
	 * @param userName -
	 *            the user name or a phone number starting with '+'
	 * @param password -
	 *            the users password
	 * @return the result of the login.
	 * @throws IllegalArgumentException -
	 *             is either userName or password is null or empty
	 */
	public int login(String userName, String password) throws IllegalArgumentException{
		return login(userName, password, true);
	}
	
	/**
	 * Login a user.
	 * 
	 * @param userName -
	 *            the user name or a phone number starting with '+'
	 * @param password -
	 *            the users password
	 * @param shouldPersist - passed on to the login
	 * @return the result of the login.
	 * @throws IllegalArgumentException -
	 *             is either userName or password is null or empty
	 */
	public int login(String userName, String password, boolean shouldPersist) throws IllegalArgumentException{
		TaskManager.getInstance().clear();

		String loginUserName = userName;
		String loginPassword = password;
		
		// A phone number login uses the credentials stored at number registration
		if(userName != null && userName.startsWith("+") && userName.indexOf("@") < 0){
			SCCredentials crede = GlobalPrefs.getNumberRegCredentials(C2CallSdk.instance().getContext(), userName);
			loginUserName = crede.username;
			if(StringExtra2.isEmpty(password)){
				loginPassword = crede.password;	
			}
		}
		// Let's validate the input:
		Validate.notEmpty(loginUserName, "parameter 'userName' must not be empty");
		Validate.notEmpty(loginPassword, "parameter 'password' must not be empty");

		if (StringExtra2.isEmpty(loginUserName) || StringExtra2.isEmpty(loginPassword)){
			return 2;
		}

		// Make sure no old session is in use:
		C2CallSessionHandler.instance().invalidateSession();
		return LoginManager.getInstance().login(C2CallSdk.context(), loginUserName, loginPassword, shouldPersist, null);
	}
	
	/**
	 * Logout the current user and disconnect voip service.
	 * 
	 * @return true if successful
	 */
	public boolean logout(){
		
		boolean bResult = false;
		try{
			
			EventBus.getDefault().postSticky(new SCLogoutEvent());
			
			GlobalPrefs.getInstance().remove("sc_login_email");
			GlobalPrefs.getInstance().remove("sc_login_password");

			// Reset facebook token:
			GlobalPrefs.getInstance().remove("sc_facebook_token");
			GlobalPrefs.getInstance().remove("sc_facebook_token_expires");
			GlobalPrefs.getInstance().putBoolean(C2CallSdk.context().getResources().getString(R.string.PrefLoginOnStartp), false);
			
			FacebookManager.instance().setAccessToken(null);
			GlobalPrefs.getInstance().putInt("sc_connected_network", -1);
			String id = C2CallGCMRegistrar.getRegistrationId(C2CallSdk.context());
			if(!StringExtra2.isEmpty(id)){
				boolean gcm = GCMServerUtilities.unregister(C2CallSdk.context(), id);
				if(gcm)
					C2CallServiceMediator.getInstance().unregisterAps(id);
				Ln.d("tmp", "SCCoreFacdade - GCM unregister - success: %b", gcm);
			}
			bResult = C2CallServiceMediator.getInstance().register(1, false);
			
			// Clear all sticky events when logging out...
			EventBus.getDefault().removeAllStickyEvents();
			
			// When going offline only, then post the offline event...
			if(bResult) {
				EventBus.getDefault().postSticky(new SCStatusChangeEvent(SCEventSource.APP, SCOnlineStatus.Offline));
			}
			
			C2CallServiceManager.getInstance().disconnect();
			C2CallSessionHandler.instance().invalidateSession();
			TaskManager.getInstance().clear();
		}catch(Exception ex){
			ex.printStackTrace();
			bResult = false;
		}
		return bResult;
	}
	
	/**
	 * Start a call with the specified user. This user can either be an SCC user or a regular phone
	 * number.
	 * 
	 * @param to -
	 *            userid or a phone number
	 * @param bVideo -
	 *            true if the call should be a video call.
	 * @param secured -
	 *            true for a secured call
	 * @return true
	 * @throws IllegalArgumentException -
	 *             if destination is null or empty.
	 */
	public boolean call(String to, boolean bVideo, boolean secured) throws IllegalArgumentException{
		return call(to, null, bVideo, secured);
	}
	/**
	 * Start a call with the specified user. This user can either be an SCC user or a regular phone
	 * number.
	 * 
	 * @param to -
	 *            userid or a phone number
	 * @param threadId -
	 *            the thread id, may be null
	 * @param bVideo -
	 *            true if the call should be a video call.
	 * @param secured -
	 *            true for a secured call
	 * @return true
	 * @throws IllegalArgumentException -
	 *             if destination is null or empty.
	 */
	public boolean call(String to, String threadId, boolean bVideo, boolean secured) throws IllegalArgumentException{
		Validate.notEmpty(to, "parameter 'to' must not be empty");
		
		CodecType[] codecs = null;
		if(bVideo){
			codecs = PreferenceHelper.getDefaultCodecs(); 	
		}else{
			codecs = PreferenceHelper.getCodecs(); 
		}
		if(codecs != null) AndroidSipHandler.setCodecs(codecs);
		
		ServiceAccessors.getCallData().setData(null);
		C2CallServiceMediator.getInstance().invite(to, threadId, bVideo, secured);
		AndroidSipHandler.setCodecs(PreferenceHelper.getCodecs());
		return true;
	}
	
	/**
	 * Establishes an otherwise waiting call.
	 * 
	 * @param bVideo -
	 *            true if the call should be a video call.
	 * @return true if the call could be accepted, false if the sip handler is not initialized.
	 * @throws IllegalStateException -
	 *             if the call could not be accepted.
	 */
	public boolean takeCall(boolean bVideo) throws IllegalStateException{
		
		SCMediaFacade.instance().stopCallIndication(C2CallSdk.context());

		if(SipMediator.getSipHandler() == null){
			Log.e(getClass().getSimpleName(), "SipMediator is not initialized");
			return false;
		}
		
		boolean success = false;
		try { 
			success = false;
			MissedCallHandler.getInstance().clear();

			success = SipMediator.getSipHandler().sendInviteOK(bVideo);
		}catch(Exception ex){
			ex.printStackTrace();
			throw new IllegalStateException("takeCall() is not allowed here");
		}
		return success;
	}
	
	/**
	 * Hangs up the current call.
	 * 
	 * @throws IllegalStateException -
	 *             if the call can't be hung up.
	 */
	public void hangup() throws IllegalStateException{
		
		try{
			C2CallServiceMediator.getInstance().hangup();
		}catch(Exception ex){
			ex.printStackTrace();
			throw new IllegalStateException("hangUp() is not allowed here");
		}
		
	}
	
	/**
	 * Sends a encrypted message to a user.
	 * 
	 * @param context - 
	 * 			the context
	 * @param to -
	 *            the user id of the receiver
	 * @param threadId -
	 *            the thread id, may be null
	 * @param msgPlain -
	 *            the plain message text, that is going to get encrypted
	 * @param key - 
	 * 			  the key
	 * @return true if successful.
	 * 
	 * @throws RuntimeException -
	 * 			   if the message could not be encrypted or sent
	 */
	public boolean sendEncrpytedMessage(Context context, String to, String threadId, String msgPlain, String key){
		
		Validate.notEmpty(key, "the encryption key must not be empty!");
		try{
			
			String msgEnc = SCSecurityFacade.instance().encrypt(context, msgPlain, key);
		
			Validate.isTrue(SCSecurityFacade.instance().isEncrypted(msgEnc), "message was not encrypted!");
			
			final String messageId = C2CallServiceMediator.getInstance().createNewCallId();
			
			//Create a secure message locally
			final SCSecureMessageData sec = new SCSecureMessageData(messageId, msgPlain);
			SCSecureMessageData.dao().createOrUpdate(sec);
			

			//Send the secure message
			return C2CallServiceMediator.getInstance().sendMessage(to, threadId, msgEnc, false, false, messageId, null, true);			
			
		}catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Sends a text message to a user or to a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param msg -
	 *            the message text
	 * @return true if successful.
	 */
	public boolean sendMessage(String to, String msg){
		return sendMessage(to, null, msg);
	}
	
	/**
	 * Sends a text message to a user or to a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param threadId - the thread id, may be null
	 * @param msg -
	 *            the message text
	 * @return true if successful, false if not online.
	 */
	public boolean sendMessage(String to, String threadId, String msg){
		Validate.notEmpty(to, "parameter 'to' must not be empty");
		Validate.notEmpty(msg, "parameter 'message' must not be empty");
		
		if(!isOnline()) return false;
		return C2CallServiceMediator.getInstance().sendMessage(to, threadId, msg);
	}
	
	/**
	 * Sends a previously recorded video to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param caption -
	 *            the caption of the video
	 * @param path
	 *            the path to the video
	 * @return the upload result, or -3 if the file does not exist.
	 */
	public int sendVideoMessage(String to, String caption, String path){
		return sendVideoMessage(to, null, caption, path);
	}
	
	/**
	 * Sends a previously recorded video to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param threadId - the thread id, may be null
	 * @param caption -
	 *            the caption of the video
	 * @param path
	 *            the path to the video
	 * @return the upload result, or -3 if the file does not exist.
	 */
	public int sendVideoMessage(String to, String threadId, String caption, String path){
		Validate.notEmpty(to, "parameter 'to' must not be empty");
		Validate.notEmpty(path, "parameter 'path' must not be empty");

		File file = new File(path);
		if(!file.exists()) 
			return -3;
		
		return SCRichMessagingManager.instance().upload(to, threadId, path, AwsBucket.Video, caption, true, false);
	}
	
	/**
	 * Sends a previously recorded audio to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param caption -
	 *            the caption of the audio
	 * @param path
	 *            the path to the audio
	 * @return the upload result, or -3 if the file does not exist.
	 */
	public int sendAudioMessage(String to, String caption, String path){
		return sendAudioMessage(to, null, caption, path);
	}
	
	/**
	 * Sends a previously recorded audio to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param threadId - the thread id, may be null
	 * @param caption -
	 *            the caption of the audio
	 * @param path
	 *            the path to the audio
	 * @return the upload result, or -3 if the file does not exist.
	 */
	public int sendAudioMessage(String to, String threadId, String caption, String path){
		Validate.notEmpty(to, "parameter 'to' must not be empty");
		Validate.notEmpty(path, "parameter 'path' must not be empty");
		
		File file = new File(path);
		if(!file.exists()) 
			return -3;
		
		return SCRichMessagingManager.instance().upload(to, threadId, path, AwsBucket.Audio, caption, true, false);
	}
	
	/**
	 * Sends an image to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param caption -
	 *            the caption of the image
	 * @param path
	 *            the path to the image
	 * @return the upload result, or -3 if the file does not exist.
	 */
	public int sendImageMessage(String to, String caption, String path){
		return sendImageMessage(to, null, caption, path);
	}
	
	/**
	 * Sends an image to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param threadId - the thread id, may be null
	 * @param caption -
	 *            the caption of the image
	 * @param path
	 *            the path to the image
	 * @return the upload result, or -3 if the file does not exist.
	 */
	public int sendImageMessage(String to, String threadId, String caption, String path){
		Validate.notEmpty(to, "parameter 'to' must not be empty");
		Validate.notEmpty(path, "parameter 'path' must not be empty");
		File file = new File(path);
		if(!file.exists()) 
			return -3;
		
		return SCRichMessagingManager.instance().upload(to, threadId, path, AwsBucket.Image, caption, true, false);
	}
	
	/**
	 * Sends a location message to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param text -
	 *            the message text
	 * @param location
	 *            The actual location
	 * @param addresse
	 *            may be null.
	 * @return true if successful.
	 */
	public boolean sendLocationMessage(String to, String text, Location location, Address addresse){
		return sendLocationMessage(to, null, text, location, addresse);
	}
	
	/**
	 * Sends a location message to a user or a group.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @param threadId - the thread id, may be null
	 * @param text -
	 *            the message text
	 * @param location
	 *            The actual location
	 * @param addresse
	 *            may be null.
	 * @return true if successful.
	 */
	public boolean sendLocationMessage(String to, String threadId, String text, Location location, Address addresse){
		Validate.notEmpty(to, "parameter 'to' must not be empty");
		Validate.notNull(location, "parameter 'location' must not be null");
		return SCRichMessagingManager.instance().sendLocation(to, threadId, location, addresse, text, false);
	}
	
	public boolean sendObject(String to, String text, SCBaseRichMessageSendObject sendObject, String mediaId){
		return sendObject(to, null, text, sendObject, mediaId);
	}
	
	public boolean sendObject(String to, String text, SCBaseRichMessageSendObject sendObject){
		return sendObject(to, null, text, sendObject, null);
	}
	
	public boolean sendObject(String to, String threadId, String text, SCBaseRichMessageSendObject sendObject, String mediaId){
		return sendObject(to, threadId, text, sendObject, mediaId, false);
	}
	
	public boolean sendObject(String to, String threadId, String text, SCBaseRichMessageSendObject sendObject){
		return sendObject(to, threadId, text, sendObject, null, false);
	}
	
	public boolean sendObject(String to, String threadId, String text, SCBaseRichMessageSendObject sendObject, boolean bAsync){
		return sendObject(to, threadId, text, sendObject, null, bAsync);
	}
	
	public boolean sendObject(String to, String threadId, String text, SCBaseRichMessageSendObject sendObject, String mediaId, boolean async){
		Validate.notEmpty(to, "parameter 'id' must not be empty");
		Validate.notNull(sendObject, "parameter 'sendObject' must not be null");
		switch (sendObject.type) {
		case 0: // location
			SCLocationSendObject loc = (SCLocationSendObject)sendObject;
			SCRichMessagingManager.instance().sendLocation(to, threadId, loc.location, loc.address, text, mediaId, async);
			break;
		case 1: // google place
			SCGooglePlaceSendObject placeSendObject = (SCGooglePlaceSendObject)sendObject;
			SCRichMessagingManager.instance().sendLocation(to, threadId, placeSendObject.place, text, mediaId, async);
			break;
		case 2: // friends as vcard
			SCFriendSendObject fr = (SCFriendSendObject)sendObject;
			SCRichMessagingManager.instance().sendVCard(to, threadId, fr.encodedFriends.toArray(new String[fr.encodedFriends.size()]), text, mediaId, async);
			break;
		case 3: // media
			SCMediaSendObject mp = (SCMediaSendObject)sendObject;
			SCRichMessagingManager.instance().sendRichMessage(to, threadId, mp.path, mp.bucket, text, mediaId, async);
			break;
		default:
			throw new IllegalArgumentException("Sending object of type: " + sendObject.type + " is not supported");
		}
		
		return true;
	}
	
	/**
	 * Sends a callme push-message to a user.
	 * 
	 * @param to -
	 *            the user id of the receiver
	 * @return true if successful.
	 */
	public boolean sendCallmeMessage(String to){
		Context context = C2CallSdk.context();
		String defaultMsg = PreferenceHelper.getStringPref(context, context.getResources().getString(R.string.key_defaultPushMessage), 
				context.getResources().getString(R.string.sc_push_default_text));
		return C2CallServiceMediator.getInstance().sendPushMessage(1, to, defaultMsg);
	}

	/**
	 * Starts the internal services of the SDK.
	 * 
	 * @param context - a context (the SDK context is used)
	 */
	public void startServices(Context context){
		C2CallServiceManager.getInstance().startServices(C2CallSdk.context());
	}
	
	/**
	 * Stops the internal services of the SDK after a delay.
	 * 
	 * @param context - a context (not used)
	 */
	public void stopServices(Context context){
		C2CallServiceManager.getInstance().stopServicesDelayed(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL);	
	}
	
	/**
	 * Creates a multi user chat with the specified name and users.
	 * 
	 * @param groupname -
	 *            the name of the group or chat
	 * @param users -
	 *            the users to invite
	 * @return the group id if successful or null if failed.
	 */
	public String createGroup(String groupname, Collection<String> users){
		return createGroup(groupname, users, null);
	}

	/**
	 * Creates a multi user chat with the specified name and users.
	 * 
	 * @param groupname -
	 *            the name of the group or chat
	 * @param users -
	 *            the users to invite
	 * @param userEmails 
	 * 			  - additional data of the specified users, may be null
	 * @return the group id if successful or null if failed.
	 */
	public String createGroup(String groupname, Collection<String> users, Set<SCFriendGroup.UserData> userEmails){
		
		if(!AffiliateManager.instance().ensureAccountLevel(AccountType.AT_PRO, C2CallFeature.CreateGroup))
			return null;
		
		String groupId = null;
		groupId = C2CallServiceMediator.getInstance().createGroup(groupname, users, userEmails);
		return groupId; 
	}
	
	/**
	 * Updates the SCFriendGroup and pushes the serialized XML to the server.
	 *  
	 * @param group
	 * @return true if success
	 */
	public boolean updateFriendGroup(SCFriendGroup group){
		Validate.notNull(group);
		return C2CallServiceMediator.getInstance().updateGroup(group.toXml());
	}
	
	/**
	 * Create a new user with the data specified.
	 * 
	 * @param credData -
	 *            the credential information for the user.
	 * @return 0 or 4 on success, -2 if the affiliate data could not be refreshed,
	 * 		 -3 if the account level is not sufficient, otherwise the error code of the registration.
	 */
	public int registerNewUser(SCRegistrationData credData){
		int nReturn = 2;

		if(!AffiliateManager.instance().refresh()) 
			return -2;
		
		if(!AffiliateManager.instance().ensureAccountLevel(AccountType.AT_PRO, C2CallFeature.RegisterNewUser))
			return -3;
		
		RegistrationValidator.prepareRegistration(credData);
		
		nReturn =  C2CallServiceMediator.getInstance().registerNewUser(credData, credData.getGoogleAuthToken());
		
		//In case of number registration, save the username / password to allow a passwordless login.
		boolean isOk = nReturn == 0 || nReturn == 4;
		
		if(isOk){
			if(credData.isNumberRegistration()){
				GlobalPrefs.setNumberRegCredentials(C2CallSdk.context(), credData.getPhoneNumber(), credData.getEmail(), credData.getPassword());
			}			
		}
		
		return nReturn; 
	}
	
	/**
	 * Create a new user with the data specified.
	 * 
	 * @param credData -
	 *            the credential information for the user.
	 * @param out - the APIResponse will be returned here if out is not null
	 * @return 0 or 4 on success, -1 if there was no response, -2 if the affiliate data could not be refreshed,
	 * 		 -3 if the account level is not sufficient, otherwise the status code of the response.
	 */
	public int registerNewUser(SCRegistrationData credData, Out<APIResponse> out){
		int nReturn = 2;
		
		if(!AffiliateManager.instance().refresh()) 
			return -2;
		
		if(!AffiliateManager.instance().ensureAccountLevel(AccountType.AT_PRO, C2CallFeature.RegisterNewUser))
			return -3;
		
		RegistrationValidator.prepareRegistration(credData);
		
		APIResponse apiResponse =  C2CallServiceMediator.getInstance().registerNewUserWithApiResponse(credData, credData.getGoogleAuthToken());
		if(apiResponse == null){
			Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.registerNewUser() - response is null!");
			nReturn = -1;
		}else{
			if(out != null){
					out.value = apiResponse;
			}
			nReturn = apiResponse.getStatusCode();
			//In case of number registration, save the username / password to allow a passwordless login.
			boolean isOk = nReturn == 0 || nReturn == 4;
			
			if(isOk){
				if(credData.isNumberRegistration()){
					GlobalPrefs.setNumberRegCredentials(C2CallSdk.context(), credData.getPhoneNumber(), credData.getEmail(), credData.getPassword());
				}			
			}	
		}
		return nReturn; 
	}
	
	/**
	 * Checks an existing user.
	 * 
	 * @param shortUser -
	 *            the user name, sip address or phone number to check.
	 * @return true if the specified user exists.
	 */
	public boolean checkExistingUser(String shortUser){
		return C2CallServiceMediator.getInstance().checkExistingUser(shortUser);		
	}
	
	/**
	 * Returns the location of a phone number.
	 * 
	 * @param number -
	 *            the number to locate
	 * @return the SCPhoneNumberLocation of the number
	 * @throws IllegalArgumentException
	 *             if number was null
	 */
	public SCPhoneNumberLocation getPhoneNumberLocation(String number){
		if (number == null){
			throw new IllegalArgumentException("Phone number must not be null!");
		}
		return PhoneNumberLocator.getInstance().locate(C2CallSdk.context(), number);
	}
	
	/**
	 * Returns an {@link SCMoneyAmount} object that contains price information acquired from 
	 * a billing server.
	 *    
	 * @param cus - the destination to get the price for.
	 * @param cur - Currency.
	 * @param shouldUseCache - Flag that determines, whether cached results will be possibly returned.
	 * @param isPstn - whether the destination is a PSTN number
	 * @return {@link SCMoneyAmount} object, or null if no price information was received
	 */
	public SCMoneyAmount getPriceInfo(String cus, SCCurrency cur, boolean shouldUseCache, boolean isPstn) {
		SCMoneyAmount ret = null;
		String xml = C2CallServiceMediator.getInstance().getPriceOfNumberXml(cus, cur, shouldUseCache, isPstn);
		
		if (xml != null) {
			ret = MoneyAmountConverter.parseBillingXml(xml, cur);
		}
		
		return ret;
	}
	
	
	/**
	 * Saves to profile on the webserver for the profile specified.
	 * 
	 * @param prof -
	 *            the profile to save
	 * @return true on success.
	 */
	public boolean updateProfile(SCProfile prof){
		return C2CallServiceMediator.getInstance().updateProfile(prof);
	}
	
	/**
	 * Updates the SCProfile from the internal service.
	 */
	public void updateProfile(){
		C2CallServiceMediator.getInstance().retrieveProfile();
	}
	
	/**
	 * Changes the password of the user.
	 * 
	 * @param newPwd -
	 *            The new password to set.
	 * @return true if password could be changed.
	 */
	public boolean changePassword(String newPwd){
		return C2CallServiceMediator.getInstance().changePassword(newPwd);
	}
	
	/**
	 * Buy some credit for the user.
	 * @param amount the credit amount
	 * @param currency the currency
	 * @param paymentType the payment type
	 * @param transactionReceipt the transaction receipt
	 * @return true if successful.
	 */
	public boolean addCredit(int amount, SCCurrency currency, String paymentType, String transactionReceipt){
		if(!AffiliateManager.instance().ensureAccountLevel(AccountType.AT_PRO, C2CallFeature.AddCredit))
			return false;
		
		return C2CallServiceMediator.getInstance().addCredit(amount, currency, paymentType, transactionReceipt);
	}
	
	/**
	 * Buy some credit for the user via Google Play.
	 * 
	 * @param amount_cent The credit amount in cents
	 * @param currency The currency 
	 * @param purchaseData the purchase data
	 * @param signature the signature of the purchase
	 * @param productId Identifies the product purchased
	 * @param orderId the order id of the purchase
	 * @param packageName the android package name
	 * 
	 * @return true if no error occurred.
	 */
	public boolean addCreditGooglePlay(int amount_cent, SCCurrency currency, String purchaseData,
			String signature, String productId, String orderId, String packageName){
		return C2CallServiceMediator.getInstance().addCreditGooglePlay(amount_cent, currency, purchaseData, signature, productId, orderId, packageName);
	}

	/**
	 * Returns true if the service is connected.
	 */
	public boolean isConnectedToService(){
		return C2CallServiceMediator.getInstance().isConnected();
	}
	
	/**
	 * Invalidates the current session.
	 */
	public void invalidateSession(){
		C2CallSessionHandler.instance().invalidateSession();
	}
	
	/**
	 * Checks if the webservice session is valid.
	 */
	public boolean isSessionValid(){
		return C2CallSessionHandler.instance().isSessionValid();
	}
	
	/**
	 * Returns the SCProfile of the account.
	 */
	public SCProfile getProfile(){
		return SCProfileHandler.instance().getProfile();
	}
	
	/**
	 * Adds a user to the current user's contacts list
	 * @param username
	 * @return true if successful.
	 */
	public boolean addFriend(String username){

		return C2CallServiceMediator.getInstance().commitAddressesForContact(username);
	}
	
	/**
	 * Adds some users to the current user's contacts list
	 * @param ids
	 * @return true if successful.
	 */
	public boolean addFriends(List<String> ids){
		String commitedFriends = FriendListFormatter.join(ids);
		if(commitedFriends == null) 
			return false;
	
		return C2CallServiceMediator.getInstance().commitAddresses(commitedFriends);
	}
	
	/**
	 * Requests an update of the current friend list. You can listen to SCFriendsUpdateEvent.
	 * @return true
	 */
	public boolean updateFriendList(){
		C2CallServiceMediator.getInstance().refreshFriends();
		return true;
	}
	
	
	/**
	 * Requests an update of the friend list and waits until the update is complete or until
	 * a 5000ms timeout, then returns the stored friends.
	 * @return A list of SCFriendData.
	 */
	public List<SCFriendData> getUpdatedFriendList() {
		final SimpleLock lock = new SimpleLock(true);
		final List<SCFriendData> result = new ArrayList<SCFriendData>();
		final Runnable runner = new Runnable() {				
			
			@Override
			public void run() {
				subscribe(this);
				try {
					updateFriendList();
					boolean success = lock.waitUntilFalse(5000);
					Ln.d("fc_tmp", "SCCoreFacade.getUpdatedFriendList() - success: %b", success);
				} catch (Exception e) {
					e.printStackTrace();
				}finally {
					unsubscribe(this);
				}
				try {
					List<SCFriendData> friends = SCFriendData.dao().queryForAll();
					if(friends != null) result.addAll(friends);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
				
			@SCEventCallback
			private void onEvent(SCFriendsUpdateEvent evt){
				Ln.d("fc_tmp", "SCCoreFacade.getUpdatedFriendList.onEvent() - evt: %s", evt);
				lock.setValue(false);
			}
			
			@SCEventCallback
			private void onEvent(SCIgnoredFriendsUpdateEvent evt) {
				Ln.d("fc_tmp", "SCCoreFacade.getUpdatedFriendList.onEvent() - evt: %s", evt);
				lock.setValue(false);
			}
		};
		runner.run();
		return result;
	}
	
	/**
	 * Requests an update of the current credit of the user.
	 * 
	 * @return true
	 */
	public boolean updateCredit(){
		C2CallServiceMediator.getInstance().refreshUserCredit();
		return true;
	}
	
	/**
	 * Requests an update of the call and message history.
	 * 
	 * @return true
	 */
	public boolean updateBoard(){
		C2CallServiceMediator.getInstance().refreshCallHistory();
		C2CallServiceMediator.getInstance().refreshMessageHistoryIfEnabled();
		return true;
	}
	
	/**
	 * Returns the currently running group calls.
	 * 
	 * @return A list of SCGroupCall objects
	 */
	public List<SCGroupCall> getActiveGroupCalls(){
		Collection<SCGroupCall> calls = ServiceAccessors.getGroupCallData().getItems().values();
		return new ArrayList<SCGroupCall>(calls);
	}
	
	/**
	 * Returns an SCGroupCall information object for the specified channel. 
	 * 
	 * @param strId
	 *            - A channel id.
	 * @return A SCGroupCall object, or null if strId is null
	 */
	public SCGroupCall getGroupCallInfo(String strId){
		
		return strId == null ? null : ServiceAccessors.getGroupCallData().getItem(strId);
	}
	
	/**
	 * Returns the current online status for the specified user. 
	 * @param id
	 * @param defaultStatus
	 * 
	 * @return A SCOnlineStatus. 
	 */
	public SCOnlineStatus getOnlineStatus(String id, SCOnlineStatus defaultStatus){
		
		return ServiceAccessors.getPresenceProvider().getStatusOrDefault(id, defaultStatus);
	}
	
	/**
	 * Sends an event/command to another user asynchronously.
	 * @param userid
	 * 	The target user id.
	 * 
	 * @param eventName
	 * 	The event name.
	 * @param msgEvent
	 * 	The parameter to pass along.
	 * 
	 * @return true
	 */
	public boolean sendEvent(final String userid, final String eventName, final String msgEvent){
		_eventExecutor.execute(new Runnable(){

			@Override
			public void run() {
				C2CallServiceMediator.getInstance().sendSCEvent(userid, eventName, msgEvent);				
			}
			
		});
		return true;
	}
	/**
	 * Sends a read/ missed report to the user on the other side.
	 * 
	 * @param evt - The SCBoardEventData to report. id and userid must be set.
	 * @param bRead - the read flag
	 * @return - the result of the report handler.
	 */
	public boolean sendReadReport(SCBoardEventData evt, boolean bRead){
		Validate.notNull(evt, "event must not be null");
		Validate.notBlank(evt.getId(), "event.id must not be blank");
		Validate.notBlank(evt.getUserid(), "event.userid must not be blank");
		return 	ReadReportHandler.getInstance().handleReadReport(evt, bRead);
	}
	
	/**
	 * Sends a typing event to the counterpart
	 * 
	 * @param receiver
	 * 	The target user
	 * @param bSend
	 * 	true to send on a new thread, false to send on the calling thread
	 * 
	 * @return false if typing events are disabled, true otherwise
	 */
	public boolean sendTypingEvent(String receiver, boolean bSend){
		final boolean bEnabled = C2callConfig.getBool(R.string.sc_enable_typing_events);
		
		if(bEnabled == false){
			Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.sendTypingEvent() - typing events disabled by R.string.sc_enable_typing_events");
			return false;
		}
		Validate.notNull(receiver, "receiver must not be null");
		Runnable sender = new Runnable(){

			@Override
			public void run() {
				SCProfile profile = getProfile();
				if(profile == null) {
					Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.sendTypingEvent() - profile not found");
				}else{
					String userid = profile.getId();
					
					if(StringExtra2.isEmpty(userid)){
						Ln.w("fc_tmp", "* * * Warning: SCCoreFacade.run() - userid is empty!");
					}else{
						C2CallServiceMediator.getInstance().sendTypingEvent(receiver, userid);						
					}
				}				
			}
			
		};
		
		if(bSend){
			Thread t = new Thread(sender); 
			t.start();
		}else{
			sender.run();	
		}
		
		return true;
	}

	/**
	 * Enables or disables the offer wall
	 * @param enabled
	 */
	public void setEnableOfferWall(boolean enabled) {
		MetaOfferProvider.getInstance().setEnabled(enabled);
	}
	
	/**
	 * Returns true if a call is ongoing
	 */
	public boolean isCallRunning(){
		return C2CallServiceMediator.getInstance().isCallEnabled();
	}
	
	public SCCallStatus getCallStatus(){
		return ServiceAccessors.getCallData().getStatus();
	}
	
	public String getInterlocutor(){
		return ServiceAccessors.getCallData().getInterlocutor();
	}
	
	public SCFriendGroup getFriendGroup(String username){
		return ContactExtra.createFriendGroup(username);
	}
	
	public boolean isFriendGroup(String strId){
		if(StringExtra2.isEmpty(strId)) 
			return false;
		
		try {
			SCFriendData frd = SCFriendData.dao().queryForId(strId);
			if(frd != null){
				if(frd.getManager().isGroup()) 
					return true;
			}
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean uploadFile(String to, String path, AwsBucket bucket, IDownloadListener progresslistener, boolean bEncrypt){
		return SCRichMessagingManager.instance().uploadFile(to, path, bucket, progresslistener, bEncrypt);
	}
	
	public boolean uploadUserImage(String path) throws FileNotFoundException {
		boolean bResult = false;
		if(isOnline()){
			File f = new File(path);
			if(f == null || f.exists() == false || f.isFile() == false) { throw new FileNotFoundException(path + " does not exist");}
			try{
				final SCCoreFacade core = SCCoreFacade.instance();
				
				SCProfile profile = core.getProfile();
				
				String filename = profile.getId() + ".jpg";
				String url = "userimage://" + filename;
				boolean bEncrypt = false;
				boolean bAsync = true;
				bResult =SCRichMessagingManager.instance().uploadUserImage(filename, path, bAsync, bEncrypt);
				if(bResult){
					profile.setLargeImage(url);
					instance().updateProfile(profile);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return bResult;
	}

	public void setDefaultCountryCode(String countryCode){
		PhoneNumberConverter.getDefaultInstance().setCountryCode(countryCode);
	}
	
	public String getDefaultCountryCode(){
		return PhoneNumberConverter.getDefaultInstance().getCountryCode();
	}
	
	public String convertToE164(String phone, String countryCode){
		if(StringExtra2.isEmpty(countryCode))
			countryCode = getDefaultCountryCode();
		
		PhoneNumberConverter pc = new PhoneNumberConverter(NumberFormat2.E164, countryCode);
		return pc.formatNumberWithOptions(phone, true, true);
		
	}
	
	public String convertToE164(String phone){
		return convertToE164(phone, getDefaultCountryCode());
	}

	/**
	 * Removes a friend from the current user's friends.
	 * 
	 * @param username - 
	 * 		The user to remove from friendlist 
	 * 
	 * @return boolean flag - true if successful
	 */	
	public boolean deleteFriend(String username){
		return C2CallServiceMediator.getInstance().removeFriend(username);
	}

	/**
	 * Deletes a group
	 * 
	 * @param groupid
	 * 
	 * @return boolean flag - true if successful
	 */	
	public boolean deleteGroup(String groupid) {
		return C2CallServiceMediator.getInstance().deleteGroup(groupid);
	}
	
	public boolean sendDTMF(SCDtmfButtonType dtmfType){
		return C2CallServiceMediator.getInstance().sendDTMF(dtmfType.value());
	}

	public boolean isAutoLoginPossible(){
		return C2CallServiceManager.getInstance().hasStoredCredentials();
	}
	
	public int autoLoginIfPossible(Context context, boolean forceReconnect){
		return autoLoginIfPossible(context, forceReconnect, true);
	}
	
    public int autoLoginIfPossible(final Context context, boolean forceReconnect, boolean forceInvalidate){
    	
    	if(forceInvalidate || !isOnline()){
    		invalidateSession();
    	}
		    	
		return C2CallServiceManager.getInstance().autoLoginIfPossible(context, !forceReconnect, true);
    }

    public boolean refreshAffiliateData(){
    	return AffiliateManager.instance().refresh();
    }
    
	public void addServiceConnectionListener(IServiceListener l){
		C2CallServiceMediator.getInstance().addConnectionListener(l);
	}
	
	public boolean removeServiceConnectionListener(IServiceListener l){
		return C2CallServiceMediator.getInstance().removeConnectionListener(l);
	}
	
	public SCCountry getDefaultCountry(Context ctx){
		return DeviceInfo.getSCCountry(ctx, null);
	}
	
	/**
	 * 
	 * @param ctx
	 * @param iccCode 
	 * @return the country for the code
	 */
	public SCCountry getCountry(Context ctx, int iccCode){
		return CountryRegistry.getInstance().getCountryByCode(ctx, iccCode);
	}
	
	/**
	 * Retrieves the country for an ISO2 code.
	 * @param ctx
	 * @param iso2Code
	 * @return the country for the code
	 */
	public SCCountry getCountry(Context ctx, String iso2Code){
		return PhoneNumberLocator.getInstance().extractCountry(ctx, iso2Code, null);
	}
	/**
	 * Returns the set of credentials stored for a user that was
	 * registered with a phone number before.
	 * @param context - the context
	 * @param number - the phone number 
	 * @return a {@link SCCredentials} object
	 */
	public SCCredentials getNumberRegCredentials(Context context, String number){
		return GlobalPrefs.getNumberRegCredentials(context, number);
	}
	
	public String createGroupLink(String gid){
		return C2CallServiceMediator.getInstance().createGroupLink(gid);
	}
	
	public void subscribe(Object subscriber){
		EventBus.getDefault().register(subscriber, 0);
	}
	
	public void subscribe(Object subscriber, int priority){
		EventBus.getDefault().register(subscriber, priority);
	}
	
	public void unsubscribe(Object subscriber){
		EventBus.getDefault().unregister(subscriber);
	}
	
	public <T> T getStickyEvent(Class<T> cls){
		return EventBus.getDefault().getStickyEvent(cls);
	}
	
	public void postEvent(Object obj, boolean bSticky){
		if(obj.getClass().getPackage() == SCBaseEvent.class.getPackage()) throw new IllegalArgumentException(String.format(
					"Posting of internal events is not allowed. evt: %s, evt package: %s", obj, obj.getClass().getPackage()));
		if(bSticky){
			EventBus.getDefault().postSticky(obj);
		}else{
			EventBus.getDefault().post(obj);
		}
		
	}
	
	public static boolean isOnline(){
		boolean bOnlineStatus = ConnectionGuard.getInstance().isOnline();
		boolean bOnlineSip = isSipConnectionActive();
		boolean bInitialized = C2CallServiceMediator.getInstance().isInitialized();
		boolean bLoggedIn = C2CallServiceMediator.getInstance().isLoggedIn();
		boolean bSessionValid = C2CallSessionHandler.instance().isSessionValid();
			
		Ln.d("fc_tmp", "SCCoreFacade.isOnline() - isStatusOnline: %b, isSipOnline: %b, isServiceInitialized: %b, wasLoginSuccessful: %b, isSessionValid: %b",
				bOnlineStatus, bOnlineSip, bInitialized, bLoggedIn, bSessionValid);
		
		return bOnlineStatus && bInitialized && bSessionValid && bOnlineSip;
	}	
	
	public static boolean isSipConnectionActive(){
		final SimpleLock lock = new SimpleLock(true);
		final Out<Boolean> out = new Out<Boolean>(false);
		
		Thread t = new Thread(){

			@Override
			public void run() {
				try{
					out.value = C2CallServiceMediator.getInstance().registerWithDefaultInterval();
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					lock.setValue(false);
				}
			}
			
		};
		t.start();
		boolean isFinished = lock.waitUntilFalse(1000 * 10);
		
		return isFinished ? out.value : false;
	}
	
	public static void enableStartStopServices(boolean enabled){
		SCVisibilityManager.instance().enableStartStopServices(enabled);
	}
	
	
	public static SCFriendData getFriendByEmail(String email){
		SCFriendData fd = null;
		
		try {
			List<SCFriendData> fdList = SCFriendData.dao().queryForEq("email", email);
			if(fdList != null && fdList.isEmpty() == false)
				fd = fdList.get(0);
			return fd;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		
	}

	/**
	 * Returns the auto login email stored on this device
	 */
	public String getEmailForAutoLogin() {
		return GlobalPrefs.getInstance().getString("sc_login_email", "");	
	}

	/**
	 * Returns the auto login password stored on this device
	 */
	public String getPasswordForAutoLogin() {
		return GlobalPrefs.getInstance().getString("sc_login_password", "");	
	}
	
	/**
	 * Returns the auto login credentials stored on this device, or null if either is empty
	 */
	public SCCredentials getAutoLoginCredentials() {
		String email = getEmailForAutoLogin();
		String pwd = getPasswordForAutoLogin();
		
		if(StringExtra2.isAnyEmpty(email, new String[]{pwd}))
			return null;
		
		return new SCCredentials(email, pwd);
	}	
	
	/**
	 * Registers a voucher to the currently logged in account.<br>
	 * Returns true if the request for the specified voucherid was successful.
	 */
	public boolean redeemVoucher(String voucherId){
		boolean bSuccess = false;
		try{
			bSuccess = C2CallServiceMediator.getInstance().redeemVoucher(voucherId);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return bSuccess;
	}
	
	public String getSessonKey(){
		return C2CallSessionHandler.instance().getSessionKey();
	}
	
	public String getBrainTreeToken(){
		String token = null;
		try{
			token = C2CallServiceMediator.getInstance().getBrainTreeToken();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return token;
	}
	
	public boolean addBrainTreeCredit(int aAmount, SCCurrency aCurrency, String aPayMethodNonce) {
		boolean bSuccess = false;
		try{
			bSuccess = C2CallServiceMediator.getInstance().addBrainTreeCredit(aAmount, aCurrency, aPayMethodNonce, "Android");
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return bSuccess;
	}
	
	public SCCredit getCredit(){
		
		SCCredit credit = null;
		try{
			credit = ServiceAccessors.getCreditsData().getData();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		return credit;
	}
	
	/**
	 * Deletes the messages with the specified ids from the local device.
	 * @param ids - A list of SCMessageData ids.
	 * @return the result of the delete handler.
	 */
	public int deleteMessages(List<String> ids){
		return BoardDeleteHandler.instance().deleteMessages(ids);
	}
	
	/**
	 * Deletes the calls with the specified ids from the local device.
	 * @param ids - A list of SCCallData ids.
	 * @return the result of the delete handler.
	 */
	public int deleteCalls(List<String> ids){
		return BoardDeleteHandler.instance().deleteCalls(ids);
	}
	
	/**
	 * Retrieves the user information of any other user (also not in your contact list).
	 * @param userid - the userid for which information is requested.
	 * @return An SCFriendData object, or null on error.
	 */
	public SCFriendData getUserInfo(String userid){
		SCFriendData sd = null;
		try{
			String xml = C2CallServiceMediator.getInstance().getUserInfo(userid, null);
			sd = XmlSerializer.fromXml(SCFriendData.class, xml);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return sd;
	}
	
	public void setAdvertisingIdProvider(IAdvertisingIdProvider provider){
		C2CallSdk.instance().setAdvertisingIdProvider(provider);
	}

	
	/**
	 * Joins the specified group.
	 * @return the result code of the request
	 */
	public int joinGroup(String groupName){
		return C2CallServiceMediator.getInstance().joinGroup(groupName);
	}
	
	/**
	 * Attempts to recall a sent message.
	 * @param msgId - the message id
	 * @param messageDate 
	 * @return the result code of the request
	 */
	public int recallMessage(String msgId, String messageDate){
		return C2CallServiceMediator.getInstance().recallMessage(msgId, messageDate);
	}
	
	/**
	 * Returns the e-mail registered for the specified phone number.
	 * @param phone
	 * @return the e-mail or null
	 */
	public String getEmailOfPhoneNumber(String phone){
		return C2CallServiceMediator.getInstance().getEmailOfPhoneNumber(phone);
	}
	
	/**
	 * Returns true if C2Call is in foreground.
	 */
	public boolean isVisible(){
		return VisibilityObserver.getInstance().isInForeground();
	}
	
	/**
	 * Should be called if the app should go to background (but not necessarily exit).<br> 
	 * Returns true if the request could be sent successfully. 
	 */
	public boolean suspendToPush() {
		return C2CallServiceMediator.getInstance().register(1, true);
	}

	/**
	 * Connects C2call to Sip-servers.<br>
	 * Returns false if an error occurred during the wakeup procedure.
	 * @param context
	 * @param force - connect even if already online
	 * @param keepAwake - acquire a full wake lock
	 * @param timeout - the wake lock timeout
	 * @return
	 */
	public boolean wakeupAndConnect(final Context context, boolean force, boolean keepAwake, int timeout){
		Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()...");
		boolean ok = false;
		try{
			_connectionLock.setValue(true);
			if(!force && isOnline()){
				if(keepAwake){
					WakeLockManager.getInstance().acquireFullWakeLock(timeout);
				}
				ok = true;
				Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()... already online and connected -> return true");
			}else{
				WakeLockManager.getInstance().releaseWifiLock();
				WakeLockManager.getInstance().acquirePartialWakeLock(timeout);
				if(keepAwake){
					WakeLockManager.getInstance().acquireFullWakeLock(timeout);
				}
				ok = true;
				
				if(NetworkUtils.isNetworkConnected(context)){
					Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect() - device is connected -> request SIP registration...");
					EventBus.getDefault().post(new SCRequestSipRegisterEvent(SCEventSource.GCM));
				}
				Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect(), wait for connection...");
				waitForConnection(context);
				Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()... - done.");
			} 
		}catch(Exception ex){
			ex.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	private boolean waitForConnection(final Context context){
		boolean waitSuccess = true;
		
		boolean connected = NetworkUtils.isNetworkConnected(context);
		
		Ln.d("fc_tmp", "SCCoreFacade.waitForConnection() - isConnected: %s", connected);
		
		if(!connected){
			Ln.d("fc_tmp", "SCCoreFacade.waitForConnection() - wait...");
			waitSuccess = _connectionLock.waitUntilFalse(1000 * 120);
			Ln.d("fc_tmp", "SCCoreFacade.waitForConnection() - wait... - done. success: %b", waitSuccess);
		}else{
			notifyConnection();
		}
		return waitSuccess;
	}
	
	private synchronized void notifyConnection(){
		_connectionLock.setValue(false);
	}

	/**
	 * Clears the connection flag set by wakeupAndConnect, which ends the wait in waitForConnection
	 * once a new network comes up.
	 */
	@SCEventCallback
	private void onEvent(SCNewNetworkConnectedEvent evt){
		notifyConnection();
	}
	
	
	private boolean wakeupAndConnect_old(Context context, boolean force, boolean keepAwake, int timeout){
		Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()...");
		boolean ok = true;
		try{
			
			if(!force && isOnline()){
				if(keepAwake){
					WakeLockManager.getInstance().acquireFullWakeLock(timeout);
				}
				Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()... already online and connected -> return true");
				return true;
			}else{
				WakeLockManager.getInstance().releaseWifiLock();
				WakeLockManager.getInstance().acquirePartialWakeLock(timeout);
				Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect() - waitForWifi...");
				boolean isWifiConnected = NetworkUtils.ensureWifiConnected(context);
				boolean isMobileActive = NetworkUtils.isMobileNetworkAvailable(context);
				Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect() - waitForWifi... - success: %b, isMobileNetworkAvailable: %b", isWifiConnected, isMobileActive);
				
				if(!isWifiConnected && !isMobileActive){
					Ln.w("fc_tmp", "* * * WarningSCCoreFacade.wakeupAndConnect() -> no network available");
					return false;
				}
				
				Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect() - clean up the old SipHandler()");
				SipMediator.destroySipHandler();
				// Now start the service...
				Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect() - starting C2Call Service");
				C2CallServiceManager.getInstance().start();

				// Make sure the old session is invalidated
				C2CallSessionHandler.instance().invalidateSession();
				
				Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect() - auto login if possible...");
				int success = C2CallServiceManager.getInstance().autoLoginIfPossible(context, true, true);
				Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect() - auto login if possible... - done. (%d)", success);
				if(success != 0){
					return false;
				}
				
				if(keepAwake){
					WakeLockManager.getInstance().acquireFullWakeLock(timeout);
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
			ok = false;
		} finally {
			Ln.d("fc_tmp", "SCCoreFacade.wakeupAndConnect()... - done");
		}
		return ok;
		
	}
	
	public void setDefaultCurrency(SCCurrency currency){
		CurrencyManager.getInstance().setDefaultCurrency(currency);
	}
	
	public SCCurrency getDefaultCurrency(){
		return CurrencyManager.getInstance().getDefaultCurrency();
	}
	
	public String getSmartDialNumber(String number, String senderId, String countryCode){
		return C2CallServiceMediator.getInstance().getSmartDialNumber(number, senderId, countryCode);
	}
	
	public String requestWebCallbackForNumber(String number, String countryCode){
		return C2CallServiceMediator.getInstance().requestWebCallbackForNumber(number, countryCode);
	}
	
	public boolean cancelWebCallback(String id){
		return C2CallServiceMediator.getInstance().cancelWebCallback(id);
	}
	
	public List<String> getCountriesForAccessNumbers(){
		return C2CallServiceMediator.getInstance().getCountriesForAccessNumbers();
	}
	
	public Map getTollfreeAccessNumbers(){
		return C2CallServiceMediator.getInstance().getTollfreeAccessNumbers();
	}
	
	public boolean isTypingEvent(String strUserId){
		return SipMediator.getSipHandler() == null ? false : ((AndroidSipHandler)SipMediator.getSipHandler()).isTypingSent(strUserId);
	}
	
	public int externalNumberVerify(int verifyType, String id, String number, String countryCode, Out<APIResponse> out){
		return C2CallServiceMediator.getInstance().externalNumberVerify(verifyType, id, number, countryCode, out);
	}
	
}
