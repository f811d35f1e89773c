package com.belmevia.sdk.pub.core;

import android.content.Context;

/**
 * Rings or vibrates while a call comes in.
 */
public interface ICallIndication {
	void startIndication(Context context);

	void stopIndication(Context context);
}
