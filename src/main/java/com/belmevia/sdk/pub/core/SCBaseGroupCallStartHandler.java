/*
 * Base class that turns group-call-started events from the core facade's event bus into a call to
 * the abstract onGroupCallStarted. A subclass implements that method, then calls subscribe to
 * start receiving events and unsubscribe to stop. The callback runs on the main thread with the
 * SDK context and the event's value.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCGroupCallStartedEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public abstract class SCBaseGroupCallStartHandler implements IGroupCallStartHandler {

	
	public void subscribe() {
		SCCoreFacade.instance().subscribe(this);
	}
	
	public void unsubscribe() {
		SCCoreFacade.instance().unsubscribe(this);
	}
	
	
	@SCEventCallback(threadMode = SCThreadMode.MainThread)
	protected void onEvent(SCGroupCallStartedEvent evt) {
		Ln.d("fc_tmp", "SCBaseGroupCallStartHandler.onEvent() - evt: %s", evt);
		// The boolean that the subclass returns is ignored here.
		onGroupCallStarted(C2CallSdk.context(), evt.getValue());
	}
	
	@Override
	public abstract boolean onGroupCallStarted(Context ctx, String gid);
}
