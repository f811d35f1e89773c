/*
 * Registers or unregisters this device's push registration id with the service through the service
 * mediator. The registrar stores the outcome locally as the registered-on-server flag.
 */
package com.belmevia.sdk.thirdparty.gcm;

import android.content.Context;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.service.C2CallServiceMediator;

/**
 * Tells the service which GCM registration id reaches this device.
 */
public final class GCMServerUtilities {

	/** notificationType / notificationService of the push registration. */
	private static final int APS_TYPE = 1;
	private static final int APS_SERVICE = 0;

	private GCMServerUtilities() {
	}

	public static void register(Context context, String regId) {
		// Registers with notification type 1 and service 0.
		boolean result = C2CallServiceMediator.getInstance().registerAps(APS_TYPE, APS_SERVICE, regId);
		Ln.d("fc_gcm", "GCMServerUtilities.register() - %s: %b", regId, result);
		// Stores the result either way, so a failed registration records the device as not
		// registered.
		C2CallGCMRegistrar.setRegisteredOnServer(context, result);
	}

	public static boolean unregister(Context context, String regId) {
		boolean result = C2CallServiceMediator.getInstance().unregisterAps(regId);
		Ln.d("fc_gcm", "GCMServerUtilities.unregister() - %s: %b", regId, result);
		// The flag is cleared only on success. After a failure, the earlier stored state stays.
		if (result) {
			C2CallGCMRegistrar.setRegisteredOnServer(context, false);
		}
		return result;
	}
}
