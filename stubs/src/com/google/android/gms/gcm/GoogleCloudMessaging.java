// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm; no package
// serves it): the one constant the app uses.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
	/** Scope of a GCM registration token. */
	public static final String INSTANCE_ID_SCOPE = "GCM";
}
