package com.belmevia.sdk.pub.call.incoming;

import android.content.Context;

import com.belmevia.sdk.pub.common.SCIncomingCallData;

/**
 * Shows or handles an incoming call.
 */
public interface IIncomingCallHandler {
	void onIncomingCall(Context context, SCIncomingCallData data);
}
