/*
 * Stand-in for Amazon Device Messaging's ADMMessageHandlerBase (push service, not rebuilt): the
 * IntentService that hands ADM registration results and messages to its subclass. Off Amazon
 * devices nothing sends it intents.
 */
package com.amazon.device.messaging;

import android.app.IntentService;
import android.content.Intent;

public abstract class ADMMessageHandlerBase extends IntentService {

	public ADMMessageHandlerBase(String className) {
		super(className);
	}

	protected abstract void onRegistered(String registrationId);

	protected abstract void onUnregistered(String registrationId);

	protected abstract void onRegistrationError(String errorId);

	protected abstract void onMessage(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			onMessage(intent);
		}
	}
}
