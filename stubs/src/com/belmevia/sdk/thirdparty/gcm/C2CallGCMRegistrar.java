/*
 * Stand-in for the GCM client helper's GCMRegistrar (old gcm.jar; no package serves it).
 * Registration gets the device's GCM token from the InstanceID stand-in (the token the push
 * relay addresses) and hands it to the app's GCM intent service as a REGISTRATION intent, as
 * Google's service would. The id and the "registered on server" flag are kept in preferences.
 */
package com.belmevia.sdk.thirdparty.gcm;

import java.util.List;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.belmevia.lib.androidlog.Ln;
import com.google.android.gms.iid.InstanceID;

public final class C2CallGCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFS = "com.google.android.gcm";
	private static final String KEY_REG_ID = "regId";
	private static final String KEY_ON_SERVER = "onServer";

	private C2CallGCMRegistrar() {
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * The stored registration id, or "" when the device is not registered.
	 */
	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY_REG_ID, "");
	}

	public static boolean isRegistered(Context context) {
		return getRegistrationId(context).length() > 0;
	}

	static void setRegistrationId(Context context, String regId) {
		prefs(context).edit().putString(KEY_REG_ID, regId).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean(KEY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
	}

	/**
	 * Registers for the given sender; the result reaches the app's GCM intent service.
	 */
	public static void register(Context context, String... senderIds) {
		Intent result = new Intent(ACTION_REGISTRATION);
		try {
			String sender = senderIds != null && senderIds.length > 0 ? senderIds[0] : null;
			result.putExtra(EXTRA_REGISTRATION_ID, InstanceID.getInstance(context).getToken(sender, "GCM", null));
		} catch (Exception e) {
			result.putExtra(EXTRA_ERROR, "INVALID_SENDER");
		}
		deliver(context, result);
	}

	public static void unregister(Context context) {
		deliver(context, new Intent(ACTION_REGISTRATION).putExtra(EXTRA_UNREGISTERED, context.getPackageName()));
	}

	private static void deliver(Context context, Intent intent) {
		intent.setPackage(context.getPackageName());
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
		if (services == null || services.isEmpty()) {
			Ln.w("fc_gcm", "* * * Warning: C2CallGCMRegistrar - no service for %s", intent.getAction());
			return;
		}
		intent.setComponent(new ComponentName(context.getPackageName(), services.get(0).serviceInfo.name));
		context.startService(intent);
	}
}
