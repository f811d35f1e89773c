/*
 * Ties each gated feature to the lowest account tier it needs; level() returns that tier, which
 * callers can compare through AccountType.level() or its isPro and isEnterprise checks.
 */
package com.belmevia.sdk.core.management.affiliate.data;

public enum C2CallFeature {

	AddCredit(AccountType.AT_PRO),
	RegisterNewUser(AccountType.AT_PRO),
	CreateGroup(AccountType.AT_PRO),
	
	ScreenSharing(AccountType.AT_ENTERPRISE),
	AudioRecording(AccountType.AT_ENTERPRISE),
	GPUImage(AccountType.AT_ENTERPRISE),
	;
	
	
	private AccountType _level;

	C2CallFeature(AccountType requiredLevel) {
		_level = requiredLevel;
	}
	
	public AccountType level() {
		return _level;
	}
}
