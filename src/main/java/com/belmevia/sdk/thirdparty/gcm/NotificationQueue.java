/*
 * Holds received push messages in one shared, synchronized, capped list; add appends at the tail
 * and trims the head.
 */
package com.belmevia.sdk.thirdparty.gcm;

import java.util.LinkedList;

import com.belmevia.sdk.pub.common.SCPushMessage;

/**
 * The latest push messages received, newest last.
 */
public class NotificationQueue {

	private static final int MAX_SIZE = 50;

	private static final NotificationQueue __instance = new NotificationQueue();

	private final LinkedList<SCPushMessage> messages = new LinkedList<SCPushMessage>();

	public static NotificationQueue instance() {
		return __instance;
	}

	public synchronized void add(SCPushMessage message) {
		messages.add(message);
		// A size of 51 after an append drops the oldest, so at most 50 remain.
		if (messages.size() > MAX_SIZE) {
			messages.removeFirst();
		}
	}
}
