/*
 * Listens for connectivity broadcasts on the SDK's application context through one shared
 * instance. Each broadcast is forwarded, with all its extras, to ConnectivityChangedService.
 * register and unregister act on that same instance, and their failures are swallowed. Wi-Fi
 * network-state broadcasts are only logged. handleRunningCall holds the steps for ending a call
 * when the network reports DISCONNECTED: stop the native RTP session, then hang up through the
 * service mediator.
 */
package com.belmevia.sdk.pub.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.sip.AndroidSipHandler;
import com.belmevia.sdk.lib.sip.SipMediator;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.facade.SCCoreFacade;
import com.belmevia.sdk.pub.services.intentservices.ConnectivityChangedService;

/**
 * Responds to network connectivity changes from Android and hands them on to
 * the ConnectivityChangedService.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

	/**
	 * A single shared receiver means unregister removes exactly the object that register added.
	 */
	private static final ConnectivityReceiver INSTANCE = new ConnectivityReceiver();

	/**
	 * Access the singleton instance of this class.
	 * 
	 * @return The instance. Never null.
	 */
	public static final ConnectivityReceiver instance() {
		return INSTANCE;
	}

	/**
	 * Start listening for network changes broadcasts.
	 */
	public void register() {
		try{
			Ln.d("fc_onlinestatus", "+++++ ConnectivityReceiver.register()");
			// Only CONNECTIVITY_ACTION is in the filter. Any exception is swallowed without
			// logging, so a failed registration leaves the receiver inactive with no trace.
			C2CallSdk.instance().getContext().registerReceiver(this,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}catch(Exception e){}
	}

	/**
	 * Stop listening for network changes broadcasts.
	 */
	public void unregister() {
		try {
			Ln.d("fc_onlinestatus", "----- ConnectivityReceiver.unregister()");
			// unregisterReceiver throws IllegalArgumentException when the receiver is not
			// registered; that case lands in the catch below and is only printed.
			C2CallSdk.instance().getContext().unregisterReceiver(this);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	/** BroadcastReceiver method. */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Ln.d("fc_onlinestatus", "***** onReceive() - %s", intent.getAction());
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)){
			// Copying the intent keeps the action and all extras, such as the network info, while
			// retargeting it at the service.
			Intent i = new Intent(intent);
			i.setClass(context, ConnectivityChangedService.class);
			context.startService(i);
		}
		else if((intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION))){
			// The detailed state is read only when the extra exists, so a missing NetworkInfo logs
			// "null" rather than throwing.
			NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
			Ln.d("fc_onlinestatus", "--- Wifi Event - %s", info == null ? "null" : info.getDetailedState());
		}
		Ln.d("fc_onlinestatus", "***** onReceive() done. - %s", intent.getAction());
	}

	private void handleRunningCall(NetworkInfo info){
		Ln.d("fc_onlinestatus", "ConnectivityReceiver.handleRunningCall()");
		AndroidSipHandler sipHandler = (AndroidSipHandler) SipMediator.getSipHandler();
		// Without a SipHandler there is no RTP context to stop, so nothing is done.
		if (sipHandler == null) {
			Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall() - SipHandler is null");
			return;
		}

		// Only a DISCONNECTED state while a call is running ends the call; other states and a null
		// info do nothing.
		if (info != null
				&& info.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
			if ((SCCoreFacade.instance() != null && SCCoreFacade
					.instance().isCallRunning())) {
				try {
					NativeRtpContext rtx = sipHandler
							.getNativeRtpContext();
					Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall()  - stopping native RtpSession...");
					// The RTP session is stopped before the hangup; an exception in either step is
					// printed, and whatever follows it is skipped.
					rtx.stopSession();
					Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall()  - stopping native RtpSession... - done.");

					C2CallServiceMediator.getInstance().hangup();
					Ln.d("fc_onlinestatus", "ConnectivityReceiver.stopRunningCall()  - hangup thread started.");


				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
