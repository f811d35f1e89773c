package com.belmevia.sdk.pub.notifictaions;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;

/**
 * Default notifications: a message notification for the chat with userid, a missed call
 * notification for the caller.
 */
public class SCNotificationFactory implements INotificationFactory {

	@Override
	public SCMessageNotification createMessageNotification(String text, String originalSender, String userid, String line, String messageId,
			SCMessageActionType actionType, SCEventSource source) {
		return new SCMessageNotification(text, userid, line, messageId, actionType, source);
	}

	@Override
	public SCMissedCallNotification createMissedCallNotification(String userid, SCEventSource source) {
		return new SCMissedCallNotification(userid, source);
	}
}
