/*
 * Callbacks for push notifications, one per message kind: call-me, text, system and incoming-call
 * messages, server registration and unregistration with its id, and a raw Intent for messages of
 * other origin.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.content.Intent;

import com.belmevia.sdk.pub.common.SCPushMessage;

public interface IPushHandler {
	void onCallmeMessage(Context context, SCPushMessage message);
	void onTextMessage(Context context, SCPushMessage message);
	void onSystemMessage(Context context, SCPushMessage message);
	void onIncomingCall(Context context, SCPushMessage message, String fromId);
	void onRegisteredOnServer(Context context, String id);
	void onUnregisteredOnServer(Context context, String id);
	void onForeignMessage(Context context, Intent intent);
}
