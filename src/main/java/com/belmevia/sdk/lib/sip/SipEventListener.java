/*
 * Receives callbacks from the SIP handler and turns them into SDK events, mostly fired through a
 * private SipMediator to the dispatchers added with setDispatcher. Typing events and message
 * responses are posted to the EventBus instead. The constructor subscribes the instance to core
 * facade events, so a new network or a register request reinitializes the handler. If no handler
 * exists yet, it first logs in with the stored credentials and then creates one. Incoming messages
 * are written to the board through the mediator before any message events fire.
 */
package com.belmevia.sdk.lib.sip;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.SipListener;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.core.management.affiliate.data.AppUse;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events.CallEvent;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallStartedEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallTerminatedEvent;
import com.belmevia.sdk.pub.c2callclient.events.IncomingCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.MessageInEvent;
import com.belmevia.sdk.pub.c2callclient.events.ReadReportEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.c2callclient.events.SCSipEvent;
import com.belmevia.sdk.pub.common.SCBoardEventType;
import com.belmevia.sdk.pub.common.SCCallInData;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCMessageActionType;
import com.belmevia.sdk.pub.core.C2callConfig;
import com.belmevia.sdk.pub.core.SCMessageStatusHandler;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCMessageResponseEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNewNetworkConnectedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCRequestSipRegisterEvent;
import com.belmevia.sdk.pub.eventbus.events.SCTypingEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.services.c2callservice.C2CallEventDispatcher;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.util.LinkedList;
import java.util.Properties;

public class SipEventListener implements SipListener {
	/**
	 * Holds the SIP handler and the listener list. Every fireEvent here goes through it.
	 */
	private final SipMediator mediator = new SipMediator();

	// member variables
	protected String lastUsername = "";
	protected String lastPassword = "";
	long lastStatusTime = 0;
	/**
	 * Set to the current time in milliseconds whenever hungUp passes the VoIP feature check.
	 */
	long hangUpTime = 0;

	/*
	 * ------------------------------------------------------------------------------
	 * Construction
	 * ------------------------------------------------------------------------------
	 */
	public SipEventListener() {
		// Subscribing here means the @SCEventCallback methods below receive events as soon as the
		// instance exists.
		SCCoreFacade.instance().subscribe(this);
	}

	/*
	 * ------------------------------------------------------------------------------
	 * Accessors
	 * ------------------------------------------------------------------------------
	 */
	public SipMediator getController() {
		return mediator;
	}

	/*
	 * ------------------------------------------------------------------------------
	 * SCEvents
	 * ------------------------------------------------------------------------------
	 */
	@SCEventCallback(isSticky=false)
	protected void onEvent(SCNewNetworkConnectedEvent evt){
		Ln.d("fc_tmp", "AndroidSipListener.onEvent() - evt: %s", evt);
		// The cast requires the handler to be an AndroidSipHandler. Any other SipHandler type
		// throws ClassCastException here.
		if(mediator.getSipHandler() != null){
			((AndroidSipHandler)mediator.getSipHandler()).reinitialize();
		}
	}

	@SCEventCallback(isSticky=false)
	protected void onEvent(SCRequestSipRegisterEvent evt){
		Ln.d("fc_tmp", "AndroidSipListener.onEvent() - evt: %s, sipHandler: %s", evt, mediator.getSipHandler());
		if(mediator.getSipHandler() != null){
			((AndroidSipHandler)mediator.getSipHandler()).reinitialize();
		}
		else{
			Ln.d("fc_tmp", "AndroidSipListener.onEvent() - sipHandler is null -> try to re-initialize with last credentials...");
			Ln.d("fc_tmp", "AndroidSipListener.onEvent() - update affiliate data...");
			// The affiliate refresh runs as an argument to the log call, so it runs even when
			// debug output is off.
			Ln.d("fc_tmp", "AndroidSipListener.onEvent() - update affiliate data... - done. success: %b", AffiliateManager.instance().refresh());

			int rc = mediator.loginWithLastCredentials();
			Ln.d("fc_tmp", "AndroidSipListener.onEvent() - initWithLastCredentials result: %d", rc);
			// 0 means the login succeeded
			if(rc != 0){
				Ln.w("fc_tmp", "AndroidSipListener.onEvent() - login failed -> unable to initialize SipHandler");
			}
			else{
				// The handler is created only after a successful login, with this listener
				// attached to it.
				mediator.initSipHandler(true, this);
				Ln.d("fc_tmp", "AndroidSipListener.onEvent() - sipHandler is null -> try to re-initialize with last credentials... done.");
			}
		}
	}


