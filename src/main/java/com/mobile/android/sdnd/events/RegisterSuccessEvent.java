/*
 * Event carrying the registration data delivered when a registration succeeds.
 */
package com.mobile.android.sdnd.events;

import com.belmevia.sdk.pub.common.SCRegistrationData;

public class RegisterSuccessEvent extends SingleDataEvent<SCRegistrationData> {

	public RegisterSuccessEvent(SCRegistrationData data) {
		super(data);
	}

}
