package com.belmevia.sdk.lib.ringback;

import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.codec.CodecType;
import com.belmevia.sdk.lib.contact2.PreferenceHelper;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.contact2.WakeLockManager;
import com.belmevia.sdk.lib.events2.CountrySelectionHelper;
import com.belmevia.sdk.lib.phonenumber.PhoneNumberConverter;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.service.ServiceAccessors;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.StartType;
import com.belmevia.sdk.pub.db.datamanager.SCFriendManager;
import com.belmevia.sdk.pub.gui.core.controller.IController;
import com.belmevia.sdk.pub.video.NativeRtpManager;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

/**
 * Utility class to setup and start an outgoing call. 
 */
public class CallManager {
	private static CallManager instance = new CallManager();
	private RingbackTonePlayer sessionStarter;
	private final Queue<ActiveCallHandler> dataQueue = new LinkedList<ActiveCallHandler>();
	/**
	 * Removes itself on its first notification, so it fires once per rawCall registration.
	 */
	private final Observer callEndObserver = new Observer(){
		@Override
		public void update(Observable observable, Object data) {
			ActiveStateObservable.getInstance().deleteObserver(callEndObserver);
		}		
	};
	
	private int callCount = 0;
	
	private CallManager(){
	}
	
	/**
	 * Initialize the manager. 
	 * @param ctx Calling context.
	 * @return true in case of context not being null, otherwise false.
	 */
	public boolean init(Context ctx) {
		if(ctx == null) {
			return false;
		}
		initAsync(ctx);
		return true;
	}