	/*
	 * ------------------------------------------------------------------------------ 
	 * SipHandlerListener
	 * ------------------------------------------------------------------------------
	 */
	@Override
	public void ring(SipHandler sipHandler, String callId,
			SipHandler.Line currentLine, String from, String to){
		Ln.x("fc_tmp", "**********ring************** callid: %s, from: %s; video: %b", callId, from, currentLine.isIncomingVideoCall());
		// Resets the status of any earlier incoming-call data to None before the new call is
		// announced.
		if(ServiceAccessors.getIncomingCallData() != null){
			SCCallInData data = ServiceAccessors.getIncomingCallData().getData();

			if(data != null){
				data.setStatus(SCCallStatus.None);
			}
		}

		// Callers whose id is a phone number are always announced. Other callers are announced
		// only when the VoIP feature check passes. The IncomingCallEvent is fired before the
		// CallEvent.
		if(StringExtra2.isPhoneNumber(from) || AffiliateManager.instance().ensureFeature(AppUse.USE_VOIPCALL) ){

			IncomingCallEvent iceEvt = new IncomingCallEvent(System.currentTimeMillis(), callId, from, SCEventSource.SIP);
			iceEvt.setTo(to);
			iceEvt.setUseVideo(currentLine.isIncomingVideoCall());
			mediator.fireEvent(iceEvt);
			mediator.fireEvent(CallEvent.fromContact(from, SCEventSource.SIP));
		}
	}

	@Override
	public void statusMessage(SipHandler sipHandler, String data) {
	}

	@Override
	public void hungUp(SipHandler sipHandler, SipHandler.Line currentLine, boolean isPending) {
		if(AffiliateManager.instance().ensureFeature(AppUse.USE_VOIPCALL) ){
			SipLogger.debug("hungup()");
			
			hangUpTime = System.currentTimeMillis();
			// Audio on the line is shut down before listeners hear of the hang-up. The Hungup
			// CallEvent is fired before the IncomingCallEvent.
			currentLine.shutdownAudio();
			
			mediator.fireEvent(new CallEvent(SCCallStatus.Hungup, SCEventSource.SIP));
			
			mediator.fireEvent(new IncomingCallEvent(true, isPending, SCEventSource.SIP));
		}
	}

	@Override
	public void connected(SipHandler sipHandler,
			SipHandler.Line currentLine, boolean isPending)
	{
		Ln.d("fc_tmp", "**********connected************** - isGroupCallFull: %b", isPending);
		CallEvent evt = new CallEvent(SCCallStatus.Connected, SCEventSource.SIP);
		evt.setPending(isPending);
		mediator.fireEvent(evt);
	}

	@Override
	public void connectionFailed(SipHandler sipHandler,
			SipHandler.Line currentLine, final int scode)
	{
		Ln.d("fc_tmp", "**********connectionFailed: %d", scode);
		SCCallStatus status = SCCallStatus.None;
		// Both 486 and 600 map to Busy. Any code with no case, for example 404 or 500, maps to
		// Error, so None is never fired here.
		switch(scode){
		case 600: 
		case 486: status = SCCallStatus.Busy; break;
		case 480: status = SCCallStatus.TemporaryUnavailable; break;
		case 402: status = SCCallStatus.PaymentRequered; break;
		case 603: status = SCCallStatus.Decline; break;
		default: status = SCCallStatus.Error; break;
		}
		CallEvent evt = new CallEvent(status, SCEventSource.SIP);
		mediator.fireEvent(evt);
	}

