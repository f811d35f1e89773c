package com.belmevia.sdk.pub.notifictaions;

/**
 * Kinds of status bar notifications the SDK shows.
 */
public enum NotificationType {
	Message,
	MissedCall
}
