/*
 * Lists call states, each marked as ending the call or not. toString turns each state into display
 * text from the SDK's string resources.
 */
package com.belmevia.sdk.pub.common;

import android.content.Context;
import android.content.res.Resources;

import com.belmevia.sdk.R;
import com.belmevia.sdk.pub.core.C2CallSdk;

public enum SCCallStatus {
	/**
	 * None, Ringing and Connected are the only states that do not end the call. The rest are
	 * termination states.
	 */
	None(false),
	Ringing(false),
	Connected(false),
	Decline(true),
	Hungup(true),
	Busy(true),
	PaymentRequered(true),
	TemporaryUnavailable(true),
	Error(true);
	private boolean _isTerminationStatus;
	
	SCCallStatus(boolean isTerminationStatus) {
		_isTerminationStatus = isTerminationStatus;
	}
	
	public boolean isTerminationStatus() {
		return _isTerminationStatus;
	}



	/**
	 * Needs the SDK instance to hold a context, because its resources are read directly. None
	 * falls to the default branch and returns the fixed text "Calling" instead of a resource
	 * string.
	 */
	@Override
	public String toString() {
		Context ctx = C2CallSdk.instance().getContext();
		Resources res = ctx.getResources();
		String stringId;
		switch(this) {
			case Ringing: 
				stringId = res.getString(R.string.sc_callbar_status_ringing);
				break;
			case Connected: 
				stringId = res.getString(R.string.sc_calbar_status_connected);
				break;
			case Decline: 
				stringId = res.getString(R.string.sc_callbar_status_decline);
				break;
			case Hungup:
				stringId = res.getString(R.string.sc_callbar_status_hungup);
				break;
			case Busy: 
				stringId = res.getString(R.string.sc_calbar_status_busy);
				break;
			case PaymentRequered: 
				stringId = res.getString(R.string.sc_callbar_status_payment_required);
				break;
			case TemporaryUnavailable: 
				stringId = res.getString(R.string.sc_callbar_status_unavailable);
				break;
			case Error: 
				stringId = res.getString(R.string.sc_calbar_status_error);
				break;
			default:
				stringId = "Calling";
		}
		return stringId;
	}
}
