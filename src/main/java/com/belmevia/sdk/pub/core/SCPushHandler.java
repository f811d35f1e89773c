/*
 * Handles push messages for the SDK. Chat and call-me pushes are queued for notification and
 * turned into board events for the service mediator's event handler; group call-me pushes may also
 * dispatch a group-call-started event. Incoming-call pushes are throttled, their uid is cached,
 * and the device is woken and brought online. Credit system pushes refresh the user's credit when
 * online. wakeupAndConnect sets a shared boolean lock to true, and waitForConnection blocks on it
 * until a network-connected event or an already-connected check sets it false, or two minutes
 * pass.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;
import com.belmevia.sdk.lib.provider.connectivity.ConnectivityProvider;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.runtime.ConnectionGuard;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.util.common.WakeupManager;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallStartedEvent;
import com.belmevia.sdk.pub.c2callclient.events.InsertMessageEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCConnectivityStatus;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.datamanager.SCBoardEventManager;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.util.SimpleLock;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.gcm.NotificationQueue;
import com.belmevia.sdk.thirdparty.gcm.PushUidCache;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SCPushHandler implements IPushHandler{
	public static final int MESSAGE_TYPE_CHAT = 0;
	public static final int MESSAGE_TYPE_CALL_ME = 1;
	public static final int MESSAGE_TYPE_INCOMING_CALL = 2;


	public static final int PUSH_TYPE_ALERT = 0;
	public static final int PUSH_TYPE_SINFO = 1;
	public static final int PUSH_TYPE_BADGE = 2;
	
	
	/**
	 * Captures the digits between the credit prefix and " Cent", e.g. "FriendCaller Credit : 250
	 * Cent" yields group 1 = "250".
	 */
	private static final Pattern __creditPattern = Pattern.compile("FriendCaller Credit :\\s*(\\d+) Cent");
	private static final Pattern __incomingCallPattern = Pattern.compile("[^ ]* [^ ]* (.*)...");


	/**
	 * True while a wakeupAndConnect call is waiting for a connection; notifyConnection sets it
	 * false, which releases the wait.
	 */
	private SimpleLock _connectionLock = new SimpleLock();
	/**
	 * Time in ms of the last accepted incoming-call push; starting at 0 lets the first push
	 * through.
	 */
	private long _lastIncomingCall = 0;
	
	public SCPushHandler(){
		// Subscribing here lets the annotated onEvent callback receive network-connected events
		// from the facade; unsubscribe stops them.
		subscribe();
	}
	
	public void subscribe(){
		SCCoreFacade.instance().subscribe(this);
	}
	
	public void unsubscribe(){
		SCCoreFacade.instance().unsubscribe(this);
	}
	
	@Override
	public void onTextMessage(Context context, SCPushMessage message) {
		Ln.d("fc_gcm", "SCPushHandler -- onTextMessage() - message: %s", message);

		if (message == null) {
			Ln.d("fc_gcm", "* * * Warning: GCM -- Chat Message - message is null -> igonre");
		} else {
			// Queued before the mediator checks, so the notification is kept even when no event
			// handler is available.
			NotificationQueue.instance().add(message);
			
			if (C2CallServiceMediator.getInstance() == null) {
				Ln.d("fc_gcm", "* * * Error: GCM -- handleAlertChat() - C2CallServiceMediator.instance is null!");
			} else if (C2CallServiceMediator.getInstance().getEventHandler() == null) {
				Ln.d("fc_gcm", "* * * Error: GCM -- handleAlertChat() - C2CallEventListener is null!");
			} else {
				// The board event is wrapped in a non-flagged InsertMessageEvent marked as coming
				// from GCM, along with the message's org value.
				final SCBoardEventData boardEvent = SCBoardEventManager.fromPushMessage(message);
				InsertMessageEvent evt = new InsertMessageEvent(boardEvent, message.getOrg(), SCEventSource.GCM, false);
				C2CallServiceMediator.getInstance().getEventHandler().onEvent(evt);
				
			}
		}
		
	}

	@Override
	public void onCallmeMessage(Context context, SCPushMessage message) {
		Ln.d("fc_gcm", "SCPushHandler -- onCallmeMessage() - message: %s", message);

		if(SCCoreFacade.instance().isFriendGroup(message.getUid())){

			// A group push with no action type is given StartCall, and whether to notify is then
			// decided per message id by the group call data.
			boolean doNotify = false;
			try {
				SCMessageActionType at = message.getActionType();
				if (at == null || at == SCMessageActionType.None) {
					message.setActionType(SCMessageActionType.StartCall);
				}
				doNotify = ServiceAccessors.getGroupCallData().shouldNotifyGroupCall(message.getMid());
				Ln.d("fc_gcm", "SCPushHandler -- onCallmeMessage() - doNotify: %b", doNotify);
				if (doNotify) {
					C2CallServiceMediator.getInstance().dispatchEvent(new GroupCallStartedEvent(message.getUid(), null, message.getSource()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Every call-me message, whether for a group or not, also goes through the chat path.
		onTextMessage(context, message);
	}


	@Override
	public void onIncomingCall(Context context, SCPushMessage message,
			String timestamp) {
		final long cur = System.currentTimeMillis();
		// Drops pushes arriving within 5 s of the last accepted one, e.g. last at 10000 ms, new at
		// 13000 ms (< 15000) is ignored, while 15000 ms is accepted. Ignored pushes do not move
		// the window.
		if(cur < (_lastIncomingCall + 5000)){
			Ln.w("fc_tmp", "* * * Warning: SCPushHandler.onIncomingCall() " +
					"- received multiple call messages in a short period: %dms -> ignore this one", cur - _lastIncomingCall);
			return;
		}
		// Set before the active-call and null checks, so a push rejected by those checks still
		// starts a new 5 s window.
		_lastIncomingCall = System.currentTimeMillis();
		
		try {
			if (ServiceAccessors.getIncomingCallData().isCallActive()) {
				Ln.d("fc_gcm", "SCPushHandler -- handleAlertIncomingCall() - another call is currently active -> ignore");
				return;
			}

			if (message == null || message.getUid() == null) {
				Ln.d("fc_gcm", "SCPushHandler -- handleAlertIncomingCall() - message is null or malformed: %s -> ignore",
						message);
				return;
			}
			
			
			storeMessageUid(message, timestamp);
			
			// connect=true always takes the wake-up path, and dontClose keeps the device awake for
			// 60 s; the call blocks while waiting for a connection.
			wakeupAndConnect(context, true, true, 60000);
			
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the wake lock taken by wakeupAndConnect is released.
			WakeupManager.instance().releaseWakeLock();
		}		
	}


	@Override
	public void onSystemMessage(Context context, SCPushMessage message) {
		// Only SINFO pushes whose text starts with the credit prefix are handled; other system
		// messages are dropped.
		if (isCreditPush(message)) {
			handleCreditPush(context, message);
		}		
	}

	@Override
	public void onRegisteredOnServer(Context context, String regId) {
		
	}

	@Override
	public void onUnregisteredOnServer(Context context, String regId) {
		
	}

	@Override
	public void onForeignMessage(Context context, Intent intent) {
		
	}	
	
	private void storeMessageUid(SCPushMessage msg, String timestamp){
		try{
			PushUidCache.instance().put(msg.getUid(), timestamp);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private boolean isCreditPush(SCPushMessage message){
		return message.getPushType() == PUSH_TYPE_SINFO 
				&& message.getMessage() != null
				&& message.getMessage().startsWith("FriendCaller Credit :");			
	}
	
	private void handleCreditPush(Context context, SCPushMessage message){
		if (message.getMessage() == null) {
			Ln.e("fc_gcm", "SCPushHandler -- Message text is null -> ignore!");
		} else {
			// Online users get a server refresh; offline, the text is only parsed and checked, and
			// nothing is stored.
			if (isOnline()) {
				Ln.d("fc_gcm", "SCPushHandler -- Credit Message - User is online -> refresh credits");
				C2CallServiceMediator.getInstance().refreshUserCredit();
			} else {
				
				Matcher mt = __creditPattern.matcher(message.getMessage());
				// find() matches anywhere in the text, so a prefix followed by a non-numeric
				// amount counts as malformed.
				if (!mt.find()) {
					Ln.e("fc_gcm", "SCPushHandler -- Credit Message is malformed -> ignore! %d", mt.groupCount());
				} else {
					String centStr = mt.group(1);
					try {
						if (StringExtra.isNullOrEmpty(centStr)) {
							Ln.e("fc_gcm", "SCPushHandler -- Credit Message - cent string is null or empty: %s", centStr);
						} else {
							// only validates the number; the value is not used
							Integer.parseInt(centStr);
						}
					} catch (NumberFormatException e) {
						Ln.e("fc_gcm", "SCPushHandler -- Credit Message is malformed - cents: %s", centStr);
						e.printStackTrace();
					}
				}
			}
		}

	}
	
	protected boolean isOnline() {
		ConnectivityProvider cs = ServiceAccessors.getNotifyStatusData();

		// Online means connectivity status Online and a logged-in mediator; any missing provider,
		// status or mediator gives false.
		return (cs != null && cs.getConnectivityStatus() != null && cs.getConnectivityStatus() == SCConnectivityStatus.Online && C2CallServiceMediator.getInstance() != null && C2CallServiceMediator.getInstance().isLoggedIn());

	}	
	
	/**
	 * Returns true only when connect is false and the user is already online; every other path
	 * returns false, even after a successful wait.
	 */
	public boolean wakeupAndConnect(Context context, boolean connect, boolean dontClose, int timeout){
		Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect()...");
		try{
			// The lock is raised first so that a connection event arriving during the steps below
			// still clears it before the wait.
			_connectionLock.setValue(true);
		
			if(!connect && isOnline()){
				if(dontClose){
					WakeupManager.instance().keepAwake(timeout);
				}
				
				Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect()... already online and connected -> return true");
				return true;
			}
			
			WakeupManager.instance().wakeUp();
			WakeupManager.instance().acquireWakeLock(timeout);
			
			if(dontClose){
				WakeupManager.instance().keepAwake(timeout);
			}
			
			// With a network present, a SIP registration is requested over the event bus; the wait
			// then ends when the connected event arrives.
			if (ConnectionGuard.isConnected(context)) {
				Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect() - device is connected -> request SIP registration...");
				EventBus.getDefault().post(new SCRequestSipRegisterEvent(SCEventSource.GCM));
			}

			Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect(), wait for connection...");
			waitForConnection(context);
			Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect()... - done.");
			return false;
			
 		}catch(Exception e){
 			e.printStackTrace();
			return false;
 		}finally{
 			Ln.d("fc_tmp", "SCPushHandler.wakeupAndConnect()... - done");
 		}
	}	
	
	/**
	 * Synchronized, so concurrent callers wait one at a time. When the device is already
	 * connected, the lock is cleared at once and true is returned; otherwise the result comes from
	 * a wait of up to two minutes.
	 */
	private synchronized boolean waitForConnection(Context context){
		boolean ret = false;
		boolean isConnected = ConnectionGuard.isConnected(context);
		
		Ln.d("fc_tmp", "SCPushHandler.waitForConnection() - isConnected: %s", isConnected);
		if(!isConnected ){
			Ln.d("fc_tmp", "SCPushHandler.waitForConnection() - wait...");
			ret = _connectionLock.waitUntilFalse(2 * 60 * 1000);
			Ln.d("fc_tmp", "SCPushHandler.waitForConnection() - wait... - done. success: %b", ret);
		}else{
			ret = true;
			notifyConnection();
		}
		
		return ret;
	}	
	private void notifyConnection(){
		_connectionLock.setValue(false);
	}
	
	
	@SCEventCallback
	private void onEvent(SCNewNetworkConnectedEvent evt){
		Ln.d("fc_tmp", "SCPushHandler.onEvent() - evt: %s", evt);
		notifyConnection();
	}
	
}
