/*
 * When the finished-initialization event arrives and a login holder has been set, records a
 * LoggedIn analytics event and sets the holder to true. Other events, and events that arrive
 * before setLoginHolder, are ignored.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.settings.BooleanStore;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

public class FinishedInitializationEventListener extends BaseEventListener {

	private BooleanStore loginHolder;
	
	public FinishedInitializationEventListener(EventDispatcher owner) {
		super(owner);
	}

	public synchronized void handleEvent(SCEvent evt) {
		if (evt.getEventType() == C2CallEventType.FinishedInitialization) {
			if (loginHolder != null) {
				Flurry.onEvent(FlurryEventType.LoggedIn);
				Ln.d("fc_tmp", "FinishedInitializationEventListener.setData(true) - %s", loginHolder);
				loginHolder.setData(true);
			}
		}
	}

	public void setLoginHolder(BooleanStore loginHolder) {
		this.loginHolder = loginHolder;
	}
	
	public BooleanStore getLoginHolder(){
		return loginHolder;
	}
}
