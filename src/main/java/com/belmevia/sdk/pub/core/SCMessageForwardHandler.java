package com.belmevia.sdk.pub.core;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.eventbus.SCEventCallback;
import com.belmevia.sdk.pub.eventbus.events.SCSelectionEvent;
import com.belmevia.sdk.pub.facade.SCCoreFacade;

/**
 * Forwards a board message: a board item opens the friend selection under the key
 * "sc_select_forward" with the message text as tag; when the selection is committed, the text is
 * sent to every selected friend (off the posting thread, as sending goes over the network).
 */
public class SCMessageForwardHandler {

	public static final String SELECTION_KEY = "sc_select_forward";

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

	@SCEventCallback
	private void onEvent(final SCSelectionEvent evt) {
		if (!SELECTION_KEY.equals(evt.getSelKey()) || evt.getSelection() == null || StringExtra2.isEmpty(evt.getTag())) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				for (String userid : evt.getSelection()) {
					final boolean sent = SCCoreFacade.instance().sendMessage(userid, evt.getTag());
					Ln.d("fc_tmp", "SCMessageForwardHandler.onEvent() - forwarded to %s: %b", userid, sent);
				}
			}
		}.start();
	}
}
