/*
 * Stand-in for Amazon Device Messaging (com.amazon.device.messaging.ADM; push service, not
 * rebuilt). Like Amazon's own stub jar off Amazon devices, it is not usable: the constructor
 * throws, so callers fall back to having no ADM.
 */
package com.amazon.device.messaging;

import android.content.Context;

public class ADM {

	public ADM(Context context) {
		throw new UnsupportedOperationException("Amazon Device Messaging is only available on Amazon devices");
	}

	public String getRegistrationId() {
		return null;
	}

	public void startRegister() {
	}
}
