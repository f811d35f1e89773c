package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.facade.SCCoreFacade;

/**
 * Bus subscriber for message forwarding; subscribed at start-up.
 */
public class SCMessageForwardHandler {

	private static final SCMessageForwardHandler __instance = new SCMessageForwardHandler();

	public static SCMessageForwardHandler instance() {
		return __instance;
	}

	public void subscribe() {
		SCCoreFacade.instance().subscribe(this);
	}

	public void unsubscribe() {
		SCCoreFacade.instance().unsubscribe(this);
	}
}
