/*
 * Logs the name and message of SIP events and keeps no state. Events of other types are still
 * logged on entry and then ignored.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCSipEvent;

public class SipEventListener extends BaseEventListener{
	public SipEventListener(EventDispatcher owner) {
		super(owner);
	}
	
	public void handleSipEvent(SCEvent event){
		Ln.d("fc_tmp", "SipEventListener.onEvent()");
		if(event.getEventType() != C2CallEventType.SipEvent){
			return;
		}
		
		SCSipEvent sipEvent = (SCSipEvent)event;
		
		Ln.d("fc_tmp", "SipEventListener.onEvent() - event: %s, msg: %s", sipEvent.getEventName(), sipEvent.getMessage());
	}

}
