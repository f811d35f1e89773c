/*
 * Default handler that starts the incoming call activity with the call data as an extra.
 */
package com.belmevia.sdk.pub.call.incoming;

import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.pub.activities.SCIncomingCallFragmentActivity;
import com.belmevia.sdk.pub.common.SCIncomingCallData;

/**
 * Default handler: opens the incoming call screen in a new task.
 */
public class SCIncomingCallHandler implements IIncomingCallHandler {

	@Override
	public void onIncomingCall(Context context, SCIncomingCallData data) {
		final Intent in = new Intent(context, SCIncomingCallFragmentActivity.class);
		in.putExtra("com.belmevia.sdk.incoming_call", data);
		in.setAction(Intent.ACTION_VIEW);
		// A context that is not an activity can start an activity only in a new task; setFlags
		// also replaces any flags set before.
		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(in);
	}
}
