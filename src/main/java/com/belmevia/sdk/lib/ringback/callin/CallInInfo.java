/*
 * Data provider for SCCallInData that also keeps a call-in active flag, false by default, and an
 * optional reason string, null by default.
 */
package com.belmevia.sdk.lib.ringback.callin;

import com.belmevia.sdk.lib.data.AbstractDataProvider;
import com.belmevia.sdk.pub.common.SCCallInData;

public class CallInInfo extends AbstractDataProvider<SCCallInData> {
	private boolean enabled = false;
	private String reason = null;


	public void setCallInActive(boolean enabled) {
		this.enabled = enabled;
	}
	
	public boolean isCallActive() {
		return enabled;
	}
	
	public void setReason(String reason) {
		this.reason = reason;
	}
	
	public String getReason() {
		return reason;
	}
	
}
