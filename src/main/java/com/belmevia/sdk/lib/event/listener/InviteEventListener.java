/*
 * Handles Invite events by asking the service mediator to refresh friends, then logging the
 * comment parsed from the event's API response, or an empty string when there is none.
 */
package com.belmevia.sdk.lib.event.listener;

import com.telnevex.logger.SipLogger;
import com.belmevia.sdk.lib.common.XmlResponse;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.c2callclient.events.C2CallEventType;
import com.belmevia.sdk.pub.c2callclient.events.InviteEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class InviteEventListener extends BaseEventListener {
	public InviteEventListener(EventDispatcher dispatcher) {
		super(dispatcher);
	}

	@Override
	public void handleEvent(SCEvent event) {
		if (event == null || event.getEventType() != C2CallEventType.Invite)
			return;
		
		final InviteEvent inviteEvent = (InviteEvent) event;

		C2CallServiceMediator.getInstance().refreshFriends();
		SipLogger.debug(StringExtra2.nullToEmpty(parseApiResponse(inviteEvent)));
	}

	/**
	 * Wraps the event's raw API response in XmlResponse and returns its comment.
	 */
	public String parseApiResponse(InviteEvent e) {
        final String api = e.getApiResponse();
        final XmlResponse response = new XmlResponse(api);
        if (response != null)
            return response.getComment();

        return null;
    }
	
}
