/*
 * Stand-in for the GCM client helper's GCMBaseIntentService (old gcm.jar; no package serves it):
 * turns the REGISTRATION and RECEIVE intents it is started with into callbacks.
 */
package com.belmevia.sdk.thirdparty.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.belmevia.lib.androidlog.Ln;

public abstract class C2CallGCMBaseIntentService extends IntentService {

	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";

	private final String[] senderIds;

	protected C2CallGCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		this.senderIds = senderIds;
	}

	protected String[] getSenderIds(Context context) {
		return senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Returns true to retry the registration.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (C2CallGCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			handleRegistration(context, intent);
		} else if (ACTION_RECEIVE.equals(action)) {
			if (MESSAGE_TYPE_DELETED.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				int count = 0;
				try {
					count = Integer.parseInt(total);
				} catch (NumberFormatException e) {
					Ln.w("fc_gcm", "GCM - bad total_deleted: %s", total);
				}
				// A missing or unparsable total still calls onDeletedMessages, with 0; gcm.jar's
				// service skips the callback then.
				onDeletedMessages(context, count);
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String regId = intent.getStringExtra(C2CallGCMRegistrar.EXTRA_REGISTRATION_ID);
		String error = intent.getStringExtra(C2CallGCMRegistrar.EXTRA_ERROR);
		String unregistered = intent.getStringExtra(C2CallGCMRegistrar.EXTRA_UNREGISTERED);
		if (regId != null) {
			C2CallGCMRegistrar.setRegistrationId(context, regId);
			onRegistered(context, regId);
		} else if (unregistered != null) {
			String oldId = C2CallGCMRegistrar.getRegistrationId(context);
			C2CallGCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldId);
		} else if (error != null) {
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				if (onRecoverableError(context, error)) {
					// Registers again at once on this thread; gcm.jar's service instead schedules
					// a retry with growing backoff through AlarmManager.
					C2CallGCMRegistrar.register(context, getSenderIds(context));
				}
			} else {
				onError(context, error);
			}
		}
	}
}
