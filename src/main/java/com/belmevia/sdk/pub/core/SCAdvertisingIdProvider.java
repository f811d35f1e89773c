/*
 * Supplies the device's Secure ANDROID_ID setting as the advertising id.
 */
package com.belmevia.sdk.pub.core;

import android.content.Context;
import android.provider.Settings;

/**
 * Default advertising id: the device's ANDROID_ID.
 */
public class SCAdvertisingIdProvider implements IAdvertisingIdProvider {

	@Override
	public String getAdvertisingId(Context context) {
		// Reads the setting through the given context on each call; nothing is cached.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
