/*
 * Logs the reason of each error event under the "fc_error" tag. Events of other types are ignored.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.ErrorEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class ErrorEventListener extends BaseEventListener{

	public ErrorEventListener(EventDispatcher owner) {
		super(owner);
	}

	public void handleEvent(SCEvent evt){
		if (evt.getEventType() == C2CallEventType.Error){
			Ln.e("fc_error", "* * * Error: ErrorEventListener() - %s", ((ErrorEvent)evt).getReason());
		}
	}
}
