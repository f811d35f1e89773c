/*
 * Wraps a credit balance in a CreditsUpdate event whose source is always the app.
 */
package com.belmevia.sdk.pub.c2callclient.events;

import com.belmevia.sdk.pub.common.SCCredit;

public class CreditsUpdateEvent extends SCEvent {
	private SCCredit _credits;

	public CreditsUpdateEvent() {
		super(C2CallEventType.CreditsUpdate, SCEventSource.APP);
	}
	
	/**
	 * Chains to the no-arg constructor first, then stores the credits.
	 */
	public CreditsUpdateEvent(SCCredit credits) {
		this();
		setCredits(credits);
	}
	
	public void setCredits(SCCredit credits) {
		_credits = credits;
	}

	public SCCredit getCredits() {
		return _credits;
	}

}
