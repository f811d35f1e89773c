/*
 * Listens on the SDK event bus for forbidden-request events. Unless the failing command is one of
 * four listed commands, it invalidates the session and starts an automatic login through
 * C2CallServiceManager. Events are delivered only after subscribe() has registered this instance
 * with the core facade.
 */
package com.belmevia.sdk.lib.runtime;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.client.C2CallSessionHandler;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.SCThreadMode;
import com.belmevia.sdk.pub.eventbus.events.SCRequestForbiddenEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

public class SessionObserver {
	
	private static SessionObserver instance = new SessionObserver();
	public static SessionObserver getInstance(){
		return instance;
	}

	private SessionObserver(){
		
	}
	
	public void subscribe(){
		SCCoreFacade.instance().subscribe(this);
	}
	
	
	@SCEventCallback(threadMode = SCThreadMode.PostThread)
	private void onEvent(final SCRequestForbiddenEvent evt){
		boolean isLoginInProgress = C2CallServiceManager.getInstance().isLoginInProgress();
		boolean shouldReconnect = shouldReconnect(evt);
		Ln.d("fc_tmp", "C2CallSessionObserver.onEvent() - evt: %s, isLoginInProgress: %b -> reconnect: %b", 
				evt, isLoginInProgress, shouldReconnect);
		
		if(shouldReconnect){
			C2CallSessionHandler.instance().invalidateSession();
			// Skips autoLogin while a login is already running, but the session is still
			// invalidated.
			if(!isLoginInProgress)
				C2CallServiceManager.getInstance().autoLogin(C2CallSdk.context());
		}
	}
	
	
	private boolean shouldReconnect(final SCRequestForbiddenEvent evt){
		
		final String[] ignoreForCommands = {
				"CMD_USERREGISTRATION",
				"CMD_CREATENEWUSER",
				"CMD_GETUSER",
				"CMD_AFFILIATE_INFO"
		};
		
		for(final String ignore : ignoreForCommands){
			// Exact, case-sensitive match; a null command matches none of the four and so triggers
			// a reconnect.
			if(ignore.equals(evt.getCommand()))
				return false;
		}
		
		return true;
	}
}
