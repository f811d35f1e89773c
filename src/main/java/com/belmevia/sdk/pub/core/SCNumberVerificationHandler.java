package com.belmevia.sdk.pub.core;

import com.belmevia.sdk.pub.eventbus.events.SCNumberNotVerifiedEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;

/**
 * Checks whether an action needs the user's own number verified. Only SMS do; when the number is
 * not verified, SCNumberNotVerifiedEvent is posted and the check fails.
 */
public class SCNumberVerificationHandler {

	public enum VerifyFlag {
		SMS,
		CALL,
		VOIP
	}

	private static final SCNumberVerificationHandler __instance = new SCNumberVerificationHandler();

	public static SCNumberVerificationHandler instance() {
		return __instance;
	}

	public boolean checkVerification(VerifyFlag flag) {
		if (flag != VerifyFlag.SMS || SCProfileHandler.instance().isSmsAvailable()) {
			return true;
		}
		EventBus.getDefault().post(new SCNumberNotVerifiedEvent(flag));
		return false;
	}
}
