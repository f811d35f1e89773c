/*
 * Turns an IncomingCall event into an SCCallInData record held in the shared CallInInfo, copying
 * only the fields the event marks valid. Along the way it writes caller id, time and target to the
 * service call data, prepares missed-call tracking for the call id, releases wake locks on hang-up
 * and, when the remote side cancelled, commits the missed call and shows a notification. The
 * caller's user id is kept as the CallInInfo reason, which the missed-call path reads back.
 * setCallState must be called before any event arrives.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.callevent.MissedCallHandler;
import com.belmevia.sdk.lib.ringback.callin.CallInInfo;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.IncomingCallEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCCallInData;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.db.datamanager.SCMissedCallManager;
import com.belmevia.sdk.pub.notifictaions.SCMissedCallNotification;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class IncomingCallEventListener extends BaseEventListener {
	private CallInInfo callState;
	
	public IncomingCallEventListener(EventDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public void handleEvent(SCEvent event) {
		if (event.getEventType() != C2CallEventType.IncomingCall)
			return;

		final IncomingCallEvent incomingCallEvent = (IncomingCallEvent) event;
		final SCCallInData callInData = new SCCallInData();
		
		// Only zero versus nonzero matters below. User id and time each set bit 0 and hang-up adds
		// nothing, so an event carrying only a hang-up leaves it at 0.
		int valid = 0; 
		if(incomingCallEvent.isValid(IncomingCallEvent.ValidContent.CallId)){
			callInData.setCallid(incomingCallEvent.getCallid());
		}
		
		if(incomingCallEvent.isValid(IncomingCallEvent.ValidContent.UserId)){
			valid = valid  | 0x1;
			ServiceAccessors.getCallData().setCallerId(incomingCallEvent.getUserid());
			Ln.d("fc_tmp", "IncomingCallEventListener.handleEvent() - set userid: %s", incomingCallEvent.getUserid());
			// The reason field holds the caller's user id; getUserId and the missed-call
			// notification read it back.
			callState.setReason(incomingCallEvent.getUserid());
			
			// Name choice: the event's fixed name, else the stored friend's display name, else the
			// raw user id. Example: no fixed name and no friend record for id x gives interlocutor
			// x.
			String interlocutor = incomingCallEvent.getFixedName();
			if(StringExtra2.isEmpty(interlocutor)){
				final SCFriendData friendData = SCFriendManager.load(incomingCallEvent.getUserid());
				if(friendData != null)
					interlocutor = friendData.getDisplayName();
			}
			
			callInData.setInterlocutor(StringExtra2.isEmpty(interlocutor) ? incomingCallEvent.getUserid() : interlocutor);
			callInData.setInterlocutorId(incomingCallEvent.getUserid());
			callInData.setUseVideo(incomingCallEvent.useVideo());

			Flurry.onEvent(FlurryEventType.CallIn);
		}
			
		if(incomingCallEvent.isValid(IncomingCallEvent.ValidContent.Time)){
			valid = valid  | 0x1 | 0x0;
			callInData.setTime(incomingCallEvent.getTime());
			ServiceAccessors.getCallData().setCallTime(incomingCallEvent.getTime());
		}

		if(incomingCallEvent.isValid(IncomingCallEvent.ValidContent.CallId)){
			// Missed-call tracking is prepared before the hang-up block below, so a hang-up in the
			// same event commits this call.
			MissedCallHandler.getInstance().prepare(incomingCallEvent.getCallid(), incomingCallEvent.getUserid());
		}
		
		if(incomingCallEvent.isValid(IncomingCallEvent.ValidContent.HungUp)){
			Ln.d("fc_tmp", "IncomingCallEventListener.notifiymissedCall() - remote canceled: %b", incomingCallEvent.isRemoteCanceled());
			callInData.setStatus(SCCallStatus.Hungup);
			// All wake locks are released on any hang-up; a missed call is only recorded when the
			// remote side cancelled.
			WakeLockManager.getInstance().releaseAllLocks();
			valid = valid  | 0x0;
			
			if(incomingCallEvent.isRemoteCanceled()){
				notifyMissedCall(event.getSource());
			}
				
		}

		if(incomingCallEvent.isValid(IncomingCallEvent.ValidContent.To)){
			Ln.d("fc_tmp", "IncomingCallEventListener.onEvent() - to: %s", incomingCallEvent.getTo());
			ServiceAccessors.getCallData().setCallTo(incomingCallEvent.getTo());
			callInData.setTo(incomingCallEvent.getTo());
		}
		
			// A full wake lock of 60 * 1000 = 60,000 ms is taken whenever user id or time was
			// valid, even in an event that also reported a hang-up, because the release above runs
			// first.
			if(valid != 0){
				Ln.d("fc_tmp", "Disable keyguard");
				WakeLockManager.getInstance().acquireFullWakeLock(60 * 1000);
			}
		
		// The new record replaces the previous data on every IncomingCall event, including fields
		// this event left unset.
		callState.setData(callInData);
		
	}

	private String getUserId(){
		return callState.getReason();
	}
	
	private void notifyMissedCall(SCEventSource source) {
		final String userid = getUserId();
		// commit decides whether the call counts as missed. The missed-call record is only written
		// for a nonempty user id, but the notification below is shown either way.
		boolean missed = MissedCallHandler.getInstance().commit();
		Ln.d("fc_tmp", "IncomingCallEventListener.notifiymissedCall() - userid: %s, isMissed: %b", userid, missed);
		if(missed && StringExtra2.isEmpty(userid) == false)
			SCMissedCallManager.missedCall(userid);
		
		showMissedCallNotification(userid, source);
	}
	
	private void showMissedCallNotification(String userid, SCEventSource source) {
		Ln.d("fc_tmp", "IncomingCallEventListener.notifiymissedCall() - userid: %s", userid);
		// Reads the same reason value that getUserId returned.
		final SCMissedCallNotification noti = C2CallSdk.notificationFactory().createMissedCallNotification(callState.getReason(), source);
		
		C2CallSdk.notifier().onMissedCallNotification(C2CallSdk.context(), noti);
	}

	public void setCallState(CallInInfo callState){
		this.callState = callState;
	}

	public CallInInfo getCallState() {
		return callState;
	}

}
