/*
 * Base class for SDK event listeners. The service delivers each event to the final
 * onEvent(IC2CallEvent.Stub), which checks that it is an SCEvent and switches on its type. Each
 * case hands the event to a private unpacker, which pulls out the fields and calls a public hook
 * that does nothing until a subclass overrides it. Because that entry point is synchronized, hooks
 * of one instance run one at a time under the instance lock. Two fields keep the last called and
 * last ringing contact, which later call events reuse when they carry no contact.
 */
package com.belmevia.sdk.pub.facade;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events.CallEvent;
import com.belmevia.sdk.lib.events.aidl.IC2CallEvent;
import com.belmevia.sdk.pub.c2callclient.events.BoardEvent;
import com.belmevia.sdk.pub.c2callclient.events.CamPreviewSizeChangeEvent;
import com.belmevia.sdk.pub.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.sdk.pub.c2callclient.events.ErrorEvent;
import com.belmevia.sdk.pub.c2callclient.events.FinishedInitializationEvent;
import com.belmevia.sdk.pub.c2callclient.events.FirstVideoFrameReceivedEvent;
import com.belmevia.sdk.pub.c2callclient.events.FriendsEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallStartedEvent;
import com.belmevia.sdk.pub.c2callclient.events.GroupCallTerminatedEvent;
import com.belmevia.sdk.pub.c2callclient.events.IncomingCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.InsertMessageEvent;
import com.belmevia.sdk.pub.c2callclient.events.NewRelationsEvent;
import com.belmevia.sdk.pub.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.sdk.pub.c2callclient.events.PresenceEvent;
import com.belmevia.sdk.pub.c2callclient.events.PushEvent;
import com.belmevia.sdk.pub.c2callclient.events.ReadReportEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.c2callclient.events.SCSipEvent;
import com.belmevia.sdk.pub.c2callclient.events.UserProfileEvent;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.core.ISCEventListener;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.Validate;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class SCEventListenerFacade implements ISCEventListener {

	/**
	 * Set from the latest CallEvent carrying a Contact field; status-only events report against
	 * it. It starts null, so a status seen before any contact is reported with a null contact.
	 */
	private String _lastInvitedContact = null;
	/**
	 * Set from the latest IncomingCallEvent whose UserId is valid; reused by later incoming events
	 * that lack one.
	 */
	private String _lastRingingContact = null;
	

	
	/**
	 * A stub that is not an SCEvent raises IllegalStateException. Other threads calling this wait
	 * while a hook runs, so a slow override delays every later event for this listener.
	 */
	@Override
	public final synchronized void onEvent(IC2CallEvent.Stub eventStub) {
		if(!(eventStub instanceof SCEvent)){
			throw new IllegalStateException("eventStub must be of type " + SCEvent.class.getName() + " but it is: " + eventStub.getClass().getName());
		}
		
		SCEvent event = (SCEvent)eventStub;
		
		Ln.d("fc_tmp", "SCEventListenerFacade.onEvent() - event: %s", event.getEventType());
		
		switch(event.getEventType()){
		case FinishedInitialization:
			// Each case passes a check through Validate.isTrue that the object's class matches its
			// type tag before the cast.
			Validate.isTrue(event instanceof FinishedInitializationEvent);
			onFinishedInitialization();
			break;
		case IncomingCall:
			Validate.isTrue(event instanceof IncomingCallEvent);
			onIncomingCallEvent((IncomingCallEvent)event);
			break;
		case Call:
			Validate.isTrue(event instanceof CallEvent);
			onCallEvent((CallEvent)event);
			break;
		case CreditsUpdate:
			Validate.isTrue(event instanceof CreditsUpdateEvent);
			onCreditEvent((CreditsUpdateEvent)event);
			break;
		case NotifyStatusChanged:
			Validate.isTrue(event instanceof NotifyStatusChangeEvent);
			onNotifyStatusChanged((NotifyStatusChangeEvent)event);
			break;
		case NewRelations:
			Validate.isTrue(event instanceof NewRelationsEvent);
			onNewRelations((NewRelationsEvent)event);
			break;
		case Friends:
			Validate.isTrue(event instanceof FriendsEvent);
			onUpdateFriends((FriendsEvent)event);
			break;
		case GroupCall:
			Validate.isTrue(event instanceof GroupCallEvent);
			onGroupCallEvent((GroupCallEvent)event);
			break;
		case GroupCallStarted:
			Validate.isTrue(event instanceof GroupCallStartedEvent);
			onGroupCallStartedEvent((GroupCallStartedEvent)event);
			break;
		case GroupCallTerminated:
			Validate.isTrue(event instanceof GroupCallTerminatedEvent);
			onGroupCallTerminatedEvent((GroupCallTerminatedEvent)event);
			break;
		case Presence:
			Validate.isTrue(event instanceof PresenceEvent);
			onPresenceUpdate((PresenceEvent)event);
			break;
		case SipEvent:
			Validate.isTrue(event instanceof SCSipEvent);
			onSipEvent((SCSipEvent)event);
			break;
		case FirstVideoFrameReceived:
			Validate.isTrue(event instanceof FirstVideoFrameReceivedEvent);
			onFirstVideoFrameReceivedEvent((FirstVideoFrameReceivedEvent)event);
			break;
		case CamPreviewSizeChanged:
			Validate.isTrue(event instanceof CamPreviewSizeChangeEvent);
			onCamPreviewSizeChanged((CamPreviewSizeChangeEvent)event);
			break;
		case InsertMessage:
			Validate.isTrue(event instanceof InsertMessageEvent);
			onInsertMesage((InsertMessageEvent)event);
			break;
		case PushEvent:
			Validate.isTrue(event instanceof PushEvent);
			onPushEvent((PushEvent)event);
			break;
		case BoardEvent:
			Validate.isTrue(event instanceof BoardEvent);
			onBoardEvent((BoardEvent)event);
			break;
		case ReadReport:
			Validate.isTrue(event instanceof ReadReportEvent);
			onReadReportEvent((ReadReportEvent)event);
			break;
		case UserProfile:
			Validate.isTrue(event instanceof UserProfileEvent);
			onUserProfileEvent((UserProfileEvent)event);
			break;
		case Error:
			Validate.isTrue(event instanceof ErrorEvent);
			onError((ErrorEvent)event);
			break;
			
		// Event types not listed above are ignored without any hook being called.
		default:
			break;
		}
	}
	
	

	private void onUserProfileEvent(UserProfileEvent event) {
		onProfileUpdate(event.getProfile());
	}

	private void onReadReportEvent(ReadReportEvent event) {
		onMessageReadReport(event.getMid(), event.getStatus());
	}

	private void onBoardEvent(BoardEvent event) {
		onUpdateBoard(event.getEvents());
	}

	private void onPushEvent(PushEvent event) {
		onPushMessage(event.getMessage());
	}

	/**
	 * Messages that are null or have no event type are dropped; otherwise the type's direction
	 * picks the incoming or the outgoing hook.
	 */
	private void onInsertMesage(InsertMessageEvent event) {
		if(event.getMessage() != null && event.getMessage().getManager().getEventType() != null){
			if(event.getMessage().getManager().getEventType().isIncoming()){
				onIncomingBoardEvent(event.getMessage(), event.getSource());
			}else{
				onOutgoingBoardEvent(event.getMessage(), event.getSource());
			}
		}
	}

	private void onCamPreviewSizeChanged(CamPreviewSizeChangeEvent event) {
		onCamPreviewSizeChanged(event.getDimension());
	}

	private void onFirstVideoFrameReceivedEvent(FirstVideoFrameReceivedEvent event) {
		onFirstVideoFrameReceived();
	}

	/**
	 * Forwards to the three-argument public onEvent hook, an overload separate from the final stub
	 * dispatcher.
	 */
	private void onSipEvent(SCSipEvent event) {
		onEvent(event.getFrom(), event.getEventName(), event.getMessage());
	}

	/**
	 * A null event reaches no hook.
	 */
	private void onPresenceUpdate(PresenceEvent event) {
		if(event != null){
			onPresenceUpdate(event.getOnlineStatusMap());
		}
	}

	private void onUpdateFriends(FriendsEvent event) {
		if(event != null){
			onUpdateFriends(event.getFriends());
		}
	}

	/**
	 * Only a non-null, non-empty relation set reaches the hook.
	 */
	private void onNewRelations(NewRelationsEvent event) {
		if(event != null && event.getRelations() != null && !event.getRelations().isEmpty()){
			onNewRelations(event.getRelations());
		}
	}

	/**
	 * Only status type 0 with a STATUS detail is handled. "ONLINE" maps to Online and any other
	 * string to Offline, so "AWAY" gives Offline; a missing STATUS calls no hook.
	 */
	private void onNotifyStatusChanged(NotifyStatusChangeEvent event) {
		if(event != null && event.getStatusType() == 0) {
			if(event != null && event.getDetails() != null){
				String status = (String)event.getDetails().get("STATUS");
				if(status != null){
					if(status.equals("ONLINE")){
						onNotifyStatusChanged(SCOnlineStatus.Online);
					} else {
						onNotifyStatusChanged(SCOnlineStatus.Offline);
					}
				}
			}
		}
	}

	private void onCreditEvent(CreditsUpdateEvent event) {
		onCreditChanged(event.getCredits());
	}

	private void onGroupCallEvent(GroupCallEvent event) {
		onGroupCallEvent(event.getData());
	}

	private void onGroupCallStartedEvent(GroupCallStartedEvent event) {
		onGroupCallStarted(event.getGroupid(), event.getSource());
	}

	private void onGroupCallTerminatedEvent(GroupCallTerminatedEvent event) {
		onGroupCallTerminated(event.getGroupid(), event.getSource());
	}

	
	//------------------------------------
	// CallEvent
	//------------------------------------
	private void onCallEvent(CallEvent callEvent) {
		// The contact is stored before the status is read, so one event carrying both reports its
		// own contact.
		if(callEvent.hasField(CallEvent.CallField.Contact)){
			_lastInvitedContact = callEvent.getContact();
		}
		
		// For example, after an event with contact X, a later event with only a status calls
		// onCallStatusChanged(X, status).
		if(callEvent.hasField(CallEvent.CallField.Status)){
			
			onCallStatusChanged(_lastInvitedContact, callEvent.getStatus());
		}
		
	}
	
	
	/**
	 * An event that marks HungUp only updates the stored contact. Any other event reports the
	 * stored ringing contact with status Ringing and the event's video flag.
	 */
	private void onIncomingCallEvent(IncomingCallEvent event) {
		if(event.isValid(IncomingCallEvent.ValidContent.UserId)){
			_lastRingingContact = event.getUserid();
		}
		
		if(!event.isValid(IncomingCallEvent.ValidContent.HungUp)){			
			onIncomingCall(_lastRingingContact, event.getTo(), SCCallStatus.Ringing, event.useVideo());	
		}				
	}
	
	
	
	//------------------------------------
	// Events to override in derived classes.
	//------------------------------------
	public void onProfileUpdate(SCProfile profile){
		
	}
	
	/**
	 * The public hooks from here on are empty; a subclass overrides only those it needs, and none
	 * of them has to call super.
	 */
	public void onFinishedInitialization(){
		
	}
	
	public void onMessageReadReport(String requestId, int status){
		
	}
	
	public void onGroupCallEvent(final SCGroupCall data){
		
	}	
	
	public void onGroupCallStarted(String channelid, SCEventSource source) {
		
	}	
	public void onGroupCallTerminated(String channelid, SCEventSource source) {
		
	}	
	
	public void onNewRelations(final Set<String> relations){
		
	}
	
	public void onCreditChanged(final SCCredit credit){
		
	}
	
	/**
	 * contact is the last ringing user id and ownDid the event's "to" value; this class passes
	 * only Ringing as status.
	 */
	public void onIncomingCall(final String contact, final String ownDid, final SCCallStatus status, boolean video){
		
	}

	/**
	 * contact may be null if no call event has carried a contact yet.
	 */
	public void onCallStatusChanged(final String contact, final SCCallStatus status){
		
	}
	
	/**
	 * Receives only Online or Offline, derived from the STATUS detail.
	 */
	public void onNotifyStatusChanged(SCOnlineStatus status){
		
	}
	
	public void onUpdateFriends(final List<SCFriendData> friendData){
		
	}
	
	public void onUpdateBoard(final List<SCBoardEventData> boardEventData){
		
	}
	
	public void onPresenceUpdate(final Map<String, SCOnlineStatus> data){
		
	}

	
	/**
	 * Received an Error event.
	 */
	public void onError(final ErrorEvent event){
		
	}
	
	/**
	 * Received a SIP Notification
	 */
	
	public void onEvent(String contact, String event, String data) {
		
	}
	
	public void onFirstVideoFrameReceived(){
		
	}
	
	public void onCamPreviewSizeChanged(Dimension dim){
		
	}
	
	/**
	 * Called for inserted messages whose event type reports incoming; source comes from the insert
	 * event.
	 */
	public void onIncomingBoardEvent(final SCBoardEventData event, final SCEventSource source){
		
	}
	
	/**
	 * The outgoing counterpart, called when the type is not incoming.
	 */
	public void onOutgoingBoardEvent(SCBoardEventData event, final SCEventSource source){
		
	}
	
	public void onPushMessage(final SCPushMessage message){
		
	}
}