	@Override
	public void ringing(SipHandler sipHandler) {
		Ln.d("fc_tmp", "**********ringing**************");
		CallEvent evt = new CallEvent(SCCallStatus.Ringing, SCEventSource.SIP);
		evt.setDuration(0);
		mediator.fireEvent(evt);
	}

	@Override
	public void presence(LinkedList<String> buddies) {
		Ln.d("fc_mediator", "Presence - size: %d", buddies.size());
		mediator.updatePresence(buddies);
	}

	@Override
	public void notifyStatusChange(int status, Properties header) {

		Ln.d("fc_onlinestatus", "notifyStatusChange()");
	}

	public void setDispatcher(C2CallEventDispatcher dispatcher) {
		mediator.addEventListener(dispatcher);
	}

	public void stopDispatching() {
		mediator.removeAllEventListeners();
	}

	


	/*
	 * ------------------------------------------------------------------------------ 
	 * AbstractSipEvents
	 * ------------------------------------------------------------------------------ 
	 */

	@Override
	public void readreport(String msgID, int roff) {
		// The offset is stored in the status handler before the event fires, so listeners that
		// read the handler already see it.
		Ln.d("fc_tmp","*--------> readreport(): %s / %d\n", msgID, roff);
		SCMessageStatusHandler.instance().put(msgID, roff);				
		mediator.fireEvent(new ReadReportEvent(msgID, roff));		
	}
	
	@Override
	public void typing(String userId) {
		Ln.d("fc_tmp", "AndroidSipListener.typing() - userid: %s", userId);
		// Typing events are posted only when this config flag is set. Otherwise they are dropped
		// with a warning.
		if(C2callConfig.getBool(R.string.sc_enable_typing_events)){
			EventBus.getDefault().post(new SCTypingEvent(userId));
		}
		else{
			Ln.w("fc_tmp", "* * * Warning: AndroidSipListener.typing() - typing events disabled by R.string.sc_enable_typing_events");
		}
	}

	@Override
	public void messageResponse(SipHandler sipHandler,String msgID, int scCode, String data) {
		Ln.d("fc_tmp","*---------> messageResponse(): %s / %d", msgID, scCode);
		// message status codes: 2 sent, 3 error, 5 no credit, 6 not reached
		int status = 3;
		// A 500 response matches no case and keeps status 3. The posted event carries the raw
		// scCode, not this mapped status.
		switch(scCode){
		case 200: status = 2; break;
		case 404: status = 6; break;
		case 402: status = 5; break;
		}
		SCMessageStatusHandler.instance().put(msgID, status);				
		EventBus.getDefault().post(new SCMessageResponseEvent(scCode, msgID, data));
	}

