/*
 * Singleton that, once subscribe is called, listens for custom events on the core facade's bus and
 * refreshes the board through the facade when an event named SCEVNT_RECALL arrives; unsubscribe
 * stops this.
 */
package com.belmevia.sdk.pub.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCCustomEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public class SCCustomEventHandler {
	
	public static final String SCEVNT_RECALL = "SCEVNT_RECALL";
	
	private static SCCustomEventHandler __instance = new SCCustomEventHandler();
	
	public static  SCCustomEventHandler instance(){
		return __instance;
	}
	
	private SCCustomEventHandler(){
		
	}
	
	public void subscribe(){
		SCCoreFacade.instance().subscribe(this);
	}
	
	public void unsubscribe(){
		SCCoreFacade.instance().unsubscribe(this);
	}
	
	@SCEventCallback
	private void onEvent(final SCCustomEvent evt) {
		Ln.d("fc_tmp", "SCCustomEventHandler.onEvent() - evt: %s", evt);
		// The name match ignores case, so "sceVNT_recall" also triggers; any other event name is
		// ignored.
		if(SCEVNT_RECALL.equalsIgnoreCase(evt.getEventName())){
			SCCoreFacade.instance().updateBoard();
		}
	}	

}