	/**
	 * The player is built on a background thread, so sessionStarter stays null briefly after
	 * init(); startRinging() and stopRinging() skip it until then.
	 */
	private void initAsync(final Context ctx) {
		try {
			new Thread(){
				public void run() {
					sessionStarter = new RingbackTonePlayer(ctx);
					super.run();
				}				
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get instance of the manager
	 * @return the singleton instance
	 */
	public static CallManager getInstance() {
		return instance;
	}
	
	/**
	 * Setup codecs for the call.
	 * @param number Number to call
	 * @param googleVideoEnabled selects the default codec set if true
	 */
	private void dialCall(String number, boolean googleVideoEnabled) {
		// Test calls always use the Speex codec set; other calls use the default set when
		// googleVideoEnabled, else the configured set. A null list leaves the current codecs in
		// place.
		if(SCFriendManager.isTestCall(number)) {
			Ln.d("fc_tmp", "Callpane.call() - call: TestCall");
			CodecType[] codecs = PreferenceHelper.getSpeexCodecs();
			if(codecs != null) {
				AndroidSipHandler.setCodecs(codecs);
			}
		} else {
			Ln.d("fc_tmp", "Callpane.call() - call: %s", number);

			CodecType[] codecs;
			if(googleVideoEnabled) {
				codecs = PreferenceHelper.getDefaultCodecs();
			} else {
				codecs = PreferenceHelper.getCodecs();
			}
			
			if(codecs != null) {
				AndroidSipHandler.setCodecs(codecs);
			}
		}
	}

	/**
	 * A test call is checked first, then a leading "+" counts as PSTN and anything else as VoIP.
	 * Empty or null numbers log nothing.
	 */
	private void logFlurryCall(String number) {
		if(!StringExtra2.isEmpty(number)) {
			FlurryEventType ft = null;
			if(SCFriendManager.isTestCall(number)){
				ft = FlurryEventType.CallTestCall;
			} else if(number.startsWith("+")) {
				ft = FlurryEventType.CallPSTN;
			} else {
				ft = FlurryEventType.CallVoip;
			}
			
			Flurry.onEvent(FlurryEventType.CallOut);
			Flurry.onEvent(ft);
		}
	}
	
	/**
	 * Starts the ringback tone; does nothing until the player exists.
	 */
	public synchronized void startRinging(){
		if(sessionStarter != null) {
			sessionStarter.play();
		}
	}
	
	/**
	 * Stops the ringback tone; does nothing until the player exists.
	 */
	public synchronized void stopRinging(){
		if(sessionStarter != null) {
			sessionStarter.stop();
		}
	}

	
	/**
	 * Make a call
	 * 
	 * @param controller The controller providing the context
	 * @param number The number to call
	 * @param confirmLocalCalls If true, numbers without a leading "+" show the country selection first
	 */
	public synchronized void startCall(IController<?> controller, String number, boolean confirmLocalCalls, boolean googleVideoEnabled, boolean isGroup){
		Ln.d("fc_tmp", "Call: %s / %b" , number, confirmLocalCalls);
		// Codecs are set even when the call is deferred to the country dialog.
		dialCall(number, googleVideoEnabled);
		// true means the country dialog took over and places the call on dismiss, so it must not
		// be placed here as well.
		boolean usePhoneDialer = confirmLocalCall(controller, number, confirmLocalCalls);
		
		if(!usePhoneDialer) {
			if(!shouldSkipCall(controller, number))
				rawCall(controller.getContext(), number, googleVideoEnabled, isGroup);
		}
	}

	/**
	 * Make a call, without any confirmation dialog
	 * @param ctx Calling context
	 * @param number Phone number to call
	 */
	public synchronized void rawCall(Context ctx, String number, boolean googleVideoEnabled, boolean isGroup) {
		// Native RTP is disabled for test calls and enabled for every other call.
		logFlurryCall(number);
		if(SCFriendManager.isTestCall(number)) {
			Ln.d("fc_tmp", "Callpane.rawCall() - This is a TestCall!");
			NativeRtpManager.setNativeAllowed(false);
		} else {
			NativeRtpManager.setNativeAllowed(true);
		}

		try {
			// Stale call data is cleared so listeners do not see the previous call's status. A
			// missing link in this chain throws, and the call goes ahead uncleared.
			ActiveCallHandler data = C2CallServiceMediator
			.getInstance()
			.getEventHandler()
			.getCallData()
			.getData();
			if(data != null) {
				data.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Reset to inactive before the observer is added, so this reset does not notify it.
		ActiveStateObservable.getInstance().setActive(false);
		ActiveStateObservable.getInstance().addObserver(callEndObserver);
		ServiceAccessors.getCallData().onOutgoingCall(number);

		// The invite runs off the caller's thread; this returns before the call is set up.
		new CallThread(ctx, number, googleVideoEnabled, isGroup).start();		
	}
	
	/**
	 * Returns true only when confirm is set and the number has no leading "+". The dismiss
	 * listener then formats the number and calls rawCall with video and group off.
	 */
	private synchronized boolean confirmLocalCall(final IController<?> controller, final String number, boolean confirm) {
		boolean result = false; 
		if(confirm && !number.startsWith("+")) {
			DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					String formatted = PhoneNumberConverter.getDefaultInstance().formatNumber(number);
					if(!shouldSkipCall(controller, formatted))
						rawCall(controller.getContext(), formatted, false, false);
				}
			};

			CountrySelectionHelper.getInstance().showCountrySelectionIfNeeded(controller.getContext(), listener);
			result = true;
		}
		return result;
	}
	
	private boolean shouldSkipCall(final IController<?> controller, final String number){
		// no check is applied; every number passes
		if(!number.startsWith("+")) {
		}
		return false;
	}
	
	
	/**
	 * Returns false only for a null context; otherwise opens the callbar activity and returns
	 * true.
	 */
	public synchronized boolean showCallbar(Context ctx, String number){
		boolean result  = false;
		Ln.d("fc_tmp", "CallPane::show() - ctx: %s", ctx);
		if(ctx == null) {
			Ln.w("fc_tmp", "* * * Warning: CallPane::show() - Context is null!");
			return false;
		}

		C2CallSdk.startControl()
		.openCallbar(ctx, null, number, R.layout.sc_callbar, StartType.Activity);
	
		result = true;
		return result;
	}

	
	/**
	 * Holds the context weakly so a pending call does not keep it alive; if it was collected,
	 * showCallbar gets null and shows nothing.
	 */
	private class CallThread extends Thread {
		String number; 
		boolean videoEnabled;
		boolean groupCall;
		WeakReference<Context> contextRef;
		
		public CallThread(Context ctx, String number, boolean videoEnabled, boolean groupCall) {
			this.number = number;
			this.videoEnabled = videoEnabled;
			this.groupCall = groupCall;
			this.contextRef = new WeakReference<Context>(ctx);
		}
		
		@Override
		public void run() {
			// Arms the WaitGate timeout before inviting; unless TimedCallState.startCallTimer opens
			// the gate within 60 s, the call is hung up.
			WaitGate.getInstance().startWait();
			boolean voipStartup = C2CallServiceMediator.getInstance().invite(number, videoEnabled, groupCall);
			if(voipStartup)
				showCallbar(contextRef.get(), number);
			WakeLockManager.getInstance().acquireWifiHighPerfLock();
			WakeLockManager.getInstance().acquireProximityLock();
		}
	}
	
	
}
