/*
 * Applies call events to the shared call data. Each event's changed fields (contact, credits,
 * duration, status, time) and its pending flag are copied into a fresh ActiveCallHandler, which is
 * then handed to the call data. A Connected status starts the call timer, a new credit poller and
 * a partial wake lock. A termination status stops the call indication, timer and poller, refreshes
 * call history after a delay, restores native RTP and codec settings, releases wake locks, and
 * refreshes friends, contacts and messages on a background thread.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.events.CallEvent;
import com.belmevia.sdk.lib.ringback.ActiveCallHandler;
import com.belmevia.sdk.lib.ringback.CallData;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.polling.CreditPoller;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.common.SCCallStatus;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCMediaFacade;
import com.belmevia.sdk.pub.video.NativeRtpManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Applies call events to the call data. Events are dropped while no call data is set.
 */
public class CallEventListener extends BaseEventListener {

	/**
	 * Constructed with 60000 (1 * 60 * 1000). This object is replaced by a new poller each time a
	 * call connects.
	 */
	private CreditPoller creditPolling = new CreditPoller(1 * 60 * 1000);

	private CallData callData;

	public CallEventListener(EventDispatcher owner){
		super(owner);
	}


	public void handleEvent(SCEvent event){
		if (event.getEventType() == C2CallEventType.Call){
			if(callData != null){
				CallEvent callEvent = (CallEvent)event;
				// A new handler is built for every event, and only fields flagged as changed are
				// set on it.
				ActiveCallHandler ch = new ActiveCallHandler();


				if(callEvent.hasChanged(CallEvent.CallField.Contact)){ 
					ch.setContactName(getOwner().resolveDisplayName(callEvent.getContact()));
					// A new contact resets the call status to None before any status change in
					// the same event is applied.
					callData.setCallStatus(SCCallStatus.None);

					// A failure to start the proximity handler is printed and does not stop the
					// rest of the event.
					try{C2CallSdk.instance().getProximityHandler().start();}catch(Exception e){e.printStackTrace();}
				}

				if(callEvent.hasChanged(CallEvent.CallField.Credits)){
					Ln.d("fc_tmp", "---- Credit changed: %s", callEvent.getCredits());
					ch.setCredits(callEvent.getCredits());
				}

				if(callEvent.hasChanged(CallEvent.CallField.Duration))
				{
					ch.setDuration(callEvent.getDuration());
				}

				if(callEvent.hasChanged(CallEvent.CallField.Status)){
					Ln.d("fc_tmp", "----- Status changed: %s", callEvent.getStatus().toString());
					ch.setStatus(callEvent.getStatus());

					// Statuses that are neither Connected nor a termination status only update the
					// stored status.
					if(ch.getStatus() == SCCallStatus.Connected) 
					{
						startCallThreads();
					}
					else if (ch.getStatus().isTerminationStatus()) {
						endCall();
						C2CallSdk.instance().getProximityHandler().stop();
					}
					// The call data takes the new status after the start or end work above has
					// run.
					callData.setCallStatus(ch.getStatus());
				}
				if(callEvent.hasChanged(CallEvent.CallField.Time))
				{
					ch.setTime(callEvent.getTime());
				}

				ch.setPending(callEvent.isPending());

				callData.setData(ch);
				Ln.d("fc_eventlistener", "CallEventListener.handleEvent() - Is call running: %b", C2CallServiceMediator.getInstance().isVoipEnabled());
			}
		}
	}

	/**
	 * Restarts instead of stacking. A running call timer is stopped before it is started again,
	 * and a still-alive poller is asked to stop before a new one is created and started in its
	 * place.
	 */
	private void startCallThreads() {
		Ln.d("fc_tmp", "--- Starting call threads...");
		if (callData.isCallTimerRunning())
			callData.stopCallTimer();
		callData.startCallTimer();
		if (creditPolling.isAlive()) {
			Ln.d("fc_tmp", "--- CreditPollingThread is alredy active.");
			stopCreditPolling();
		}
		creditPolling = new CreditPoller(1 * 60 * 1000);
		creditPolling.start();
		Ln.d("fc_tmp", "--- Call threads started.");

		WakeLockManager.getInstance().acquirePartialWakeLockIndefinitely();

	}

	private void endCall() {
		SCMediaFacade.instance().stopCallIndication(C2CallSdk.context());

		callData.stopCallTimer();

		stopCreditPolling();
		// Call history is refreshed on a new Timer 1500 ms after the call ends, not at once.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				C2CallServiceMediator.getInstance().refreshCallHistory();
			}
		}, 1500);
		
		NativeRtpManager.setNativeAllowed(true);
		// Codecs from the preferences are applied to the SIP handler only when some are stored.
		CodecType[] cts = PreferenceHelper.getCodecs();
		if(cts != null)
			AndroidSipHandler.setCodecs(cts);

		WakeLockManager.getInstance().releaseAllLocks();
		refreshSessionState();

	}
	
	private void refreshSessionState(){
		// The refreshes run on a new thread so handleEvent returns without waiting. An exception
		// in one refresh skips the ones after it and is printed.
		Thread thread = new Thread(){
			@Override
			public void run() {
				try{
		            C2CallServiceMediator.getInstance().refreshFriends();
		            C2CallServiceMediator.getInstance().refreshContacts();
		            C2CallServiceMediator.getInstance().refreshMessageHistoryIfEnabled();
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
			}
		};
		thread.start();
	}


	/**
	 * Only clears the poller's running flag and does not wait for its thread to finish.
	 */
	private void stopCreditPolling() {
		Ln.d("fc_tmp", "--- Stopping call threads...");
		creditPolling.setRunning(false);
		Ln.d("fc_tmp", "--- Call threads stopped.");
	}

	public void setCallData(CallData callData){
		this.callData = callData;
	}

	public CallData getCallData(){
		return this.callData;
	}
}
