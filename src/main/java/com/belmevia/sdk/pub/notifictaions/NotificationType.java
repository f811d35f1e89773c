package com.belmevia.sdk.pub.notifictaions;

/**
 * Kinds of status bar notifications the SDK shows.
 */
public enum NotificationType {
	Message,
	MissedCall;

	/**
	 * Key under which the notifier keeps the notification id of this type.
	 */
	public String getNotificationId() {
		return name();
	}
}
