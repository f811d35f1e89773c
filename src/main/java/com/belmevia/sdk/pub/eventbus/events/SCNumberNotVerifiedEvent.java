package com.belmevia.sdk.pub.eventbus.events;

import com.belmevia.sdk.pub.core.SCNumberVerificationHandler.VerifyFlag;

/**
 * An action needs the own number verified.
 */
public class SCNumberNotVerifiedEvent extends SCSingleValueEvent<VerifyFlag> {

	public SCNumberNotVerifiedEvent(VerifyFlag value) {
		super(value);
	}
}
