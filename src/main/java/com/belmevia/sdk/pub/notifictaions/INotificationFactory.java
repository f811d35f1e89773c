/*
 * Contract of the notification factory. One method builds the notification for an incoming message
 * from its text, senders, line, message id, action and event source; the other builds the missed
 * call notification for a user.
 */
package com.belmevia.sdk.pub.notifictaions;

import com.belmevia.sdk.pub.c2callclient.events.SCEventSource;
import com.belmevia.sdk.pub.common.SCMessageActionType;

/**
 * Builds the notification objects handed to the notifier.
 */
public interface INotificationFactory {
	SCMessageNotification createMessageNotification(String text, String originalSender, String userid, String line, String messageId,
			SCMessageActionType actionType, SCEventSource source);

	SCMissedCallNotification createMissedCallNotification(String userid, SCEventSource source);
}
