/*
 * Contract an application supplies to control notifications: the factory, icon and numeric id to
 * use, which types are blocked, the PendingIntent each missed-call or message notification opens,
 * and what happens when one arrives. It also covers how a message's sender, text, ticker and title
 * are built.
 */
package com.belmevia.sdk.pub.notifictaions;

import android.app.PendingIntent;
import android.content.Context;

import java.util.EnumSet;

public interface INotifier {
	
	public abstract INotificationFactory getNotificationFactory(); 
	public abstract int getNotifcationIcon(NotificationType type);
	public abstract boolean isBlocked(NotificationType type);
	/**
	 * Blocks are tied to an owner object, and unblockNotifications takes only that owner, with no
	 * types.
	 */
	public void blockNotications(Object owner, EnumSet<NotificationType> notifcations);
	public void unblockNotifications(Object owner);
	public int getNotificationId(String uid);
	public PendingIntent onCreateMissedCallIntent(Context context, SCMissedCallNotification notification);
	public PendingIntent onCreateMessageIntent(Context context, SCMessageNotification notification);
	public void onMissedCallNotification(Context context, SCMissedCallNotification notification);
	public void onMessageNotification(Context context, SCMessageNotification notification);
	public String getMessageSender(Context context, SCMessageNotification notification);
	/**
	 * Text and ticker receive the sender as an argument, so the caller obtains it first, for
	 * instance through getMessageSender.
	 */
	public String getMessageText(Context context, String sender, SCMessageNotification notification);
	public String getMessageTicker(Context context, String sender, SCMessageNotification notification);
	public String getMessageNotificationId(SCMessageNotification notification);
	public boolean cancelNotification(Context context, String userid);
	public void clearNotifications(Context context);
	public String getTitle(Context context, SCBaseNotification notification);
}