	@Override
	public void message(SipHandler sipHandler,
			String from, String fromTel, String fromID,
			String fromName, String msg, String msgID, String rmKey,
			String actionType, String pushType)
	{
		// Whether the sender is a friend group decides the group-call handling below.
		boolean isFriend = SCCoreFacade.instance().isFriendGroup(from);
		boolean isGroupFlag = false;
		int isGroupValue = 0;
		
		// A missing or non-numeric pushType leaves isGroupValue at 0 and isGroupFlag false.
		if(StringExtra2.isNumeric(pushType)){
			isGroupValue = Integer.parseInt(pushType);
			isGroupFlag =  isGroupValue == 1? true : false;			
		}
		
		// A group message from a friend group with no action is treated as a group-call start.
		if(StringExtra2.isEmpty(actionType) && isGroupFlag && isFriend){
			actionType = SCMessageActionType.GCStartCall.toString();
		}

		Ln.d("fc_mediator", "AndroidSipListener.message() -- %s - %s - %s - %s / %s, pushtype: %s (%d), isGroup: %b", 
				msgID, from, fromName, msg, rmKey, pushType, isGroupValue, isFriend);

		// A missing fromID falls back to the sender id, so board entries and events always carry
		// an id.
		if(StringExtra2.isEmpty(fromID)){
			fromID = from;
		}

		long ts = System.currentTimeMillis();
		// A message with a rich media key becomes two board entries: the key under msgID and the text
		// under msgID + "#1", one millisecond later so the text sorts after the image. For
		// example, id "m7" gives "m7" and "m7#1".
		if(!StringExtra2.isEmpty(rmKey)){
			mediator.insertMessage(msgID, from, fromTel, fromID, fromName, rmKey, SCBoardEventType.MessageIn, actionType, ts);					
			mediator.insertMessage(msgID + "#1", from, fromTel, fromID, fromName, msg, SCBoardEventType.MessageIn, actionType, ts + 1);
		}
		else{
			mediator.insertMessage(msgID, from, fromTel, fromID, fromName, msg, SCBoardEventType.MessageIn, actionType, ts);								
		}

		try{

			// The try block keeps a failure in the group-call notification from blocking the
			// MessageInEvent that follows.
			if(!StringExtra2.isAnyEmpty(from, pushType, msgID)){

				// This needs pushType to be exactly "1"; a value such as "01" sets isGroupFlag
				// above but does not start a group-call notification.
				if("1".equals(pushType) && isFriend){
					// The group-call data decides from the msgID whether this message should raise
					// a GroupCallStartedEvent.
					boolean doNotify = ServiceAccessors.getGroupCallData().shouldNotifyGroupCall(msgID);
					Ln.d("fc_mediator", "AndroidSipListener.message() -- group call started - doNotify: %b", doNotify);

					if(doNotify){
						mediator.fireEvent(new GroupCallStartedEvent(from, fromID, SCEventSource.SIP));
					}
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		// Fired for every incoming message, after the board insert and any group-call event. It
		// carries the numeric pushType, or 0 if pushType was not numeric.
		mediator.fireEvent(new MessageInEvent(from, fromID, msg, isGroupValue, SCEventSource.SIP));
	}


	@Override
	public void groupCall(String sipFrom, String users, LinkedList<String> members, boolean useVideo) {
		Ln.d("fc_mediator","GroupCall: id: %s, isVideo: %b, members: %d", users, useVideo, members.size());
		final SCGroupCall gc = new SCGroupCall(users, members, useVideo);

		// An empty member list first fires a terminated event for the group id. The GroupCallEvent
		// below is still fired with the empty list.
		if(members.isEmpty()){
			mediator.fireEvent(new GroupCallTerminatedEvent(users, SCEventSource.SIP));
		}

		mediator.fireEvent(new GroupCallEvent(gc, SCEventSource.SIP));
	}

	@Override
	public void onEvent(int code, String string) {
		try{
			Ln.d("fc_mediator", "AndroidSipListener.onEvent() - %d / %s", code, string);

			// Only code 100 gets extra logging and an analytics event. Every code, including 100,
			// then reaches the reconnect check.
			switch(code){
			// 100: buddy failure caused by packet fragmentation
			case 100:
				Ln.e("fc_onlinestatus", "* * * Warning: Offline by packet fragmentation!");
				Flurry.onEvent(FlurryEventType.OfflineByPacketFragmentation);
				break;
			}

			// Reconnecting is skipped while a call is enabled, so a running call is not dropped.
			if(!C2CallServiceMediator.getInstance().isCallEnabled())
				C2CallServiceMediator.getInstance().reconnect(true);
			else
				Ln.w("fc_onlinestatus", "* * * Warning: Running call recognized -> don't reconnect now!");
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onSCEvent(String eventType, String eventName, String data) {
		try{
			// Exceptions from dispatch are printed and swallowed, so they never reach the SIP
			// handler that made this callback.
			mediator.fireEvent(new SCSipEvent(eventType, eventName, data));
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
