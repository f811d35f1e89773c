/*
 * A single shared implementation of the SDK listener facade that turns each callback into an event
 * object posted on the default EventBus. Profile, credit, call status, online status, friends,
 * board, presence and first-video-frame callbacks are posted sticky, so a subscriber that
 * registers later still receives the latest one. The remaining callbacks are posted as one-off
 * events. A call status of Connected or a termination status also removes the sticky first-frame
 * event.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.sdk.pub.c2callclient.events.ErrorEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCGroupCall;
import com.belmevia.sdk.pub.common.SCOnlineStatus;
import com.belmevia.sdk.pub.common.SCProfile;
import com.belmevia.sdk.pub.common.SCPushMessage;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.eventbus.events.SCBoardUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCamPreviewSizeChangedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCreditUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCCustomEvent;
import com.belmevia.sdk.pub.eventbus.events.SCErrorEvent;
import com.belmevia.sdk.pub.eventbus.events.SCFinishedInitializationEvent;
import com.belmevia.sdk.pub.eventbus.events.SCFirstVideoFrameReceivedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCFriendsUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallStartedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallTerminatedEvent;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingBoardEvent;
import com.belmevia.sdk.pub.eventbus.events.SCIncomingCallEvent;
import com.belmevia.sdk.pub.eventbus.events.SCNewRelationsEvent;
import com.belmevia.sdk.pub.eventbus.events.SCOutgoingBoardEvent;
import com.belmevia.sdk.pub.eventbus.events.SCPresenceEvent;
import com.belmevia.sdk.pub.eventbus.events.SCProfileUpdateEvent;
import com.belmevia.sdk.pub.eventbus.events.SCReadReportEvent;
import com.belmevia.sdk.pub.eventbus.events.SCStatusChangeEvent;
import com.belmevia.sdk.pub.facade.SCEventListenerFacade;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBusForwarder extends SCEventListenerFacade {
	/**
	 * Created eagerly when the class loads, and returned by every getInstance call.
	 */
	private static EventBusForwarder instance = new EventBusForwarder();

	public static EventBusForwarder getInstance() {
		return instance;
	}

	/**
	 * The private constructor keeps other classes from creating instances.
	 */
	private EventBusForwarder() {
		// Do nothing here
	}

	@Override
	public void onProfileUpdate(SCProfile profile) {
		// Sticky, so the latest profile stays available to subscribers that register afterwards.
		EventBus.getDefault().postSticky(new SCProfileUpdateEvent(SCEventSource.APP, profile));
	}

	@Override
	public void onFinishedInitialization() {
		EventBus.getDefault().post(new SCFinishedInitializationEvent());
	}

	@Override
	public void onMessageReadReport(String id, int readState) {
		EventBus.getDefault().post(new SCReadReportEvent(id, readState));
	}

	@Override
	public void onGroupCallEvent(SCGroupCall groupCall) {
		// The source is fixed to SIP for this event, while the started and terminated callbacks
		// below pass along the caller's source.
		EventBus.getDefault().post(new SCGroupCallEvent(SCEventSource.SIP, groupCall));
	}

	@Override
	public void onGroupCallStarted(String groupId, SCEventSource source) {
		EventBus.getDefault().post(new SCGroupCallStartedEvent(source, groupId));
	}

	@Override
	public void onGroupCallTerminated(String groupId, SCEventSource source) {
		EventBus.getDefault().post(new SCGroupCallTerminatedEvent(source, groupId));
	}

	@Override
	public void onNewRelations(Set<String> relations) {
		// Plain post, so a subscriber registered after this call does not receive these relations.
		EventBus.getDefault().post(new SCNewRelationsEvent(SCEventSource.APP, relations));
	}

	@Override
	public void onCreditChanged(SCCredit credit) {
		EventBus.getDefault().postSticky(new SCCreditUpdateEvent(SCEventSource.APP, credit));
	}

	@Override
	public void onIncomingCall(String partnerId, String inviteText, SCCallStatus callType, boolean videoCall) {
		// Not sticky, so only subscribers registered at the moment of the call see the incoming
		// call.
		EventBus.getDefault().post(new SCIncomingCallEvent(SCEventSource.SIP, partnerId, inviteText, videoCall));
	}

	@Override
	public void onCallStatusChanged(String partnerId, SCCallStatus callStatus) {
		// A sticky first-frame event from an earlier call is removed when a call connects or ends,
		// so later subscribers do not get it. callStatus must be non-null here, because
		// isTerminationStatus is called on it unless it equals Connected.
		if (callStatus == SCCallStatus.Connected || callStatus.isTerminationStatus()) {
			EventBus.getDefault().removeStickyEvent(SCFirstVideoFrameReceivedEvent.class);
		}
		// The newest call status replaces the previous sticky SCCallEvent.
		EventBus.getDefault().postSticky(new SCCallEvent(SCEventSource.SIP, partnerId, callStatus));
	}

	@Override
	public void onNotifyStatusChanged(SCOnlineStatus status) {
		EventBus.getDefault().postSticky(new SCStatusChangeEvent(SCEventSource.APP, status));
	}

	@Override
	public void onUpdateFriends(List<SCFriendData> friends) {
		EventBus.getDefault().postSticky(new SCFriendsUpdateEvent(SCEventSource.APP, friends));
	}

	@Override
	public void onUpdateBoard(List<SCBoardEventData> events) {
		EventBus.getDefault().postSticky(new SCBoardUpdateEvent(SCEventSource.APP, events));
	}

	@Override
	public void onPresenceUpdate(Map<String, SCOnlineStatus> states) {
		// The whole map of states is wrapped in one sticky event, so a later subscriber receives
		// the last map posted.
		EventBus.getDefault().postSticky(new SCPresenceEvent(SCEventSource.SIP, states));
	}

	@Override
	public void onError(ErrorEvent event) {
		// The error code is fixed at -1, while the source and reason come from the incoming event.
		EventBus.getDefault().post(new SCErrorEvent(event.getSource(), -1, event.getReason()));
	}

	@Override
	public void onEvent(String theme, String type, String extra) {
		// The theme, type and extra strings are passed through unchanged in a non-sticky custom
		// event.
		EventBus.getDefault().post(new SCCustomEvent(theme, type, extra));
	}

	@Override
	public void onFirstVideoFrameReceived() {
		// Stays sticky until the next Connected or termination status removes it in
		// onCallStatusChanged.
		EventBus.getDefault().postSticky(new SCFirstVideoFrameReceivedEvent());
	}

	@Override
	public void onCamPreviewSizeChanged(Dimension size) {
		// Posted as a one-off event carrying the new preview dimension.
		EventBus.getDefault().post(new SCCamPreviewSizeChangedEvent(size));
	}

	@Override
	public void onIncomingBoardEvent(SCBoardEventData event, SCEventSource eventSource) {
		// Unlike onUpdateBoard, single incoming and outgoing board events are posted non-sticky
		// with the caller's source.
		EventBus.getDefault().post(new SCIncomingBoardEvent(eventSource, event, true));
	}

	@Override
	public void onOutgoingBoardEvent(SCBoardEventData event, SCEventSource eventSource) {
		EventBus.getDefault().post(new SCOutgoingBoardEvent(eventSource, event, true));
	}

    @Override
    public void onPushMessage(final SCPushMessage pushMessage) {
        // The push message itself is posted, not a wrapper, so subscribers receive it by its own
        // type.
        EventBus.getDefault().post(pushMessage);
    }
}
