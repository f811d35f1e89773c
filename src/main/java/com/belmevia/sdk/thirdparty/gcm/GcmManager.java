package com.belmevia.sdk.thirdparty.gcm;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

/**
 * Registers the device for GCM pushes and the registration id with the service.
 */
public class GcmManager {

	/** The GCM sender (R.string.sc_google_api_project_id), known after registerAsync. */
	public static String SENDER_ID = null;

	private static final GcmManager __instance = new GcmManager();

	private Context context;

	public static GcmManager instance() {
		return __instance;
	}

	/**
	 * Registers with GCM when there is no registration id yet, or hands an existing id to the
	 * service when it does not have it.
	 */
	public void registerAsync(final Context context) {
		this.context = context.getApplicationContext();
		SENDER_ID = context.getString(R.string.sc_google_api_project_id);
		new Thread("GcmRegistration") {
			@Override
			public void run() {
				String regId = C2CallGCMRegistrar.getRegistrationId(context);
				Ln.d("fc_gcm", "GcmManager.registerAsync() - regId: %s", regId);
				if (regId.length() == 0) {
					C2CallGCMRegistrar.register(context, SENDER_ID);
				} else if (!C2CallGCMRegistrar.isRegisteredOnServer(context)) {
					GCMServerUtilities.register(context, regId);
				}
			}
		}.start();
	}

	/**
	 * Pushes can reach the device: it has a registration id the service knows.
	 */
	public boolean isAvailable() {
		return context != null && C2CallGCMRegistrar.getRegistrationId(context).length() > 0
				&& C2CallGCMRegistrar.isRegisteredOnServer(context);
	}
}
