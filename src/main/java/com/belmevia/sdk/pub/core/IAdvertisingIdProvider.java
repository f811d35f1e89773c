package com.belmevia.sdk.pub.core;

import android.content.Context;

/**
 * Supplies the id sent to the server as advertising id.
 */
public interface IAdvertisingIdProvider {
	String getAdvertisingId(Context context);
}
